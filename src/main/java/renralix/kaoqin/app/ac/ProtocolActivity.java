/*
 * Shows the user agreement from the string resource str_protocal as HTML in a WebView, with a back
 * button that closes the activity. The views are wired once from onCreate after the layout is set.
 */
package renralix.kaoqin.app.ac;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

/**
 * 用户协议, 协议内容是字符串 str_protocal, 用WebView显示
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		findViewFromXml();
	}

	private void findViewFromXml() {
		ImageButton mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView mWebView = (WebView) findViewById(R.id.wv_wangcai_protocal);
		// The resource string itself becomes the page and is read as UTF-8 HTML, so no URL is
		// loaded.
		mWebView.loadDataWithBaseURL(null, getString(R.string.str_protocal), "text/html", "utf-8", null);
	}

}
