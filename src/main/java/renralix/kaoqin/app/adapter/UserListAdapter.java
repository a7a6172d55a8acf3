/*
 * Feeds the employee search list from a ModelQueryList, and each row shows a user's name, job and
 * department name. A row view is reused through a ViewHolder kept in its tag. Every row reads its
 * model through getItem, so a null query list gives no rows and no lookups.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.dao.ModelQueryList;
import renralix.kaoqin.app.model.info.UserInfo;

/**
 * 员工搜索结果列表: 姓名, 职位, 部门
 */
public class UserListAdapter extends BaseAdapter {

	private Context mContext = null;
	private ModelQueryList mModels = null;

	public UserListAdapter(Context context, ModelQueryList mCatalogs) {
		this.mContext = context;
		this.mModels = mCatalogs;
	}

	@Override
	public int getCount() {
		return mModels != null ? mModels.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mModels != null ? mModels.getModel(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// SearchUserActivity uses the id as the index into its query list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row view is inflated only when there is none to reuse. Its three text views are
		// looked up once and kept in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_searchuser, null);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mJobTv = (TextView) convertView.findViewById(R.id.tv_job);
			holder.mDeptTv = (TextView) convertView.findViewById(R.id.tv_deptName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cast assumes that every model in the query list is a UserInfo.
		UserInfo mUserInfo = (UserInfo) getItem(position);
		holder.mNameTv.setText(mUserInfo.getName());
		holder.mJobTv.setText(mUserInfo.getJob());
		holder.mDeptTv.setText(mUserInfo.getDeptName());
		return convertView;
	}

	private final class ViewHolder {
		public TextView mNameTv;
		public TextView mJobTv;
		public TextView mDeptTv;
	}

}
