/*
 * Wraps one inflated menu row and fills its icon, title, optional notice text and notice dot from
 * a KaoqinItemModel. The constructor inflates the layout and looks up the child views once, so
 * later calls to setItemInfo and setTopLine only change contents and visibility.
 */
package renralix.kaoqin.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.view.KaoqinItemModel;

public class MainKaoqinItem {
	private View mView;

	private View mViewTop;
	private View mViewSpace;
	
	private TextView mTextMenu;
	private ImageView mImgIcon;
	private ImageView mImgPoint;
	private TextView mTextMsg;

	/**
	 * Inflated with a null parent, so the caller must attach getView() to a container itself.
	 */
	public MainKaoqinItem(Context context) {
		this.mView = LayoutInflater.from(context).inflate(
				R.layout.count_menu_item, null);
		setupView();
	}

	private void setupView() {
		mViewTop = mView.findViewById(R.id.item_top_line);
		mViewSpace=mView.findViewById(R.id.item_top_space);
		mImgIcon = (ImageView) mView.findViewById(R.id.item_img_cion);
		mTextMenu = (TextView) mView.findViewById(R.id.tv_dayCount);
		mTextMsg = (TextView) mView.findViewById(R.id.item_text_tag);
		mImgPoint = (ImageView) mView.findViewById(R.id.item_img_tag);
	}

	public View getView() {
		return mView;
	}

	/**
	 * A null model leaves the row as it was. An empty or null noticeStr hides the text entirely
	 * instead of showing a blank label.
	 */
	public void setItemInfo(KaoqinItemModel item) {
		if (item!=null) {
			mImgIcon.setImageResource(item.icon);
			mTextMenu.setText(item.text);
			if (TextUtils.isEmpty(item.noticeStr)) {
				mTextMsg.setVisibility(View.GONE);
			}else{
				mTextMsg.setVisibility(View.VISIBLE);
				mTextMsg.setText(item.noticeStr);
			}
			mImgPoint.setVisibility(item.noticePoint?View.VISIBLE:View.GONE);
		}
	}
	/**
	 * The top line and the spacer are always shown or hidden together.
	 */
	public void setTopLine(boolean isTop){
		mViewTop.setVisibility(isTop?View.VISIBLE:View.GONE);
		mViewSpace.setVisibility(isTop?View.VISIBLE:View.GONE);
	}
}
