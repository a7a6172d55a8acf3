/*
 * Lets the user crop the image file named by the "path" extra and returns the cropped copy.
 * onCreate loads the image into ClipImageLayout. The confirm button clips it on a background
 * thread, saves it as a PNG and finishes with the new file's path, while cancel finishes without a
 * result.
 */
package renralix.kaoqin.app.ac;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

import renralix.kaoqin.app.photo.clip.ClipImageLayout;
import renralix.kaoqin.app.utils.ImageTools;

public class ClipActivity extends Activity {

	/**
	 * 裁剪图片的控件
	 */
	private ClipImageLayout mClipImageLayout;
	private ProgressDialog loadingDialog;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Finishing without setResult gives the caller RESULT_CANCELED.
			case R.id.clip_cancle:
				ClipActivity.this.finish();
				break;
			case R.id.clip_sure:
				loadingDialog.show();
				new Thread(new Runnable() {
					public void run() {
						// 返回裁剪之后的图片
						Bitmap bitmap = mClipImageLayout.clip();
						// Each crop gets a new file named by the current time in milliseconds, so
						// earlier crops in the folder are left in place.
						String path = Environment.getExternalStorageDirectory()
								+ "/wangcaiPhoto/photo/"
								+ System.currentTimeMillis() + ".png";
						ImageTools.savePhotoToSDCard(bitmap, path);
						loadingDialog.dismiss();
						Intent intent = new Intent();
						// The caller reads the saved file from the "path" extra.
						intent.putExtra("path", path);
						setResult(RESULT_OK, intent);
						finish();
					}
				}).start();
				break;
			default:
				break;
			}
		}

	};
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip);
		// 隐藏顶部状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("正在上传中,请稍后...");
		path = getIntent().getStringExtra("path");
		// A missing file only triggers a toast; loading goes on, and if convertToBitmap then
		// returns null, the same toast appears again.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
		}
		Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);
		if (bitmap == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
		}
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		mClipImageLayout.setBitmap(bitmap);
		Button mClipSure = (Button) findViewById(R.id.clip_sure);
		Button mClipCancle = (Button) findViewById(R.id.clip_cancle);
		mClipCancle.setOnClickListener(mOnClickListener);
		mClipSure.setOnClickListener(mOnClickListener);
	}
}
