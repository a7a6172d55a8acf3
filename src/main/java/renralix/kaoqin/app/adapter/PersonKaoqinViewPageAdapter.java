/*
 * Pages through a fixed list of prebuilt Views in a ViewPager, using each View itself as its page
 * key.
 */
package renralix.kaoqin.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PersonKaoqinViewPageAdapter extends PagerAdapter {

	private List<View> list;

	public PersonKaoqinViewPageAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup viewPager, int location, Object inOrOut) {
		((ViewPager) viewPager).removeView((View) inOrOut);
	}

	@Override
	public Object instantiateItem(ViewGroup viewPager, int location) {
		View view = list.get(location);
		// A View can have only one parent, so it is detached from any earlier container before it
		// is added; addView would throw otherwise.
		if (view.getParent() == null) {
			((ViewPager) viewPager).addView(view);
		} else {
			((ViewGroup) view.getParent()).removeView(view);
			((ViewPager) viewPager).addView(view);
		}
		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged instead of
		// keeping the old ones.
		return PagerAdapter.POSITION_NONE;
	}

}
