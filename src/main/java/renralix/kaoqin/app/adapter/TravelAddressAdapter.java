/*
 * Lists travel addresses as numbered rows, each with the same clock-in status label chosen by the
 * adapter-wide tag. getView reuses a row through its ViewHolder tag or inflates a new one, applies
 * 10 dp of padding on every side, and loadData writes the number, the address and the status.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.utils.MyUtils;

public class TravelAddressAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<AddressInfo> addresses = null;
	/**
	 * One value for the whole adapter, so every row shows the same status: either 0 or one of the
	 * three string resource ids checked in loadData.
	 */
	private int tag;

	public TravelAddressAdapter(Context mContext,
			List<AddressInfo> addresses, int tag) {
		super();
		this.mContext = mContext;
		this.addresses = addresses;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		int mSize = 0;
		if (addresses != null) {
			mSize = addresses.size();
		}
		return mSize;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null.
		return addresses != null && addresses.size() > position ? addresses.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_travel_address, null);
			mHolder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.mAddress = (TextView) convertView
					.findViewById(R.id.tv_address);
			mHolder.mFlag = (TextView) convertView
					.findViewById(R.id.tv_flag);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
			// A recycled view without a ViewHolder tag is replaced by a new inflation rather than
			// cast.
			if (mHolder == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_travel_address, null);
				mHolder.mNameTv = (TextView) convertView
						.findViewById(R.id.tv_name);
				mHolder.mAddress = (TextView) convertView
						.findViewById(R.id.tv_address);
				mHolder.mFlag = (TextView) convertView
						.findViewById(R.id.tv_flag);
				convertView.setTag(mHolder);
			}
		}
		Object mObject = getItem(position);
		// 10 dp converted to pixels for the current density and applied to all four sides.
		int padding = MyUtils.dip2px(mContext, 10);
		loadData((AddressInfo) mObject, position, mHolder);

		convertView.setPadding(padding, padding, padding, padding);
		return convertView;
	}

	/**
	 * 设置数据
	 * 
	 * @param address
	 * @param position
	 * @param mHolder
	 */
	private void loadData(AddressInfo address, int position, ViewHolder mHolder) {
		// The number is one-based, e.g. position 0 is labelled "出差地址1:".
		mHolder.mNameTv.setText("出差地址" + (position + 1) + ":");
		mHolder.mAddress.setText(address.getAddress());
		String flag = "";
		
		// tag 为 0 表示已打卡，其余取对应的字符串资源 id
		if (tag == 0) {
			flag = "已打卡";
		} else if (tag == R.string.str_trclock_noclock) {
			flag = "未打卡";
			mHolder.mFlag.setTextColor(Color.RED);
		} else if (tag == R.string.str_trclock_nothing) {
			flag = "无需打卡";
		} else if (tag == R.string.str_trclock_intime) {
			flag = "未到打卡时间";
		} 
		// A tag matching none of the checked values leaves the status label empty.
		mHolder.mFlag.setText(flag);
	}

	/**
	 * Caches the name, address and status TextViews for a row; it is stored as the row's tag.
	 */
	private final class ViewHolder {
		public TextView mNameTv;

		public TextView mAddress;

		public TextView mFlag;

	}

}
