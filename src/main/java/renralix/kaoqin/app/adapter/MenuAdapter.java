/*
 * Turns a list of strings into menu buttons and highlights the one at the selected index. Every
 * button shares one click listener and carries its position as its tag, so the listener can tell
 * which button was pressed. setSelected only stores the index, so the change shows after the list
 * is redrawn.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

import renralix.kaoqin.app.ac.R;

public class MenuAdapter extends BaseAdapter {
	private Context mContext;
	private List<CharSequence> menuStr;
	/**
	 * Defaults to 0, so the first button is highlighted until another index is set.
	 */
	private int mSelected;
	private View.OnClickListener mListener;
	
	public MenuAdapter(Context context, List<CharSequence> list) {
		mContext = context;
		menuStr = list;
	}
	
	public void setSelected(int s) {
		mSelected = s;
	}
	
	public void setOnClickListener(View.OnClickListener l) {
		mListener = l;
	}
	
	@Override
	public int getCount() {
		return (menuStr==null) ? 0 : menuStr.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup p) {
		View view = v;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.menu_item_view, null);
		}
		Button txt = (Button)view.findViewById(R.id.btn_menu);
		txt.setText(menuStr.get(pos));
		// One listener serves every button; the position tag set below tells them apart.
		txt.setOnClickListener(mListener);
		// Both branches set the background and text colour, so a recycled button never keeps an
		// old highlight.
		if (mSelected == pos) {
			txt.setBackgroundResource(R.drawable.corner_bluebg);
			txt.setTextColor(Color.WHITE);
		}
		else {
			txt.setBackgroundResource(R.drawable.corner_whitebg);
			txt.setTextColor(Color.BLACK);
		}
		txt.setTag(pos);
		return view;
	}

}
