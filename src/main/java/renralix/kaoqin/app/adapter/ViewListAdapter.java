/*
 * Lists views that the caller has already built. getView returns the view at the position and
 * ignores convertView, so each row stays its own view. A null list gives no rows.
 */
package renralix.kaoqin.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 每行就是列表中已经建好的View
 */
public class ViewListAdapter extends BaseAdapter {

	private List<View> mList = null;

	public ViewListAdapter(List<View> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mList.get(position);
	}

}
