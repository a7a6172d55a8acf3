/*
 * Shows a paged list of per-person attendance counts for a department, filtered by one attendance
 * type and grouped under department header rows. Startup checks the passed job info and its
 * authorization, then getJson either reuses a reply from a static cache of at most ten entries or
 * requests a page from the server. The reply comes back through mHandler to dealGetFinish, which
 * caches it, parses it into mDeptCounts and rebuilds the adapter in loadAdapter. Scrolling past
 * the loaded rows, or tapping a row with no item, advances mPage and repeats the cycle, while
 * tapping a person row opens that person's count list.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import renralix.kaoqin.app.adapter.DeptCountAdapter;
import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.model.count.CountParseHelper;
import renralix.kaoqin.app.model.count.DeptCount;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.model.info.JobInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;

public class DeptCountListActivity extends BaseActivity implements
		OnScrollListener {

	/**
	 * One cached server reply: the key built by createKey, the reply object, and the millisecond
	 * time it was stored.
	 */
	class JsonHolder {
		public String key;
		public JSONObject mObject;
		public long time;
	}

	private static final int MSG_GETFINISH = 0x1111;

	/**
	 * Static, so the cache outlives this activity and is shared by every instance; addHolder keeps
	 * it at ten entries or fewer.
	 */
	private static List<JsonHolder> mHolders = new ArrayList<DeptCountListActivity.JsonHolder>();

	private ListView mListView = null;

	private TextView mTitle = null;
	private View mViewMore = null;

	/**
	 * Attendance type from the intent, 0 meaning all; it picks the title, the row filter in
	 * loadAdapter and the type sent with each request.
	 */
	private int curType = 0;
	private int wangcaiId = 0;
	private long beginTime = 0;
	private long endTime = 0;
	private String curDeptId = null;
	private JobInfo mJobInfo = null;

	private DeptCountAdapter mAdapter = null;

	/**
	 * total, page and count come from the last successful reply and drive the load-more check in
	 * onScrollStateChanged; mPage is the page this screen asks for.
	 */
	private int total = 0;
	private int page = 0;
	private int count = 20;
	private int lastItem;

	private List<DeptCount> mDeptCounts = new ArrayList<DeptCount>();

	private int mPage = 0;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after destruction are dropped, because clearList has already set
			// mDeptCounts to null by then.
			if (!hasBeenDestroyed()) {
				switch (msg.what) {
				case MSG_GETFINISH:
					dealGetFinish(msg);
					break;

				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			default:
				break;
			}
		}
	};

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			// A null item is treated as the load-more footer, so the else branch fetches the next
			// page; department header rows are not DeptCount and do nothing.
			Object obj = mAdapter.getItem((int) id);
			if (obj != null) {
				if (obj instanceof DeptCount) {
					DeptCount mDeptCount = (DeptCount) obj;
					Intent intent = new Intent(DeptCountListActivity.this,
							PersonCountListActivity.class);
					intent.putExtra("userId", mDeptCount.getUserId());
					intent.putExtra("userName", mDeptCount.getUserName());
					intent.putExtra("flag", 1);
					// Types 6, 8, 9 and 10 are passed on offset by 900, so 8 becomes 908; all
					// other types pass unchanged.
					intent.putExtra(
							"type",
							(curType == 6 || curType == 8 || curType == 9 || curType == 10) ? (curType + 900)
									: curType);
					intent.putExtra("beginTime", beginTime);
					intent.putExtra("endTime", endTime);
					startActivity(intent);
				}
			} else {
				mPage++;
				getJson();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deptcount_list);

		Intent intent = getIntent();
		if (intent != null) {
			mJobInfo = (JobInfo) intent.getSerializableExtra("jobInfo");
			curType = intent.getIntExtra("type", 0);
			curDeptId = intent.getStringExtra("deptId");
			// Without extras the range runs from the start of the current month to one millisecond
			// before today's end.
			beginTime = intent.getLongExtra("beginTime",
					CalendarUtil.getCurMonthStartTime());
			endTime = intent.getLongExtra("endTime",
					CalendarUtil.getTodayEndTime() - 1);
		}

		if (mJobInfo == null) {
			AlertUtil.showToast(this, "获取用户信息失败");
			finish();
		} else {
			boolean hasAuthorize = false;
			// Only authorize levels 2 and 3 may see this screen; any other level toasts and closes
			// before views are set up or a request is made.
			if (mJobInfo.getAuthorize() == 2 || mJobInfo.getAuthorize() == 3) {
				hasAuthorize = true;
			}

			if (hasAuthorize) {
				wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
				findViewFromXml();
			} else {
				AlertUtil.showToast(this, "无访问权限");
				finish();
			}
		}
	}

	private String getTitleByType() {
		// Unknown types leave the title empty.
		String title = "";
		switch (curType) {
		case 0:
			title = "部门考勤统计";
			break;
		case 1:
			title = "正常";
			break;
		case 2:
			title = "异常";
			break;
		case 3:
			title = "全勤";
			break;
		case 4:
			title = "请假";
			break;
		case 5:
			title = "加班";
			break;
		case 6:
			title = "出差";
			break;
		case 7:
			title = "调休";
			break;
		case 8:
			title = "迟到";
			break;
		case 9:
			title = "早退";
			break;
		case 10:
			title = "旷工";
			break;
		default:
			break;
		}

		return title;
	}

	private void clearList() {
		if (mDeptCounts != null) {
			mDeptCounts.clear();
			// Nulled after clearing so loadAdapter does nothing once the activity is destroyed.
			mDeptCounts = null;
		}
	}

	@Override
	protected void onDestroy() {
		clearList();
		super.onDestroy();
	}

	/**
	 * Rebuilds a fresh adapter from every row held in mDeptCounts, not just the newest page.
	 */
	private void loadAdapter() {

		if (mDeptCounts != null) {

			List<Object> mTmpCounts = new ArrayList<Object>();
			String lastId = "";

			String deptId = null;
			boolean isAdd = false;

			for (DeptCount deptCount : mDeptCounts) {
				isAdd = false;
				switch (curType) {
				case 0:
					isAdd = true;
					break;
				case 1:// 正常
					if (deptCount.isNormal()) {
						isAdd = true;
					} else {
						isAdd = false;
					}
					break;
				case 2:// 异常
					isAdd = !deptCount.isNormal();
					break;
				case 3:// 全勤
					isAdd = deptCount.isPresent();
					break;
				case 4:// 请假
					isAdd = deptCount.isVacation();
					break;
				case 5:// 加班
					isAdd = deptCount.isOverTime();
					break;
				case 6:// 出差
					isAdd = deptCount.isTravel();
					break;
				case 7:// 调休
					isAdd = deptCount.isRest();
					break;
				case 8:// 迟到
					isAdd = deptCount.isLate();
					break;
				case 9:// 早退
					isAdd = deptCount.isLeave();
					break;
				case 10:// 旷工
					isAdd = deptCount.isAbsenteeism();
					break;
				default:
					break;
				}

				// A department header goes in whenever a kept row's department differs from the
				// previous kept row, so grouping holds only for rows ordered by department; the
				// header is skipped when CommonMethod returns no info for the id.
				if (isAdd) {
					deptId = deptCount.getDeptId();
					if (!lastId.equals(deptId)) {
						lastId = deptId;
						DeptInfo mDeptInfo = CommonMethod
								.getDeptInfoById(lastId);
						if (mDeptInfo != null) {
							mDeptInfo.setUserCount(CommonMethod
									.getUserCount(deptId));
							mTmpCounts.add(mDeptInfo);
						}
					}
					mTmpCounts.add(deptCount);
				}
			}

			// When no row passes the filter the previous adapter stays in place.
			if (mTmpCounts.size() > 0) {
				int ncount = 0;
				if (mAdapter != null) {
					ncount = mAdapter.getCount();
				}

				mAdapter = new DeptCountAdapter(this, mTmpCounts, curType);
				mAdapter.notifyDataSetChanged();
				mListView.setAdapter(mAdapter);
				// After a later page the list jumps near where the old list ended: an old count of
				// 22 selects row 20, and counts under 2 clamp to row 0.
				if (mPage > 0) {
					ncount = ncount - 2;
					ncount = ncount > 0 ? ncount : 0;
					mListView.setSelection(ncount);
				}
			}
		}
	}

	private void findViewFromXml() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(mClickListener);

		// The footer is inflated once, attached by getJson while a request is pending and detached
		// again in dealGetFinish.
		mViewMore = getLayoutInflater().inflate(R.layout.adapter_data_more,
				null);

		mListView = (ListView) findViewById(R.id.list_count);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnScrollListener(this);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(getTitleByType());

		getJson();
	}

	private void getJson() {

		String key = createKey();
		JsonHolder mJsonHolder = null;
		long time = System.currentTimeMillis();
		// A cached reply is used only when its key matches and its stored time is not earlier than
		// now.
		for (JsonHolder jsonHolder : mHolders) {
			if (jsonHolder.key.equals(key)
					&& (time - jsonHolder.time <= 0)) {
				mJsonHolder = jsonHolder;
				break;
			}
		}

		if (mJsonHolder != null) {
			CountParseHelper.getDeptCounts(mJsonHolder.mObject, mDeptCounts);
			loadAdapter();
		} else {
			mViewMore.setVisibility(View.VISIBLE);
			mListView.addFooterView(mViewMore);

			// The server takes times in seconds.
			int beg = (int) (beginTime / 1000);
			int end = (int) (endTime / 1000);
			NetWorkUtils.getInstance().statisticsDept(wangcaiId, beg, end,
					mPage, curType, curDeptId, new NetListener() {

						@Override
						public void onResult(NetBaseResult result) {
							// Posting to mHandler makes dealGetFinish run on the looper of the
							// thread that created the activity.
							Message msg = new Message();
							msg.what = MSG_GETFINISH;
							msg.arg1 = result.code;
							msg.obj = result.object;
							mHandler.sendMessage(msg);
						}
					});
		}
	}

	private void dealGetFinish(Message msg) {
		try {
			// Any exception while hiding or detaching the footer is ignored so the reply is still
			// handled.
			mViewMore.setVisibility(View.GONE);
			mListView.removeHeaderView(mViewMore);
			mListView.removeFooterView(mViewMore);
		} catch (Exception e) {
		}

		// Code 0 means success; any other code is turned into a toast text by NetErrorCode.
		if (msg.arg1 == 0) {

			JSONObject obj = (JSONObject) msg.obj;
			JSONArray list = obj.optJSONArray("list");
			total = obj.optInt("total", 0);
			page = obj.optInt("page", 0);
			count = obj.optInt("count", 20);
			// An empty page is not cached and mPage steps back, so the next load-more asks for the
			// same page again.
			if (list.length() > 0) {
				JsonHolder mHolder = new JsonHolder();
				mHolder.time = System.currentTimeMillis();
				mHolder.mObject = (JSONObject) msg.obj;
				mHolder.key = createKey();
				addHolder(mHolder);
				CountParseHelper.getDeptCounts(mHolder.mObject, mDeptCounts);
				loadAdapter();
			} else {
				mPage--;
			}
		} else {
			// A failed later page undoes its increment as well, so the next scroll asks for it
			// again.
			if (mPage > 0) {
				mPage--;
			}
			AlertUtil.showToast(this, NetErrorCode.getCodeMsg(msg.arg1));
		}
	}

	private void addHolder(JsonHolder mHolder) {
		// A reply with the same key replaces the old entry in place; otherwise the oldest entry is
		// evicted once ten are stored.
		for (int i = 0; i < mHolders.size(); i++) {
			if (mHolders.get(i).key.equals(mHolder.key)) {
				mHolders.set(i, mHolder);
				return;
			}
		}

		if (mHolders.size() >= 10) {
			mHolders.remove(0);
		}
		mHolders.add(mHolder);
	}

	private String createKey() {
		StringBuilder builder = new StringBuilder();
		// For beginTime 1000, endTime 2000, department d1 and mPage 0 this gives "1000_2000d1_0";
		// the type is not part of the key.
		builder.append(beginTime).append("_").append(endTime).append(curDeptId)
				.append("_").append(mPage);
		return builder.toString();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, with header and footer views counted.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Rows expected so far: page 0 with count 20 gives 20, so the next page loads once the
		// list is idle with row 20 visible and the server reports more than 20 in total.
		int mTotal = (page + 1) * count;
		if (lastItem >= mTotal && scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& mTotal < total) {
			mPage++;
			getJson();
		}
	}

}
