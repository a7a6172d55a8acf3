/*
 * Adds a hidden loading footer to a ListView. When scrolling stops with the final row on screen,
 * it shows the footer and asks the listener for more data. No further request is made until
 * hideFooterView unlocks it.
 */
package renralix.kaoqin.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import renralix.kaoqin.app.ac.R;

/**
 * 行可左滑(行内为SwipeLayout)并可上拉加载更多的列表<br>
 * 滑到底部停下时显示加载中的尾部(loading_footer)并回调loadFooterData, 
 * 加载完成后由调用方hideFooterView。没有头部视图, 点击位置与数据下标一致。
 */
public class SwipeListView extends ListView implements AbsListView.OnScrollListener {

	/** 上拉加载回调 */
	public interface OnPullDownRefreshListener {
		void loadFooterData();
	}

	private OnPullDownRefreshListener mListener;
	/** 尾部的外层, 内容隐藏时高度为0 */
	private FrameLayout mFooterView;
	private View mFooterContent;
	private boolean mLoading = false;

	public SwipeListView(Context context) {
		super(context);
		initFooter(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}

	private void initFooter(Context context) {
		mFooterView = new FrameLayout(context);
		mFooterContent = LayoutInflater.from(context).inflate(R.layout.loading_footer, mFooterView, false);
		mFooterView.addView(mFooterContent);
		mFooterContent.setVisibility(View.GONE);
		// 尾部不可点击, 不会产生越界的点击位置
		addFooterView(mFooterView, null, false);
		// The list listens to itself; a later setOnScrollListener call replaces this and stops
		// loading.
		setOnScrollListener(this);
	}

	public void setOnPullDownRefreshListener(OnPullDownRefreshListener l) {
		mListener = l;
	}

	/**
	 * 隐藏加载尾部, 允许下一次上拉加载
	 */
	public void hideFooterView() {
		mFooterContent.setVisibility(View.GONE);
		mLoading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !mLoading && mListener != null
				&& getCount() > getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			// Set before the callback so the load cannot start twice.
			mLoading = true;
			mFooterContent.setVisibility(View.VISIBLE);
			mListener.loadFooterData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
