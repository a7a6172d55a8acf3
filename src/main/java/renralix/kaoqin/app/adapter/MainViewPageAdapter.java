/*
 * Supplies the ViewPager of the welcome screen with four pages, each showing one fixed drawable.
 * Each page view is inflated when the pager asks for it, added to the pager and returned as the
 * page key. destroyItem removes that same view again.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import renralix.kaoqin.app.ac.R;

/**
 * 欢迎页图片适配器, 每页一张图片
 */
public class MainViewPageAdapter extends PagerAdapter {

	private static final int[] PICTURES = { R.drawable.showpicture_1,
			R.drawable.showpicture_2, R.drawable.showpicture_3,
			R.drawable.showpicture_4 };

	private Context mContext = null;

	public MainViewPageAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return PICTURES.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The view returned by instantiateItem is itself the page key, so the test is identity.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup viewPager, int location) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_showpicture, null);
		ImageView mImageView = (ImageView) view.findViewById(R.id.iv_show);
		// location runs from 0 to 3, matching the four entries of PICTURES.
		mImageView.setBackgroundResource(PICTURES[location]);
		((ViewPager) viewPager).addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup viewPager, int location, Object inOrOut) {
		((ViewPager) viewPager).removeView((View) inOrOut);
	}

}
