/*
 * Shows the address records for one user around a given time, fetched from the server and listed
 * through TravelAddressAdapter. onCreate reads userId, tag and a time in seconds from the intent,
 * then findViewFromXml starts the request at once. The result travels as a MSG_GETFINISH message
 * to mHandler. dealGetFinish then parses the "list" array into AddressInfo objects, or shows a
 * no-data text or an error toast.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.adapter.TravelAddressAdapter;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;

public class TravelAddressActivity extends BaseActivity {

    private int userId;
    private int tag;
    /**
     * Time in seconds: the "date" extra in milliseconds divided by 1000, plus the "time" extra;
     * for example 86400000 and 3600 give 90000.
     */
    private long date = 0;
    private ListView mListView;
    private TextView mViewLoading;
    private List<AddressInfo> address;
    private TravelAddressAdapter mAdapter = null;

    private static final int MSG_GETFINISH = 0x1010;
    /**
     * Runs on the main thread, so dealGetFinish can update views; results are dropped once
     * hasBeenDestroyed() reports true.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (!hasBeenDestroyed()) {
                switch (msg.what) {
                    case MSG_GETFINISH:
                        dealGetFinish(msg);
                        break;
                    default:
                        break;
                }
            }

            super.handleMessage(msg);
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel_address_list);


        Intent intent = getIntent();
        if (null != intent) {
            userId = intent.getIntExtra("userId", 0);
            tag = intent.getIntExtra("tag", 0);
            date = intent.getLongExtra("date", 0);
            // Integer division drops leftover milliseconds, e.g. 1999 ms becomes 1 second, before
            // the "time" offset is added.
            date /= 1000;
            date += intent.getIntExtra("time", 0);
        }

        findViewFromXml();
    }

    private void findViewFromXml() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(mClickListener);

        mListView = (ListView) findViewById(R.id.list_address);
        mViewLoading = (TextView) findViewById(R.id.tv_loading);
        // Hidden at first; getJson shows it again with the loading text right away.
        mViewLoading.setVisibility(View.GONE);

        getJson();
    }

    private void loadAdapter() {
        if (null != address) {
            // A new adapter is built from the whole parsed list, and tag is passed through to it
            // unchanged.
            mAdapter = new TravelAddressAdapter(this, address, tag);
            mListView.setAdapter(mAdapter);
        }
    }

    private void getJson() {

        // The same TextView serves as loading indicator, no-data message and hidden state.
        mViewLoading.setText(getString(R.string.str_loding));
        mViewLoading.setVisibility(View.VISIBLE);

        int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
        NetWorkUtils.getInstance().getTravelClock(wangcaiId, userId, date, new NetListener() {

            @Override
            public void onResult(NetBaseResult result) {
                Message msg = new Message();
                msg.what = MSG_GETFINISH;
                // The result code goes in arg1 and the payload in obj, so the handler needs no
                // cast to read the code.
                msg.arg1 = result.code;
                msg.obj = result.object;
                mHandler.sendMessage(msg);
            }
        });

    }

    private void dealGetFinish(Message msg) {
        mViewLoading.setVisibility(View.GONE);
        // Code 0 is success; any other code is shown as a toast from NetErrorCode and the list
        // stays empty.
        if (msg.arg1 == 0) {
            JSONObject object = (JSONObject) msg.obj;
            // optJSONArray returns null when "list" is absent or not an array, which leads to the
            // no-data text like an empty array does.
            JSONArray list = object.optJSONArray("list");

            if (null != list && list.length() > 0) {

                address = new ArrayList<AddressInfo>();
                for (int i = 0; i < list.length(); i++) {

                    // An element that fails to load is logged and skipped, and the rest are still
                    // listed.
                    try {
                        JSONObject object2 = (JSONObject) list.get(i);
                        AddressInfo addr = new AddressInfo();
                        addr.setJson(object2);
                        address.add(addr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                loadAdapter();

            } else {
                mViewLoading.setText(getString(R.string.str_no_data));
                mViewLoading.setVisibility(View.VISIBLE);
            }

        } else {
            AlertUtil.showToast(this, NetErrorCode.getCodeMsg(msg.arg1));
        }

    }
}
