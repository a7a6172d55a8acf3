/*
 * Shows one person's attendance statistics for a time range as swipeable pages. onCreate reads the
 * user id from the intent and sets the range from the start of the current month to today, then
 * findViewFromXml starts a network request. A successful response is cached, parsed into
 * mCountItems on a background task, and built by showPersonUi into up to three pages, each with a
 * summary header and a list of breakdown rows. Tapping a header or a row opens
 * PersonCountListActivity with a type code, the user id and mCountItems. Picking a new range in
 * SelectTimeActivity runs the same fetch again, and the destroyed flag stops late network results
 * from reaching a finished activity.
 */
package renralix.kaoqin.app.ac;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import renralix.kaoqin.app.adapter.PersonKaoqinCountAdapter;
import renralix.kaoqin.app.adapter.PersonKaoqinViewPageAdapter;
import renralix.kaoqin.app.core.ASimpleCache;
import renralix.kaoqin.app.model.count.CountParseHelper;
import renralix.kaoqin.app.model.count.GatherExtra;
import renralix.kaoqin.app.model.count.GatherItem;
import renralix.kaoqin.app.model.count.OverTime;
import renralix.kaoqin.app.model.count.Should;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.ShouldItemInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.MathUtils;
import renralix.kaoqin.app.utils.Md5;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.widgets.wheelview.ProgressWheel;

public class PersonCountActivity extends BaseActivity {
    public static final String TAG = "PersonCountActivity";
    private ViewPager mViewPager = null;
    private PersonKaoqinViewPageAdapter mAdapter = null;
    private LinearLayout dotLayout = null;
    /**
     * Pages built by loadPersonDataView and handed to the pager adapter; its size also decides how
     * many dots are drawn.
     */
    private List<View> itemViews;
    /**
     * Set to true in onDestroy and read through hasBeenDestroyed by the network callback, which
     * drops results once it is true.
     */
    private boolean destroyed = false;
    /**
     * Request code for SelectTimeActivity; onActivityResult reloads only when this code comes back
     * together with RESULT_OK.
     */
    private static final int REQUEST_SELECTTIME = 4097;
    private ASimpleCache mCache;
    private TextView mTextLoading;
    private TextView mTimeTv = null;

    private int userId = 0;// 个人id
    private int wangcaiId = 0;// 公司id
    /**
     * Range bounds in milliseconds; getJsonFromNet turns them into seconds for the request,
     * createKey mixes them into the cache key, and they are sent back to SelectTimeActivity as its
     * starting values.
     */
    private long beginTime = 0;
    private long endTime = 0;
    /**
     * Parsed response. loadPersonDataView reads element 0 as a GatherItem, and the whole list is
     * sent as the "data" extra to the detail screen.
     */
    private ArrayList<Object> mCountItems = null;
    /**
     * Rows behind each breakdown list. The click callback looks rows up by position, so each field
     * must be the same list object that the matching page's adapter shows.
     */
    private List<ShouldItemInfo> extraList = null;
    private List<ShouldItemInfo> addList = null;
    private List<ShouldItemInfo> shouldList = null;

    private ProgressWheel pw = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personcount);
        // Reset here because hasBeenDestroyed drives whether network results are handled.
        destroyed = false;
        mCache = ASimpleCache.get(this);
        Intent intent = getIntent();
        if (intent != null) {
            // userId stays 0 when the extra is missing, and that 0 is sent to the server and to
            // the detail screen.
            userId = intent.getIntExtra("userId", 0);
        }
        wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
        beginTime = CalendarUtil.getCurMonthStartTime();//每个月1号0点
        endTime = CalendarUtil.getTodayEndTime() - 1;
        // Views are looked up before the fetch starts because the fetch paths write to pw and
        // mTextLoading.
        findViewFromXml();
    }

    @Override
    protected void onDestroy() {
        // Releases the parsed data and row lists. destroyed is set only after this, and a callback
        // that arrives later then skips dealGetFinish instead of touching these cleared fields.
        if (mCountItems != null) {
            mCountItems.clear();
            mCountItems = null;
        }
        if (extraList != null) {
            extraList.clear();
            extraList = null;
        }
        if (addList != null) {
            addList.clear();
            addList = null;
        }
        if (shouldList != null) {
            shouldList.clear();
            shouldList = null;
        }
        if (pw != null) {
            pw = null;
        }
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean hasBeenDestroyed() {
        return destroyed;
    }

    private void findViewFromXml() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(mClickListener);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_show);
        dotLayout = (LinearLayout) findViewById(R.id.layout_dot);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTimeTv.setOnClickListener(mClickListener);
        mTimeTv.setText(getTime(beginTime, endTime));
        pw = (ProgressWheel) findViewById(R.id.pw);
        mTextLoading = (TextView) findViewById(R.id.tv_loading);
        // The fetch starts last, once pw and mTextLoading exist, since both the no-network branch
        // and LoadDataTask write to them.
        getJsonFromNet();
    }

    /**
     * Builds the pages from mCountItems, or shows the no-data text when none can be made. Example:
     * a should total of 0, some overtime entries and an extra total of 0 give one page; no dots
     * are added, but noData becomes false because the adapter count is 1.
     */
    private void showPersonUi() {
        boolean noData = true;
        if (mCountItems != null && mCountItems.size() > 0) {
            itemViews = loadPersonDataView();
            if (itemViews == null) {
                pw.setVisibility(View.GONE);
                mTextLoading.setVisibility(View.VISIBLE);
                mTextLoading.setText(getString(R.string.str_no_data));
                return;
            }
            mAdapter = new PersonKaoqinViewPageAdapter(itemViews);
            mViewPager.setVisibility(View.VISIBLE);
            // Keeps up to three pages on each side of the current one alive. That covers every
            // page this screen can build, so no page is rebuilt while swiping.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.setPageMargin(this.getResources()
                    .getDimensionPixelOffset(R.dimen.pager_margin));
            mViewPager.setAdapter(mAdapter);
            int size = MyUtils.dip2px(this, 8);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(size, size);
            mLayoutParams.rightMargin = size;
            // Cleared first because a new range reloads into the same dotLayout; without this,
            // dots from earlier loads would pile up.
            dotLayout.removeAllViews();
            // One dot per page, added only when there are two or more pages. refreshDotLayout
            // relies on this same condition.
            if (mAdapter.getCount() > 1) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ImageView mImageView = new ImageView(this);
                    mImageView.setBackgroundResource(R.drawable.circle_graybg);
                    dotLayout.addView(mImageView, mLayoutParams);
                }
            }
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    refreshDotLayout(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            if (mAdapter.getCount() > 0) {
                noData = false;
                if (dotLayout.getChildCount() > 1) {// 如果有两个viewpage再进行改变
                    dotLayout.getChildAt(0).setBackgroundResource(
                            R.drawable.circle_darkbg);
                }
            }
        }
        // Reached when mCountItems is null or empty, or when every page builder returned null and
        // the adapter count is 0.
        if (noData) {
            pw.setVisibility(View.GONE);
            mTextLoading.setText(getString(R.string.str_no_data));
            mTextLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paints the dot at position dark and all others gray. The count check matches the condition
     * under which the dots were created, so getChildAt is never asked for a dot that was not
     * added.
     */
    private void refreshDotLayout(int position) {
        if (mAdapter.getCount() > 1) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (i == position) {
                    dotLayout.getChildAt(position).setBackgroundResource(
                            R.drawable.circle_darkbg);
                } else {
                    dotLayout.getChildAt(i).setBackgroundResource(
                            R.drawable.circle_graybg);
                }
            }
        }
    }

    private void getJsonFromNet() {
        // Without an available active network, nothing is requested and the no-network text is
        // shown instead.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            // Converts milliseconds to whole seconds, and moves the begin bound one second later.
            // Example: beginTime 1,000,000 ms gives 1001, and endTime 2,999,999 ms gives 2999.
            int beg = ((int) (beginTime / 1000)) + 1;
            int end = (int) (endTime / 1000);
            NetWorkUtils.getInstance().statisticsUser(wangcaiId, userId, beg,
                    end, new NetListener() {

                        @Override
                        public void onResult(NetBaseResult result) {
                            // The reply can arrive after the activity is gone. Skipping it then
                            // keeps dealGetFinish away from released views and lists.
                            if (!hasBeenDestroyed()) {
                                dealGetFinish(result);
                            }

                        }
                    });
        } else {
            // The pager stays as it was; only the spinner is hidden and the message text changed.
            if (pw != null) {
                pw.setVisibility(View.GONE);
            }
            mTextLoading.setText(this.getString(R.string.str_no_net_access));
        }
    }

    /**
     * Builds pages in a fixed order: should, then overtime, then extra. A page is added only when
     * its builder returns a view, so the list can be empty but is never null.
     */
    private List<View> loadPersonDataView() {

        List<View> result = new ArrayList<View>();
        if (mCountItems != null) {
            // Assumes the list is non-empty and that its first element is a GatherItem.
            // showPersonUi calls this only when the size is above 0.
            GatherItem gather = (GatherItem) mCountItems.get(0);
            Should should = gather.getmShould();
            // The should page needs a positive total here, even though getShouldData itself would
            // also build a page for a total of 0.
            if (should.getTotalMinute() > 0) {
                View view = getShouldData(should);
                if (view != null) {
                    result.add(view);
                }
            }
            List<OverTime> overTimes = gather.getmOverTimes();
            View view2 = getOverData(overTimes);
            if (view2 != null) {
                result.add(view2);
            }
            GatherExtra extra = gather.getmExtra();
            View view3 = getExtraData(extra);
            if (view3 != null) {
                result.add(view3);
            }
        }
        return result;
    }

    /**
     * Returns null when extra is null or its total is 0 or below. Otherwise it shows the total in
     * the header and adds up to three rows, each only when its own minutes are positive.
     */
    private View getExtraData(GatherExtra extra) {
        View view = null;
        if (extra != null && extra.getTotalMinute() > 0) {
            view = View.inflate(this, R.layout.person_extra_work_ac, null);
            TextView tv_hours = (TextView) view.findViewById(R.id.tv_hours);
            ListView lv = (ListView) view.findViewById(R.id.lv_person_extra_work);
            String desc = "";
            desc = CalendarUtil.minuteToDayHourMinuteString(
                    extra.getTotalDay(), extra.getTotalMinute());
            tv_hours.setText(desc);

            // The old rows are emptied and a new list replaces the field. The click callback reads
            // extraList, so it must point at the list given to this page's adapter.
            if (extraList != null && extraList.size() > 0) {
                extraList.clear();
            }
            extraList = new ArrayList<ShouldItemInfo>();
            if (extra.getUsualMinute() > 0) {
                desc = CalendarUtil.minuteToDayHourMinuteString(
                        extra.getUsualDay(), extra.getUsualMinute());
                ShouldItemInfo info = new ShouldItemInfo();
                // Tag 2 marks extra-work rows and must match case 2 in getTypeFromShouldItemInfo.
                info.setTag(2);
                info.setType("平时");
                info.setSource(R.drawable.small_point_shape);// 需按类型区分
                info.setDesc(desc);
                extraList.add(info);
            }
            if (extra.getWeekendMinute() > 0) {
                desc = CalendarUtil.minuteToDayHourMinuteString(
                        extra.getWeekendDay(), extra.getWeekendMinute());
                ShouldItemInfo info = new ShouldItemInfo();
                info.setTag(2);
                info.setType("周末");
                info.setSource(R.drawable.small_drakblue_point_shape);// 需按类型区分
                info.setDesc(desc);
                extraList.add(info);
            }
            if (extra.getHolidayMinute() > 0) {
                desc = CalendarUtil.minuteToDayHourMinuteString(
                        extra.getHolidayDay(), extra.getHolidayMinute());
                ShouldItemInfo info = new ShouldItemInfo();
                info.setTag(2);
                info.setType("假日");
                info.setSource(R.drawable.small_pink_point_shape);// 需按类型区分
                info.setDesc(desc);
                extraList.add(info);
            }
            PersonKaoqinCountAdapter pAdapter = new PersonKaoqinCountAdapter(
                    this, extraList);
            lv.setAdapter(pAdapter);
            pAdapter.setCallBack(mCallBack);

        }
        return view;
    }

    /**
     * Returns null when overTimes is null or empty, or when the summed total minutes are not
     * positive. Otherwise every entry is summed into one summary.
     */
    private View getOverData(List<OverTime> overTimes) {
        View view = null;
        if (overTimes != null && overTimes.size() > 0) {
            double totalDay = 0;
            int totalMinute = 0;
            double realDay = 0;
            int realMinute = 0;
            int lateMinute = 0;
            int leaveMinute = 0;
            double absenteeismDay = 0;
            int absenteeismMinute = 0;
            double travelDay = 0;
            int travelMinute = 0;
            // Day counts are added with MathUtils.add as doubles, and minutes are added as plain
            // ints. Example: two entries with late minutes of 10 and 5 give lateMinute 15, which
            // becomes a single late row.
            for (OverTime overTime : overTimes) {
                totalDay = MathUtils.add(totalDay, overTime.getTotalDay());
                totalMinute = totalMinute + overTime.getTotalMinute();
                realDay = MathUtils.add(realDay, overTime.getRealDay());
                realMinute = realMinute + overTime.getRealMinute();
                lateMinute = lateMinute + overTime.getLateMinute();
                leaveMinute = leaveMinute + overTime.getLeaveMinute();
                absenteeismDay = MathUtils.add(absenteeismDay,
                        overTime.getAbsenteeismDay());
                absenteeismMinute = absenteeismMinute
                        + overTime.getAbsenteeismMinute();
                travelDay = MathUtils.add(travelDay, overTime.getTravelDay());
                travelMinute = travelMinute + overTime.getTravelMinute();
            }
            if (totalMinute > 0) {
                String desc = CalendarUtil.minuteToDayHourMinuteString(realDay, realMinute);
                // If any detail minutes exist, the layout with a breakdown list is used; otherwise
                // a summary-only layout with ll_extra hidden is used.
                if (lateMinute > 0 || leaveMinute > 0 || absenteeismMinute > 0 || travelMinute > 0) {
                    view = View.inflate(this, R.layout.person_add_work, null);
                    RelativeLayout rl_bg_addwork = (RelativeLayout) view.findViewById(R.id.rl_bg_addwork);
                    rl_bg_addwork.setBackgroundResource(R.drawable.addwork_hour_bg);
                    rl_bg_addwork.setOnClickListener(mClickListener);
                    TextView tv_should_hours = (TextView) view.findViewById(R.id.tv_should_hours);
                    TextView tv_out_hours = (TextView) view.findViewById(R.id.tv_out_hours);
                    ListView lv = (ListView) view.findViewById(R.id.lv_person_add_work);
                    tv_should_hours.setText(CalendarUtil.minuteToDayHourMinuteString(totalDay, totalMinute));
                    tv_out_hours.setText(desc);
                    // The header opens the detail screen only when some real time exists; the
                    // listener set just above is removed when realMinute is 0 or below.
                    if (realMinute <= 0) {
                        rl_bg_addwork.setOnClickListener(null);
                    }else {
                        rl_bg_addwork.setOnClickListener(mClickListener);
                    }
                    if (addList != null && addList.size() > 0) {
                        addList.clear();
                    }
                    addList = new ArrayList<ShouldItemInfo>();
                    if (lateMinute > 0) {
                        // Late and early-leave rows are shown as minutes only, with 0 days passed
                        // in.
                        desc = CalendarUtil.minuteToDayHourMinuteString(0,lateMinute);
                        ShouldItemInfo info = new ShouldItemInfo();
                        // Tag 1 marks overtime rows and must match case 1 in
                        // getTypeFromShouldItemInfo.
                        info.setTag(1);
                        info.setType("迟到");
                        info.setSource(R.drawable.small_late_point_shape);// 需按类型区分
                        info.setDesc(desc);
                        addList.add(info);
                    }
                    if (leaveMinute > 0) {
                        desc = CalendarUtil.minuteToDayHourMinuteString(0,leaveMinute);
                        ShouldItemInfo info = new ShouldItemInfo();
                        info.setTag(1);
                        info.setType("早退");
                        info.setSource(R.drawable.small_pink_point_shape);// 需按类型区分
                        info.setDesc(desc);
                        addList.add(info);
                    }
                    if (absenteeismMinute > 0) {
                        desc = CalendarUtil
                                .minuteToDayHourMinuteString(absenteeismDay,
                                        absenteeismMinute);
                        ShouldItemInfo info = new ShouldItemInfo();
                        info.setTag(1);
                        info.setType("旷工");
                        info.setSource(R.drawable.small_darkorange_point_shape);// 需按类型区分
                        info.setDesc(desc);
                        addList.add(info);
                    }
                    if (travelMinute > 0) {
                        desc = CalendarUtil
                                .minuteToDayHourMinuteString(travelDay,
                                        travelMinute);
                        ShouldItemInfo info = new ShouldItemInfo();
                        info.setTag(1);
                        info.setType("出差");
                        info.setSource(R.drawable.small_chuchai_point_shape);// 需按类型区分
                        info.setDesc(desc);
                        addList.add(info);
                    }
                    PersonKaoqinCountAdapter pAdapter = new PersonKaoqinCountAdapter(
                            this, addList);
                    lv.setAdapter(pAdapter);
                    pAdapter.setCallBack(mCallBack);
                } else {
                    // In the summary-only layout the header is always clickable, with no check on
                    // realMinute.
                    view = View.inflate(this, R.layout.person_add_work_ac, null);
                    LinearLayout ll_extra = (LinearLayout) view.findViewById(R.id.ll_extra);
                    ll_extra.setVisibility(View.INVISIBLE);
                    RelativeLayout rl_bg_addwork = (RelativeLayout) view.findViewById(R.id.rl_bg_addwork);
                    TextView tv_should_hours = (TextView) view.findViewById(R.id.tv_should_hours);
                    TextView tv_out_hours = (TextView) view.findViewById(R.id.tv_out_hours);
                    tv_should_hours.setText(CalendarUtil.minuteToDayHourMinuteString(totalDay, totalMinute));
                    tv_out_hours.setText(desc);
                    rl_bg_addwork.setOnClickListener(mClickListener);
                }
            }
            return view;
        }
        return view;
    }

    /**
     * 得到应得数据
     */
    private View getShouldData(Should should) {
        // Returns null only when should is null; both branches otherwise build a page.
        View view = null;
        if (should != null) {
            String desc = "";
            // The simple layout is used when there is no absenteeism, lateness or early leave and
            // real time equals total time. Vacation, rest and travel are not checked here, so
            // their rows appear only when the detailed branch is taken for some other reason.
            if (should.getAbsenteeismMinute() == 0
                    && should.getLateMinute() == 0
                    && should.getLeaveMinute() == 0
                    && should.getTotalMinute() == should.getRealMinute()) {
                view = View.inflate(this, R.layout.person_should_work_ac, null);
                LinearLayout ll_extra = (LinearLayout) view.findViewById(R.id.ll_extra);
                ll_extra.setVisibility(View.INVISIBLE);
                RelativeLayout rl_bg_should = (RelativeLayout) view.findViewById(R.id.rl_bg_should);
                TextView tv_should_hours = (TextView) view.findViewById(R.id.tv_should_hours);
                TextView tv_out_hours = (TextView) view.findViewById(R.id.tv_out_hours);
                // Negative totals leave the text that the layout already holds.
                if (should.getTotalMinute() >= 0) {
                    desc = CalendarUtil.minuteToDayHourMinuteString(
                            should.getTotalDay(), should.getTotalMinute());
                    tv_should_hours.setText(desc);
                }

                if (should.getRealMinute() >= 0) {
                    desc = CalendarUtil.minuteToDayHourMinuteString(
                            should.getRealDay(), should.getRealMinute());
                    tv_out_hours.setText(desc);
                }
                if (should.getRealMinute() <= 0) {
                    rl_bg_should.setOnClickListener(null);
                }else {
                    rl_bg_should.setOnClickListener(mClickListener);
                }
                
            } else {
                view = View.inflate(this, R.layout.person_should_work, null);
                LinearLayout ll_extra = (LinearLayout) view.findViewById(R.id.ll_extra);
                ll_extra.setVisibility(View.INVISIBLE);
                RelativeLayout rl_bg_should = (RelativeLayout) view.findViewById(R.id.rl_bg_should);
                TextView tv_should_hours_name = (TextView) view.findViewById(R.id.tv_should_hours_name);
                TextView tv_should_hours = (TextView) view.findViewById(R.id.tv_should_hours);
                TextView tv_out_hours_name = (TextView) view.findViewById(R.id.tv_out_hours_name);
                TextView tv_out_hours = (TextView) view.findViewById(R.id.tv_out_hours);
                ListView lv = (ListView) view.findViewById(R.id.lv_person_should_work);
                if (should.getTotalMinute() >= 0) {
                    tv_should_hours_name.setText("应出工时");
                    desc = CalendarUtil.minuteToDayHourMinuteString(
                            should.getTotalDay(), should.getTotalMinute());
                    tv_should_hours.setText(desc);
                }

                if (should.getRealMinute() >= 0) {
                    tv_out_hours_name.setText("实出");
                    desc = CalendarUtil.minuteToDayHourMinuteString(
                            should.getRealDay(), should.getRealMinute());
                    tv_out_hours.setText(desc);
                }

                // The header is clickable only when both the total and the real minutes are
                // positive.
                if (should.getTotalMinute() <= 0 || should.getRealMinute() <= 0) {
                    rl_bg_should.setOnClickListener(null);
                }else {
                    rl_bg_should.setOnClickListener(mClickListener);
                }

                if (shouldList != null && shouldList.size() > 0) {
                    shouldList.clear();
                }
                shouldList = new ArrayList<ShouldItemInfo>();
                // Rows are added in this order: late, leave, vacation, absenteeism, rest, travel,
                // each only when its minutes are above 0. The click position follows this same
                // order.
                if (should.getLateMinute() > 0) {
                    desc = CalendarUtil.minuteToDayHourMinuteString(0,should.getLateMinute());
                    ShouldItemInfo info = new ShouldItemInfo();
                    // Tag 0 marks should-work rows. getTypeFromShouldItemInfo maps the pair of tag
                    // and label back to a detail type, so both must stay in step with that method.
                    info.setTag(0);
                    info.setType("迟到");
                    info.setSource(R.drawable.small_late_point_shape);// 需按类型区分
                    info.setDesc(desc);
                    shouldList.add(info);
                }
                if (should.getLeaveMinute() > 0) {
                    desc = CalendarUtil.minuteToDayHourMinuteString(0,should.getLeaveMinute());
                    ShouldItemInfo info = new ShouldItemInfo();
                    info.setTag(0);
                    info.setType("早退");
                    info.setSource(R.drawable.small_pink_point_shape);// 需按类型区分
                    info.setDesc(desc);
                    shouldList.add(info);
                }
                if (should.getVacationMinute() > 0) {
                    desc = CalendarUtil.minuteToDayHourMinuteString(
                            should.getVacationDay(), should.getVacationMinute());
                    ShouldItemInfo info = new ShouldItemInfo();
                    info.setTag(0);
                    info.setType("请假");
                    info.setSource(R.drawable.small_point_shape);// 需按类型区分
                    info.setDesc(desc);
                    shouldList.add(info);
                }
                if (should.getAbsenteeismMinute() > 0) {
                    desc = CalendarUtil.minuteToDayHourMinuteString(
                            should.getAbsenteeismDay(),
                            should.getAbsenteeismMinute());
                    ShouldItemInfo info = new ShouldItemInfo();
                    info.setTag(0);
                    info.setType("旷工");
                    info.setSource(R.drawable.small_darkorange_point_shape);// 需按类型区分
                    info.setDesc(desc);
                    shouldList.add(info);
                }
                if (should.getRestMinute() > 0) {
                    desc = CalendarUtil.minuteToDayHourMinuteString(
                            should.getRestDay(), should.getRestMinute());
                    ShouldItemInfo info = new ShouldItemInfo();
                    info.setTag(0);
                    info.setType("调休");
                    info.setSource(R.drawable.small_drakblue_point_shape);// 需按类型区分
                    info.setDesc(desc);
                    shouldList.add(info);
                }
                if (should.getTravelMinute() > 0) {
                    desc = CalendarUtil.minuteToDayHourMinuteString(
                            should.getTravelDay(), should.getTravelMinute());
                    ShouldItemInfo info = new ShouldItemInfo();
                    info.setTag(0);
                    info.setType("出差");
                    info.setSource(R.drawable.small_chuchai_point_shape);// 需按类型区分
                    info.setDesc(desc);
                    shouldList.add(info);
                }
                PersonKaoqinCountAdapter pAdapter = new PersonKaoqinCountAdapter(
                        this, shouldList);
                lv.setAdapter(pAdapter);
                pAdapter.setCallBack(mCallBack);
            }
        }
        return view;
    }
    
    /**
     * Works out which breakdown list was tapped from the ListView id, takes the row at position,
     * maps its label and tag to a type code and opens the detail screen.
     */
    private PersonKaoqinCountAdapter.CallBack mCallBack = new PersonKaoqinCountAdapter.CallBack() {
        @Override
        public void clickData(View view, int position) {
            ShouldItemInfo shouldItemInfo = null;
            // The reported view may be the row itself or the list. Moving up to the parent
            // ListView gives an id that the switch can match.
            if (view.getParent() instanceof ListView) {
                view = (ListView)view.getParent();
            }
            int listViewID = view.getId();
            switch (listViewID) {
                case R.id.lv_person_add_work:
                    shouldItemInfo = addList.get(position);
                    break;
                case R.id.lv_person_extra_work:
                    shouldItemInfo = extraList.get(position);
                    break;
                case R.id.lv_person_should_work:
                    shouldItemInfo = shouldList.get(position);
                    break;
                default:
                    break;
            }
            // An id that matches no list leaves shouldItemInfo null, so the tap does nothing.
            if (shouldItemInfo != null) {
               // type is 0 when the label and tag pair is not matched in
               // getTypeFromShouldItemInfo.
               int type = getTypeFromShouldItemInfo(shouldItemInfo.getType(),shouldItemInfo.getTag()); 
               Intent intent=new Intent(PersonCountActivity.this,PersonCountListActivity.class);
               intent.putExtra("type", type);
               intent.putExtra("userId", userId);
               intent.putExtra("data",mCountItems);
               startActivity(intent);
            }
        }
    };
    
    /**
     * Handles the back button, the range text, and the two page headers.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.btn_back:// 返回
                finish();
                break;
            case R.id.tv_time://选择时间
                // The current range is passed in so the picker starts from it; the chosen range
                // comes back in onActivityResult.
                Intent intent = new Intent(PersonCountActivity.this,SelectTimeActivity.class);
                intent.putExtra("beginTime", beginTime);
                intent.putExtra("endTime", endTime);
                startActivityForResult(intent, REQUEST_SELECTTIME);
                break;
            // Header taps send fixed type codes directly rather than going through
            // getTypeFromShouldItemInfo.
            case R.id.rl_bg_should:// 应得全部
                Intent intent1 = new Intent(PersonCountActivity.this,PersonCountListActivity.class);
                intent1.putExtra("type", 3);
                intent1.putExtra("userId", userId);
                intent1.putExtra("data",mCountItems);
                startActivity(intent1);
                break;
            case R.id.rl_bg_addwork:
                Intent intent2 = new Intent(PersonCountActivity.this,PersonCountListActivity.class);
                intent2.putExtra("type", 503);
                intent2.putExtra("userId", userId);
                intent2.putExtra("data",mCountItems);
                startActivity(intent2);
                break;
            default:
                break;
            }
        }
    };
    /**
     * 获取类型
     */
    protected int getTypeFromShouldItemInfo(String type, int tag) {
        // Maps a tag and label pair to the detail type code. The same label gives different codes
        // under different tags; for example, the late label gives 8 under tag 0 and 508 under tag
        // 1. A null label, an unknown label or a tag outside 0 to 2 gives 0.
        int types = 0;
        switch (tag) {
        case 0:// 应得
            if (type !=null) {
                if (type.equals("迟到")) {
                    types = 8;
                }else if (type.equals("早退")) {
                    types = 9;
                }else if (type.equals("请假")) {
                    types = 4;
                }else if (type.equals("旷工")) {
                    types = 10;
                }else if (type.equals("调休")) {
                    types = 7;
                }else if (type.equals("出差")) {
                    types = 6;
                }
            }
            break;
        case 1:// 加班
            if (type !=null) {
                if (type.equals("迟到")) {
                    types = 508;
                }else if (type.equals("早退")) {
                    types = 509;
                }else if (type.equals("旷工")) {
                    types = 510;
                }else if (type.equals("出差")) {
                    types = 506;
                }
            }
            break;
        case 2:// 额外
            if (type !=null) {
                if (type.equals("平时")) {
                    types = 21;
                }else if (type.equals("周末")) {
                    types = 22;
                }else if (type.equals("假日")) {
                    types = 23;
                }
            }
            break;
        }
        return types;
    }
    
    private void dealGetFinish(final NetBaseResult result) {
        // Code 0 means success: the raw object is cached and then parsed. Any other code only
        // shows a toast, so the loading state is left as it was.
        if (result.code == 0) {
            mCache.put(createKey(), result.object);
            runOnUiThread(new Runnable() {
                public void run() {
                    // The task is started through runOnUiThread because AsyncTask has to be
                    // executed on the main thread, and this code does not fix which thread
                    // onResult runs on.
                    new LoadDataTask().execute(result.object);
                }
            });
        }else {
            AlertUtil.showToast(PersonCountActivity.this,
                    NetErrorCode.getCodeMsg(result.code));
        }
    }
    private String createKey(){
        // Company, user and both range bounds all go into the key, so each range gets its own
        // cache entry. The string is then passed through Md5.getMd5String.
        String str="per_count_"+wangcaiId+"_"+userId+"_"+beginTime+"_"+endTime;
        return Md5.getMd5String(str);
    }
    
    /**
     * onPreExecute shows the loading state, doInBackground parses the JSON into mCountItems, and
     * onPostExecute hides the indicators and rebuilds the pages.
     */
    private class LoadDataTask extends
            AsyncTask<JSONObject, Object, List<Object>> {

        @Override
        protected List<Object> doInBackground(JSONObject... arg0) {
            List<Object> mObjects = null;
            // With a null object nothing is parsed, null is returned, and the previous mCountItems
            // stays in place for onPostExecute to redraw.
            if (arg0[0] != null) {
                if (mCountItems != null) {
                    mCountItems.clear();
                    mCountItems = null;
                }
                mCountItems = CountParseHelper.getCountItems(arg0[0]);
                mObjects = mCountItems;
            }
            return mObjects;
        }

        @Override
        protected void onPostExecute(List<Object> mObjects) {
            // showPersonUi reads the mCountItems field, not the mObjects argument.
            super.onPostExecute(mObjects);
            mTextLoading.setVisibility(View.GONE);
            if (pw != null) {
                pw.setVisibility(View.GONE);
            }
            showPersonUi();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The pager is hidden while loading so old pages are not shown next to the loading
            // text.
            mTextLoading.setVisibility(View.VISIBLE);
            mTextLoading.setText(getString(R.string.str_data_loading));
            if (pw != null) {
                pw.setVisibility(View.VISIBLE);
            }
            if (mViewPager != null) {
                mViewPager.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code leaves the range and the data unchanged.
        if (requestCode == REQUEST_SELECTTIME && resultCode == RESULT_OK) {
            if (data != null) {
                // Missing extras become 0, and that value is then used as the range.
                beginTime = data.getLongExtra("beginTime", 0);
                endTime = data.getLongExtra("endTime", 0);
                mTimeTv.setText(getTime(beginTime, endTime));
                getJsonFromNet();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Formats the begin time and the moment one millisecond before endTime as two dates joined by
     * a separator.
     */
    private String getTime(long beginTime, long endTime) {
        return String.valueOf(CalendarUtil.getYearMonthDayString(beginTime))
                + " 至 "
                + CalendarUtil.getYearMonthDayString(endTime - 1);
    }
}
