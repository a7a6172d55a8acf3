/*
 * Lists AddressInfo entries as rows with a name and an address. getView reuses a row through its
 * ViewHolder tag or inflates a new one, applies 10 dp of padding on every side, and loadData fills
 * the two texts.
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
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.utils.MyUtils;

public class SelectTravelAddressAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<AddressInfo> addresses = null;

	public SelectTravelAddressAdapter(Context mContext,
			List<AddressInfo> addresses) {
		super();
		this.mContext = mContext;
		this.addresses = addresses;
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
		// Returns null only when no list was given; the position is not range-checked here.
		return addresses != null ? addresses.get(position) : null;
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
					R.layout.adapter_select_travel_address, null);
			mHolder.mNameTv = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.mAddress = (TextView) convertView
					.findViewById(R.id.tv_address);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
			// A recycled view that carries no ViewHolder tag is replaced by a fresh inflation
			// rather than cast.
			if (mHolder == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_select_travel_address, null);
				mHolder.mNameTv = (TextView) convertView
						.findViewById(R.id.tv_name);
				mHolder.mAddress = (TextView) convertView
						.findViewById(R.id.tv_address);
				convertView.setTag(mHolder);
			}
		}
		Object mObject = getItem(position);
		// Converts 10 dp to pixels for the current screen density; it is applied to all four sides
		// after binding.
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
		// For a null item nothing is written, so a recycled row keeps the texts it showed before.
		if (address != null) {
			// A null name or address is shown as an empty string.
			mHolder.mNameTv
					.setText(address.getName() == null ? "" : address.getName());
			mHolder.mAddress.setText(address.getAddress() == null ? ""
					: address.getAddress());
		}

	}

	/**
	 * Holds the two TextViews found once per inflated row and is stored as its tag.
	 */
	private final class ViewHolder {
		public TextView mNameTv;
		
		public TextView mAddress;

	}
}
