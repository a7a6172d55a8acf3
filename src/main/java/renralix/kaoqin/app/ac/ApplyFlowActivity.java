/*
 * Shows the approval flows the server offers for one application type and hands the chosen one
 * back to the caller. onCreate runs init, which reads the "type" extra and the stored id and
 * starts the request, then initOther sets the title from that type. The network callback takes the
 * "list" array and, on the UI thread, parses it into ApplyFlowInfo entries with their audit users,
 * fills the list and turns on item clicks. A tap returns the flow's name, first audit user name
 * and fId under result code 519, then finishes.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.adapter.ApplyFlowAdapter;
import renralix.kaoqin.app.model.info.ApplyFlowInfo;
import renralix.kaoqin.app.model.info.AuditUserInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.NetWorkUtils;

public class ApplyFlowActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private ListView  lv;
	/**
	 * Set in onDestroy and checked by the UI-thread runnable, so a response that arrives after the
	 * screen has closed does not touch its views.
	 */
	private boolean isDestroy = false;
	/**
	 * The same list is given to the adapter, so onItemClick can index it by the tapped position.
	 */
	private List<ApplyFlowInfo> mList = new ArrayList<ApplyFlowInfo>();
    private ImageButton btn_back;
    private TextView tv_flow;
    /**
     * Application type: 1 leave, 2 overtime, 3 business trip, 4 time off in lieu, 5 re-sign, 6
     * other, matching the titles in initOther.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow);
        init();
        // Must come after init, because type is only assigned there; before that it is 0 and no
        // title would be set.
        initOther();
    }
    private void initOther(){
    	// A type outside 1..6 leaves the title as the layout defines it.
    	switch (type) {
		case 3:
			tv_flow.setText("出差流程");
			break;
		case 5:
			tv_flow.setText("补签流程");
			break;
		case 4:
			tv_flow.setText("调休流程");
			break;
		case 2:
			tv_flow.setText("加班流程");
			break;
		case 1:
			tv_flow.setText("请假流程");
			break;
		case 6:
			tv_flow.setText("其他流程");
		default:
			break;
		}
    }

    private void init(){
    	lv = (ListView)findViewById(R.id.lv_flow);
    	btn_back = (ImageButton)findViewById(R.id.btn_back);
    	tv_flow = (TextView)findViewById(R.id.tv_flow);

    	btn_back.setOnClickListener(this);
    	int wangCaiId = SettingInfo.getInstance(this).getWangcaiId();
    	// With no extra, type 1 is used, so the leave flows are requested.
    	type = getIntent().getIntExtra("type",1);
    		getFlowFromNet(wangCaiId,type);
    }

    private void getFlowFromNet(int wangCaiId, int type){
    	NetWorkUtils.getInstance().getApplyFlow(wangCaiId, type, new NetListener() {

            @Override
            public void onResult(NetBaseResult result) {
                // A non-zero code is ignored: the list stays empty and no click listener is set.
                if (result.code == 0) {
                    try {
                    	// getJSONArray throws JSONException if "list" is missing or not an array;
                    	// the catch below logs it and nothing is shown.
                    	final JSONArray array = result.object.getJSONArray("list");

                        ApplyFlowActivity.this.runOnUiThread(new Runnable() {

							@Override
                            public void run() {
                                if(!isDestroy){
                    				mList = parseJSONArray(array);
                        			ApplyFlowAdapter adapter = new ApplyFlowAdapter(ApplyFlowActivity.this,mList);
                        			lv.setAdapter(adapter);
                        			lv.setOnItemClickListener(ApplyFlowActivity.this);
                                }
                            }
                        });
                     } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Returns null for null input, otherwise one ApplyFlowInfo per element that parses. An element
     * that fails, because it is not an object or its "auditUser" is malformed, is logged and
     * skipped, so 3 elements with a bad second one give 2 entries.
     */
    protected List<ApplyFlowInfo> parseJSONArray(JSONArray arr){

        if(arr == null){
            return null;
        }

        List<ApplyFlowInfo> list = new ArrayList<ApplyFlowInfo>();

        for(int i = 0; i < arr.length(); i++){
            JSONObject o;
            try {
                o = arr.getJSONObject(i);

                ApplyFlowInfo nInfo = new ApplyFlowInfo();
                nInfo.setJson(o);
                JSONArray ss = null;

                if(o.has("auditUser")){
                    ss = o.getJSONArray("auditUser");
                }
                // Every entry built here gets a list, empty when "auditUser" is absent, so
                // getAuditUser() is not null for these entries.
                ArrayList<AuditUserInfo> aList = new ArrayList<AuditUserInfo>();
                if(ss != null){
                    for(int a = 0;a<ss.length();a++){
                        AuditUserInfo kInfo = new AuditUserInfo();
                        kInfo.setJson(ss.getJSONObject(a));
                        aList.add(kInfo);
                    }
                }
                nInfo.setAuditUser(aList);
                list.add(nInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("name", mList.get(position).getName());
		// This reads only the first audit user. An entry with no "auditUser" list gets an empty
		// list, and then no user name.
		intent.putExtra("userName", mList.get(position).getAuditUser().isEmpty() ? ""
				: mList.get(position).getAuditUser().get(0).getUserName());
		intent.putExtra("fId", mList.get(position).getFId());
		// The caller must check for result code 519 to read name, userName and fId.
		setResult(519, intent);
		finish();
	}
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		finish();
	}

}
