/*
 * Shows the web version of the attendance screens. A back button closes the activity, and a
 * WebView with JavaScript turned on loads NetConstants.BASE_URL. All wiring runs once from
 * onCreate after setContentView, because the views are looked up in that layout.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import renralix.kaoqin.app.constats.NetConstants;

/**
 * 考勤网页版, 在WebView里打开网关给出的接口地址
 */
public class KaoqinH5Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaoqinh5);
		findViewFromXml();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void findViewFromXml() {
		ImageButton mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView mWebView = (WebView) findViewById(R.id.wv_kaoqin_html5);
		// Scripts are switched on before loadUrl so the first page can already run them.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(NetConstants.BASE_URL);
	}

}
