/*
 * Shows attendance items grouped by their tag string. Each row is a MainKaoqinItem whose root view
 * carries that item as its tag, so it can be reused. A top line is drawn on the first row of each
 * run of equal tags. addItem and clearItem change the list the adapter owns and refresh it.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import renralix.kaoqin.app.model.view.KaoqinItemModel;
import renralix.kaoqin.app.views.MainKaoqinItem;

public class MainKaoqinAdapter extends BaseAdapter {
	/**
	 * Owned by this adapter and starts empty, so it is never null.
	 */
	private List<KaoqinItemModel> mItemModels = new ArrayList<KaoqinItemModel>();
	private Context mContext;
	private String mItemTag = "";
	
	public MainKaoqinAdapter(Context context) {
		mContext = context;
	}
	
	public void addItem(KaoqinItemModel item) {
		mItemModels.add(item);
		notifyDataSetChanged();
	}
	
	public void clearItem() {
		mItemModels.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mItemModels.size();
	}

	@Override
	public KaoqinItemModel getItem(int position) {
		return mItemModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup p) {
		MainKaoqinItem item;
		if (v != null) {
			// A recycled view carries the MainKaoqinItem stored in its tag during an earlier bind.
			item = (MainKaoqinItem)v.getTag();
		}
		else {
			item = new MainKaoqinItem(mContext);
		}
		// The top line shows when this tag differs from the previous row's; the first row always
		// gets one.
		KaoqinItemModel m = mItemModels.get(pos);
		mItemTag = pos == 0 ? "" : mItemModels.get(pos - 1).tag;
		// If the current row's tag is null, equals returns false, so the row always gets a top
		// line.
		if (!mItemTag.equals(m.tag)) {
			item.setTopLine(true);
		}
		else {
			item.setTopLine(false);
		}
		item.setItemInfo(mItemModels.get(pos));
		// Stores the item on its view so the next recycled bind can get it back.
		item.getView().setTag(item);
		return item.getView();
	}

}
