package renralix.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for ShareSDK's one-key share panel (onekeyshare OnekeyShare), with only the members
 * CardActivity calls. It keeps the share content and hands it to the system share chooser
 * (ACTION_SEND), which lets the user pick the app that shares it. setViewToSharePath is this
 * app's own addition: it renders a view to a PNG file that is shared as the image.
 */
public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String comment;
	private String site;
	private String imagePath;
	private boolean disableSSO = false;

	public OnekeyShare() {
	}

	/**
	 * 授权时不用客户端SSO; 系统分享面板不做授权, 只记下这个设置
	 */
	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * 把View画成PNG图片存到缓存目录, 作为分享的图片, 返回文件路径
	 */
	public String setViewToSharePath(Context context, View view) {
		// The view must already be laid out, because a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		File dir = new File(context.getExternalCacheDir(), "share");
		dir.mkdirs();
		// Each call writes a new file named after the current time.
		File file = new File(dir, System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If writing fails the error is only printed, and the path is still stored and returned.
		bitmap.recycle();
		imagePath = file.getPath();
		return imagePath;
	}

	/**
	 * 打开系统分享面板: 标题作主题, 文字后接标题链接, 有图片时附上图片
	 */
	public void show(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		String shareText = text;
		if (titleUrl != null) {
			// The link goes on a new line after the text, or stands alone when there is no text.
			shareText = text != null ? text + "\n" + titleUrl : titleUrl;
		}
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		if (imagePath != null) {
			// With an image attached, the text is still sent as EXTRA_TEXT.
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		// site is used as the chooser's title.
		context.startActivity(Intent.createChooser(intent, site));
	}

}
