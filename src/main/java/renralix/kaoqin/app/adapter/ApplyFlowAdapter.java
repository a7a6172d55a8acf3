/*
 * Feeds a ListView with approval flows. Each row shows a flow's name, its description and its
 * approvers joined in order. A row view is inflated once and then reused through a ViewHolder kept
 * in its tag, so later calls to getView only rebind the texts. The constructor's list is used as
 * is, so changes to it appear after notifyDataSetChanged.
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
import renralix.kaoqin.app.model.info.ApplyFlowInfo;
import renralix.kaoqin.app.model.info.AuditUserInfo;

/**
 * 审批流程列表: 流程名称, 说明, 依次审批的人
 */
public class ApplyFlowAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<ApplyFlowInfo> mList = null;

	public ApplyFlowAdapter(Context context, List<ApplyFlowInfo> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the ListView never asks getItem or getView for a
		// position.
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
		ViewHolder holder;
		// A view is inflated only when there is none to reuse, and its holder is stored as the
		// tag. A recycled view brings its holder back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.applyflow_item, null);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mDescTv = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.mAuditorTv = (TextView) convertView.findViewById(R.id.tv_auditor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ApplyFlowInfo mInfo = mList.get(position);
		holder.mNameTv.setText(mInfo.getName());
		holder.mDescTv.setText(mInfo.getDesc());
		// 审批人按顺序用箭头连接
		StringBuilder auditors = new StringBuilder();
		// With approvers A, B and C the text becomes "A → B → C". The arrow goes only between
		// names, because nothing is added before the first one. An empty approver list leaves the
		// row's approver text empty.
		for (AuditUserInfo user : mInfo.getAuditUser()) {
			if (auditors.length() > 0) {
				auditors.append(" → ");
			}
			auditors.append(user.getUserName());
		}
		holder.mAuditorTv.setText(auditors.toString());
		return convertView;
	}

	private final class ViewHolder {
		public TextView mNameTv;
		public TextView mDescTv;
		public TextView mAuditorTv;
	}

}
