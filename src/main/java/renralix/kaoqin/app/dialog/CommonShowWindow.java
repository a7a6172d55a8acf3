/*
 * Shows a message in a full-screen popup that closes when its root layout is tapped. The
 * constructor inflates the layout and builds the PopupWindow; showMenu posts the display to the
 * activity's UI thread, and dismissMenu closes it.
 */
package renralix.kaoqin.app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import renralix.kaoqin.app.ac.BaseActivity;
import renralix.kaoqin.app.ac.R;

/**
 * 展示信息时的公共显示弹出框
 */
public class CommonShowWindow {
	// 布局设置控件
	private View view = null;

	// 布局器
	private PopupWindow popupWindow = null;
	// acitivity类
	private BaseActivity mActivity = null;

	/**
	 * Only the root layout id is handled; taps on other views fall through the switch with no
	 * effect.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			switch (arg0.getId()) {
				case R.id.layout_main:
					dismissMenu();
					break;
			}
		}
	};

	/**
	 * 构造函数
	 * @param activity 父类的activity
	 * @param msg 需要显示的提示消息
	 */
	public CommonShowWindow(BaseActivity activity, String msg) {
		mActivity = activity;
		// 布局设置提示信息
		view = LayoutInflater.from(mActivity).inflate(R.layout.views_commonshow_window, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_main);
		layout.setOnClickListener(mClickListener);

		TextView mTextView = (TextView)view.findViewById(R.id.tv_msg);
		mTextView.setText(msg);
		// Both sizes are FILL_PARENT and focusable is true, so the window covers the parent and
		// takes input focus.
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
	}

	/**
	 * 显示弹出框
	 * @param mParentView 依赖的父类View
	 */
	public void showMenu(final View mParentView) {
		// runOnUiThread lets callers invoke showMenu from a background thread. On the UI thread it
		// runs at once.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				popupWindow.setAnimationStyle(R.style.PopupAnimation);
				popupWindow.setOutsideTouchable(true);
				// Outside touches are only delivered to a PopupWindow that has a background, so a
				// transparent drawable is set.
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
				popupWindow.setFocusable(true);
				popupWindow.update();
			}
		});
	}

	/**
	 * 隐藏弹出框
	 */
	public void dismissMenu() {
		popupWindow.dismiss();
	}
}
