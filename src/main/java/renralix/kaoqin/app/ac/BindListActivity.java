/*
 * Lists the bindable entries passed in the "list" extra and binds to a tapped one by sending its
 * bind code through submitBind. With no list it opens BindActivity straight away. A "flag" of -1
 * skips the UI and calls closeAll and checkUserBind instead. The help link and the bind-code
 * button open BindHelpActivity and BindActivity, and the exit button calls exitLogin.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import renralix.kaoqin.app.adapter.AppBindAdapter;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.net.AppBindInfo;

public class BindListActivity extends BaseBindActivity implements View.OnClickListener {

	private ListView mListView = null;
	private AppBindAdapter mAdapter = null;
	private List<AppBindInfo> mBindInfos;
	
	private int wangcaiId;
	/**
	 * Defaults to 1 when the extra is absent; -1 is the only value checked here.
	 */
	private int flag = 1;
	private boolean login = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_list);
		
		wangcaiId = SettingInfo.getInstance(BindListActivity.this).getWangcaiId();

		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 1);
		// Null when the extra is absent, which makes dealData open the bind-code screen.
		mBindInfos = intent.getParcelableArrayListExtra("list");
		login = intent.getBooleanExtra("login", false);

		if (flag == -1) {
			closeAll();
			checkUserBind(this, wangcaiId);
		}else{
			findViewFromXml();
		}
	}

	private void loadAdapter() {
		if (mBindInfos != null) {
			mAdapter = new AppBindAdapter(BindListActivity.this, mBindInfos);
			mListView.setAdapter(mAdapter);
		}
	}
	
	private void findViewFromXml() {
		mListView = (ListView) findViewById(R.id.bind_list);
		mListView.setOnItemClickListener(mOnItemClickListener);
		
		Button btnUseBindCode = (Button) findViewById(R.id.btn_useBindCode);
		btnUseBindCode.setOnClickListener(this);
		
		TextView txtHelp = (TextView) findViewById(R.id.txt_bindHelp);
		txtHelp.setOnClickListener(this);
		
		Button btnExit = (Button) findViewById(R.id.btn_exitLogin);
		btnExit.setOnClickListener(this);
		
		dealData();
	}
	
	private void dealData(){
		if(mBindInfos != null){
			loadAdapter();
		}else{
			toBindCodeActivity();
		}
	}

	// 跳转到绑定码绑定页面
	private void toBindCodeActivity(){
		// flag is 1 only when the list has entries, else 0, and BindActivity intercepts back only
		// for 0. For example, three entries give 1, while the null-list path from dealData always
		// gives 0.
		int flag = 0;
		if(mBindInfos != null && mBindInfos.size() > 0){
			flag = 1;
		}
		Intent intent = new Intent(BindListActivity.this, BindActivity.class);
		intent.putExtra("status", 0);
		intent.putExtra("flag", flag);
		startActivity(intent);
	}
	
	private void toBindHelpActivity(){
		Intent intent = new Intent(BindListActivity.this, BindHelpActivity.class);
		int flag = 0;
		if(mBindInfos != null && mBindInfos.size() > 0){
			flag = 1;
		}
		intent.putExtra("status", 0);
		intent.putExtra("flag", flag);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_exitLogin:
				exitLogin();
				break;
			case R.id.btn_useBindCode:
				toBindCodeActivity();
				break;
			case R.id.txt_bindHelp:
				toBindHelpActivity();
				break;
			default: break;
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Looks up the entry by the row id cast to int and binds with its code. The reply goes
			// through bindSubmitResult, which finishes this screen after a successful reply.
			Object obj = mAdapter.getItem((int) id);
			if (obj != null) {
				AppBindInfo info = (AppBindInfo) obj;
				submitBind(BindListActivity.this, wangcaiId, info.getBindCode());
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike BindActivity, back is handled here whatever the flag: LoginActivity opens when
		// login is true, otherwise closeAll runs, and then super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(login){
        		Intent intent = new Intent(this, LoginActivity.class);
        		startActivity(intent);
        		finish();
        	}else{
        		closeAll();
        	}
		}
		return super.onKeyDown(keyCode, event);
	}
}
