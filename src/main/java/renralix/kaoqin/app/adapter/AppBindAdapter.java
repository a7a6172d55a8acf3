/*
 * Adapts a list of AppBindInfo to rows that show the company and a "name(employee-label + userNo)"
 * line. Rows are recycled through ViewHolder tags, and a recycled view that carries no holder is
 * replaced by a freshly inflated row.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.net.AppBindInfo;

public class AppBindAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<AppBindInfo> models = null;
	/**
	 * Recomputed from the current list on every getCount call.
	 */
	private int mSize = 0;
	public AppBindAdapter(Context mContext, List<AppBindInfo> models){
		this.mContext = mContext;
		this.models = models;
	}

	@Override
	public int getCount() {
		mSize = 0;
		if (models != null) {
			mSize = models.size();
		}
		return mSize;
	}

	@Override
	public Object getItem(int arg0) {
		// A null list or an index past the end returns null instead of throwing.
		return models != null && models.size() > arg0 ? models.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_appbind, null);
			holder.mCompanyTv = (TextView) convertView.findViewById(R.id.tv_company);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
			// A convertView without a ViewHolder tag is discarded and a new row is inflated, so
			// the binding below always has its two TextViews.
			if (holder == null) {
	            holder = new ViewHolder();
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_appbind, null);
	            holder.mCompanyTv = (TextView) convertView.findViewById(R.id.tv_company);
				holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
	            convertView.setTag(holder);
			}
		}
		AppBindInfo info = (AppBindInfo) getItem(position);
		holder.mCompanyTv.setText(info.getCompany());
		// For example, name "Name", the str_employeeId text and userNo 42 give "Name(" + label +
		// "42)".
		holder.mNameTv.setText(info.getName()+"("+mContext.getResources().getString(R.string.str_employeeId)+info.getUserNo()+")");
		return convertView;
	}


	private final class ViewHolder{
		private TextView mCompanyTv;
		private TextView mNameTv;
	}
}
