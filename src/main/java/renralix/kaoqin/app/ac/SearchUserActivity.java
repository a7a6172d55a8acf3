/*
 * Lists employees from the local UserInfo store, filtered by the typed text, and opens
 * UserInfoActivity for the one tapped. The bound user's job is looked up once in onCreate, and
 * loadListAdapter checks it for permission before building a LIKE filter, querying through
 * ModelQuery.findList and binding the returned ModelQueryList to the ListView. mSearchList holds
 * the one result list in use: it is closed before each new query and in onDestroy, and the click
 * handler reads models from it.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import renralix.kaoqin.app.adapter.UserListAdapter;
import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.dao.ModelQueryList;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.JobInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import renralix.kaoqin.app.utils.AlertUtil;

/**
 * 
 * 搜索界面
 *
 */
public class SearchUserActivity extends BaseActivity {

	private ListView mListView = null;
	private EditText mEditText = null;
	private ImageButton mDelSearchBtn = null;

	/**
	 * Owns the result list currently bound to the ListView; it has to be closed whenever it is
	 * replaced or the screen is destroyed.
	 */
	private ModelQueryList mSearchList = null;
	private JobInfo mJob = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchuser);

		BindResultInfo bind = BindResultInfo.getInstance(this);
		// Read once here; every later permission check in loadListAdapter uses this value.
		mJob = CommonMethod.getJobInfoByUserId(bind.getUserId());

		findViewFromXml();
	}

	@Override
	protected void onResume() {
		// Reruns the query on each resume with whatever text is in the box; on first start the box
		// is empty, so every user is listed.
		loadListAdapter(mEditText.getText().toString());
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mSearchList != null) {
			mSearchList.close();
			mSearchList = null;
		}
		super.onDestroy();
	}

	private void findViewFromXml() {
		Button btn = (Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(mOnClickListener);

		mEditText = (EditText) findViewById(R.id.edit_search);
		mEditText.addTextChangedListener(mSimpleTextWatcher);

		mDelSearchBtn = (ImageButton) findViewById(R.id.btn_delSearch);
		mDelSearchBtn.setVisibility(View.INVISIBLE);
		mDelSearchBtn.setOnClickListener(mOnClickListener);

		mListView = (ListView) findViewById(R.id.list_user);
		mListView.setOnItemClickListener(mItemClickListener);
	}

	private void loadListAdapter(String input) {
		// A missing job or an address-book value of 4 stops with a toast before any query, leaving
		// whatever list was shown before.
		if (mJob == null || mJob.getAddrBook() == 4) {
			AlertUtil.showToast(this, "没有查看权限");
			return;
		}

		// 输入含单引号时不拼接条件，避免破坏SQL语句
		String where = "name like '%arg%' or userNo like '%arg%' or job like '%arg%'";
		// Each "arg" in the template is replaced by the input, so "li" gives name like '%li%' or
		// userNo like '%li%' or job like '%li%'; empty input passes a null filter to findList.
		if (!TextUtils.isEmpty(input)) {
			if (input.contains("'")) {
				where = null;
			} else {
				where = where.replace("arg", input);
			}
		} else {
			where = null;
		}

		// The old list is closed before querying so only one result list is open at a time.
		if (mSearchList != null) {
			mSearchList.close();
			mSearchList = null;
		}

		ModelQueryList mModeQueryList = ModelQuery.findList(new UserInfo(),
				where, null);
		// A non-empty result becomes mSearchList; an empty one is closed at once and the ListView
		// cleared, and mSearchList stays null from the close above.
		if (mModeQueryList != null && mModeQueryList.getCount() > 0) {
			UserListAdapter mAdapter = new UserListAdapter(SearchUserActivity.this,
					mModeQueryList);
			mListView.setAdapter(mAdapter);
			mSearchList = mModeQueryList;
		} else {
			mListView.setAdapter(null);
			if (mModeQueryList != null) {
				mModeQueryList.close();
			}
			AlertUtil.showToast(this, "没有找到符合条件的员工");
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mSearchList == null) {
				return;
			}
			// The row id, not the position, picks the model, so this depends on the ids
			// UserListAdapter reports.
			int selectItemId = (int) id;
			Intent intent = new Intent(SearchUserActivity.this, UserInfoActivity.class);
			UserInfo mUserInfo = (UserInfo) mSearchList.getModel(selectItemId);
			intent.putExtra("userInfo", mUserInfo);
			startActivity(intent);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_delSearch:
				mEditText.setText("");
				mDelSearchBtn.setVisibility(View.INVISIBLE);
				// With the box now empty, loadListAdapter lists every user again.
				loadListAdapter(mEditText.getText().toString());
				break;
			default:
				break;
			}
		}
	};

	private TextWatcher mSimpleTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs a full query on each edit and shows the clear button only while there is text.
			String mInput = mEditText.getText().toString();
			if (TextUtils.isEmpty(mInput)) {
				mDelSearchBtn.setVisibility(View.INVISIBLE);
			} else {
				mDelSearchBtn.setVisibility(View.VISIBLE);
			}
			loadListAdapter(mInput);
		}
	};

}
