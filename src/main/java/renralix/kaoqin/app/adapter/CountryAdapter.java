/*
 * Shows CountryCode entries, with each row giving a country's name and its code; a null list is
 * treated as empty.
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
import renralix.kaoqin.app.model.info.CountryCode;

/*
 * 国家列表适配器
 */
public class CountryAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<CountryCode> mCountryCodes = null;

    public CountryAdapter(Context context, List<CountryCode> mCountryCodes) {
        this.mContext = context;
        this.mCountryCodes = mCountryCodes;
    }

    @Override
    public int getCount() {
        return this.mCountryCodes != null ? mCountryCodes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list was given or the position is at or past the list size.
        return (null != this.mCountryCodes && this.mCountryCodes.size() > position) ? mCountryCodes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id stays tied to an item only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The first time, inflates a row and stores its two text views in the tag; recycled rows
        // reuse them.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_country, null);
            holder.countryNameTv = (TextView) convertView.findViewById(R.id.tv_countryName);
            holder.countryCodeTv = (TextView) convertView.findViewById(R.id.tv_countryCode);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item is read through getItem, so the same null and bounds rule applies here.
        CountryCode mCode = (CountryCode) this.getItem(position);
        holder.countryNameTv.setText(mCode.getCountryName());
        holder.countryCodeTv.setText(mCode.getCountryCode());
       return  convertView;
    }

    private final class ViewHolder {
        public TextView countryNameTv;
        public TextView countryCodeTv;
    }

}
