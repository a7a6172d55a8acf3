/*
 * Lets the user find a place by keyword through the AMap POI search service and hand it back to
 * the calling screen as an AddressInfo. Each edit of the keyword box runs doSearchQuery, which
 * stores a new query in the query field and starts an asynchronous search. onPoiSearched accepts a
 * reply only when its query equals that stored one, so replies to earlier keystrokes are dropped.
 * Accepted POIs fill the shared addresses list, loadAdapter binds that list on the UI thread, and
 * a tapped row is returned through selectAddress.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import renralix.kaoqin.app.adapter.SelectTravelAddressAdapter;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.utils.AlertUtil;

public class SearchAddressActivity extends FragmentActivity implements
		TextWatcher, PoiSearch.OnPoiSearchListener, View.OnClickListener {

	private ListView mListView;

	private PoiSearch poiSearch;
	/**
	 * Latest query sent; onPoiSearched compares each incoming result against it and ignores the
	 * rest.
	 */
	private PoiSearch.Query query;
	private PoiResult poiResult; // poi返回的结果
	private String keyWord = "";// 要输入的poi搜索关键字

	private EditText mEsearch;
	private SelectTravelAddressAdapter mAdapter;

	/**
	 * Refilled by onPoiSearched, shown by the adapter and read by position in the row click
	 * handler, so all three see the same list.
	 */
	private List<AddressInfo> addresses = new ArrayList<AddressInfo>();// POI
																		// 搜索结果

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchaddress);
		// Must run after setContentView, since it looks up views from that layout.
		initStep();
	}

	/** 初始化组件 */
	private void initStep() {

		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		mEsearch = (EditText) findViewById(R.id.keyWord);
		mEsearch.addTextChangedListener(this);

		mListView = (ListView) findViewById(R.id.list_count);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (addresses != null && addresses.size() > (position - 1)) {
					// The row position indexes straight into addresses, the same list the adapter
					// was built over.
					AddressInfo address = addresses.get(position);
					selectAddress(address);
				}
			}

		});
	}

	/** 选择位置信息 */
	private void selectAddress(AddressInfo address) {
		Intent data = new Intent();// 创建Intent对象
		data.putExtra("address", address);// 把返回数据存入Intent
		// The address goes back under the extra key "address" with result code 528, so the caller
		// must read that key and check that code.
		this.setResult(528, data);// 设置返回数据
		finish();
	}

	/**
	 * Blank or whitespace-only input shows a toast instead of searching, because checkEditText
	 * returns "" for it.
	 */
	private void searchButton() {
		keyWord = checkEditText(mEsearch);
		if ("".equals(keyWord)) {
			AlertUtil.showToast(this, "请输入搜索关键字");
			return;
		} else {
			doSearchQuery();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_search:
			searchButton();
			break;
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A search starts on every edit, so typing a word sends one asynchronous request per
		// keystroke; blank text is filtered out inside doSearchQuery.
		doSearchQuery();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail item, int rcode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only a zero rCode is processed; any other code leaves the current list as it was and
		// shows nothing.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Each keystroke replaces query, so a slow reply for an earlier keyword fails this
				// check and is discarded.
				if (result.getQuery().equals(query)) { // 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					// The list is cleared and the adapter notified before refilling, so a reply
					// with no POIs leaves the screen empty alongside the no-result toast.
					addresses.clear();// 清理数据
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}

					if (poiItems != null && poiItems.size() > 0) {
						List<String> listString = new ArrayList<String>();
						AddressInfo address;
						for (PoiItem poiItem : poiItems) {
							LatLonPoint point = poiItem.getLatLonPoint();
							listString.add(poiItem.getTitle());
							// Each POI becomes an AddressInfo of its title, the joined detail
							// address, then longitude and latitude, in that argument order.
							address = new AddressInfo(poiItem.getTitle(),
									getSnippet(poiItem), point.getLongitude(),
									point.getLatitude());
							addresses.add(address);
						}
						loadAdapter();
					} else {
						AlertUtil.showToast(this,
								getString(R.string.str_no_result));
					}
				}
			}
		}
	}

	/** 在UI线程中加载列表 */
	private void loadAdapter() {
		// A new adapter over the same addresses list is built after each accepted reply, and
		// runOnUiThread keeps the binding on the main thread whichever thread delivered the
		// callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAdapter = new SelectTravelAddressAdapter(
						SearchAddressActivity.this, addresses);
				mListView.setAdapter(mAdapter);
			}
		});
	}

	/**
	 * 返回PoiItem 的详细地址
	 */
	private String getSnippet(PoiItem poiItem) {

		// The four parts are joined with no separator, so province A, city B, district C and
		// snippet D give "ABCD"; a null part becomes the text "null".
		return new StringBuilder(String.valueOf(poiItem.getProvinceName()))
				.append(poiItem.getCityName()).append(poiItem.getAdName())
				.append(poiItem.getSnippet()).toString();
	}

	/**
	 * 开始进行poi搜索
	 */
	private void doSearchQuery() {
		keyWord = checkEditText(mEsearch);
		if (!TextUtils.isEmpty(keyWord)) {
			// Empty category and city strings are passed, and with page size 100 and page 0 only
			// the first page of up to 100 results is ever requested.
			query = new PoiSearch.Query(keyWord, "", "");
			query.setPageSize(100);// 设置每页最多返回多少条poiitem
			query.setPageNum(0);// 设置查第一页
			// A fresh PoiSearch is made for each query, and its result comes back to this
			// activity's onPoiSearched.
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	/**
	 * 检查输入是否为空 return 为空 、 不为空
	 */
	private static String checkEditText(EditText editText) {
		// Returns the trimmed text, or "" when the box is null, its text is null or it holds only
		// whitespace, so callers can test the result with equals("") or isEmpty.
		if (editText != null && editText.getText() != null
				&& !(editText.getText().toString().trim().equals(""))) {
			return editText.getText().toString().trim();
		} else {
			return "";
		}
	}
}
