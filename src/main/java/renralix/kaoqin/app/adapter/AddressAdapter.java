/*
 * Lists contacts from a ModelQueryList grouped by department. A UserInfo row shows a department
 * header when its deptId differs from the previous item's. The header's head-count is queried live
 * from the userinfo table through getCursorCount. Only UserInfo items are enabled for clicks. A
 * row's separator is hidden when a next item exists and is not a UserInfo.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.dao.DaoDatabase;
import renralix.kaoqin.app.dao.DaoDatabaseException;
import renralix.kaoqin.app.dao.ModelQueryList;
import renralix.kaoqin.app.model.Model;
import renralix.kaoqin.app.model.info.UserInfo;

public class AddressAdapter extends BaseAdapter {

	private Context mContext = null;
	private ModelQueryList mModels = null;
	public AddressAdapter(Context mContext, ModelQueryList mCatalogs){
		this.mContext = mContext;
		this.mModels = mCatalogs;
		
	}

	@Override
	public int getCount() {
		return mModels != null ? mModels.getCount() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// An index at or beyond the end returns null rather than throwing. getView relies on this
		// when it asks for position+1 on the last row.
		return mModels != null && mModels.getCount() > arg0 ? mModels.getModel(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	/**
	 * Holds the previous item's deptId. It is reset to "" at position 0, so the first row shows a
	 * header unless its own deptId is also "".
	 */
	private String lastDeptId="";
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_address, null);
			holder.mDeptInfoLayout = (LinearLayout) convertView.findViewById(R.id.layout_deptInfo);
			holder.mDeptName = (TextView) convertView.findViewById(R.id.tv_deptInfo);
			holder.mUserInfoLayout=(LinearLayout) convertView.findViewById(R.id.layout_userInfo);
			holder.mUserInfo = (TextView) convertView.findViewById(R.id.tv_userInfo);
			holder.mJobInfo=(TextView) convertView.findViewById(R.id.tv_jobInfo);
			holder.mUserSplit = convertView.findViewById(R.id.iv_userInfo);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo mUserInfo=(UserInfo) getItem(position);
		if (position==0) {
			lastDeptId="";
		}else {
			lastDeptId=((UserInfo)getItem(position-1)).getDeptId();
		}
		if (!lastDeptId.equals(mUserInfo.getDeptId())) {
			holder.mDeptInfoLayout.setVisibility(View.VISIBLE);
			// Produces text such as "Sales(12名员工)". A count(*) query runs each time a header is
			// bound, with the deptId bound to the ? placeholder.
			holder.mDeptName.setText(mUserInfo.getDeptName()+"("+getCursorCount("select count(*) from userinfo where deptId = ?", new String[]{String.valueOf(mUserInfo.getDeptId())})+"名员工)");
			// Header views are recycled, so their click listener is cleared each time a header is
			// bound.
			holder.mDeptInfoLayout.setOnClickListener(null);
		}else {
			holder.mDeptInfoLayout.setVisibility(View.GONE);
		}
		holder.mUserInfoLayout.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(mUserInfo.getName())) {
			holder.mUserInfo.setText(mUserInfo.getName());
		}else {
			holder.mUserInfo.setText("");
		}
		if (!TextUtils.isEmpty(mUserInfo.getJob())) {
			holder.mJobInfo.setText(" "+mUserInfo.getJob());
		}else {
			holder.mJobInfo.setText("");
		}
		// Past the end getItem returns null, so the last row keeps its separator visible.
		Model mNextModel = (Model) getItem(position+1);
		if (mNextModel != null && !(mNextModel instanceof UserInfo)) {
			holder.mUserSplit.setVisibility(View.INVISIBLE);
		}else {
			holder.mUserSplit.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position){
		Model model = (Model) getItem(position);
		return model instanceof UserInfo;
	}

	private final class ViewHolder{
		public TextView mDeptName;
		public TextView mUserInfo;
		public TextView mJobInfo;
		public View mUserSplit;
		private LinearLayout mDeptInfoLayout;
		private LinearLayout mUserInfoLayout;
	}
	/**
	 * Runs the query with no bound arguments.
	 */
	public static int getCursorCount(String sql){
		return getCursorCount(sql, null);
	}

	/**
	 * 执行count(*)查询，参数通过selectionArgs绑定
	 */
	public static int getCursorCount(String sql, String[] selectionArgs){
		// The result stays 0 when there are no rows, when the cursor is null, or when a
		// SQLException or DaoDatabaseException is caught.
		int count = 0;
		try {
			Cursor cursor=DaoDatabase.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
			if(cursor != null){
				if (cursor.moveToFirst()) {
					// The value is read by the column name "count(*)", so the SQL must select that
					// exact expression with no alias.
					count = cursor.getInt(cursor.getColumnIndex("count(*)"));
				}
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoDatabaseException e) {
			e.printStackTrace();
		}
		return count;
	}
}
