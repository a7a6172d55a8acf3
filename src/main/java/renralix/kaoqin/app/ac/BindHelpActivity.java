/*
 * Shows the binding help screen, filling its text with the app name that matches
 * InfoConstants.APP_TYPE. The back button finishes the screen. The use-bind-code button opens
 * BindActivity with the same "status" and "flag" extras this screen received, so the bind screen
 * behaves as if it had been opened directly.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import renralix.kaoqin.app.constats.InfoConstants;

@SuppressLint("NewApi")
public class BindHelpActivity extends BaseActivity {
	/**
	 * Copied from the launching intent, 0 when the extra is absent, and forwarded unchanged by
	 * gotoUseBindCodeActivity.
	 */
	private int status ;
	private int flag ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_help);

		Intent intent = getIntent();
		status = intent.getIntExtra("status", 0);
		flag = intent.getIntExtra("flag", 0);

		findViewFromXml();
	}

	private void findViewFromXml() {
		TextView tv_bindHelpOne = (TextView) findViewById(R.id.tv_bindHelpOne);
		// APP_TYPE 0 puts WANGCAI into the help string; any other value puts PAGE.
		if(InfoConstants.APP_TYPE == 0){
			tv_bindHelpOne.setText(getString(R.string.str_bindHelpOneDes, InfoConstants.WANGCAI));
		}else{
			tv_bindHelpOne.setText(getString(R.string.str_bindHelpOneDes, InfoConstants.PAGE));
		}

        ImageButton mCancelBtn = (ImageButton) findViewById(R.id.btn_back);
        mCancelBtn.setOnClickListener(mClickListener);

        Button mUseBindCodeBtn = (Button) findViewById(R.id.btn_useBindCode);
        mUseBindCodeBtn.setOnClickListener(mClickListener);
	}
	
	/**
	 * One listener serves both buttons, picking the action by view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_useBindCode:
					gotoUseBindCodeActivity();
					break;
				default:
					break;
			}
		}
	};
	
    
	private void gotoUseBindCodeActivity() {
		Intent intent = new Intent(BindHelpActivity.this, BindActivity.class);
		intent.putExtra("status", status);
		intent.putExtra("flag", flag);
        startActivity(intent);
    }
}
