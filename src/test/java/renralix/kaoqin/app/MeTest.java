/*
 * Robolectric tests of the me tab and the screens it leads to: profile editing, feedback, notices,
 * the upgrade download, the version check, card sharing, log-out, cache clearing, avatar clipping
 * and the list chooser. meRow() logs in through MainScreenTest.logIn, opens the me tab and
 * launches the screen that a row starts, and settingRow() does the same for a settings row picked
 * by child index. Each test gets a fresh StubServer from setUp and checks both the screen and the
 * server's stored data. Some screens are built directly with Robolectric so they can be tested
 * alone, without a login.
 */
package renralix.kaoqin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renralix.kaoqin.app.ac.ClipActivity;
import renralix.kaoqin.app.ac.FeedBackActivity;
import renralix.kaoqin.app.ac.InfoActivity;
import renralix.kaoqin.app.ac.LoginActivity;
import renralix.kaoqin.app.ac.MainActivity;
import renralix.kaoqin.app.ac.MenuDialogActivity;
import renralix.kaoqin.app.ac.ModifyNickActivity;
import renralix.kaoqin.app.ac.ProtocolActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.info.PersonInfo;
import renralix.kaoqin.app.ac.SettingActivity;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in as 李娜 and opens a row of the "me" tab; gives the screen it starts. */
	private static <T extends Activity> T meRow(int row) throws Exception {
		MainActivity main = MainScreenTest.logIn("13800000002");
		main.findViewById(R.id.tv_me).performClick();
		main.findViewById(row).performClick();
		return AppRun.launch(AppRun.nextStarted());
	}

	/** Opens a row of the settings screen (0 password ... 5 clear cache); gives the screen it starts. */
	private static <T extends Activity> T settingRow(SettingActivity setting, int index) throws Exception {
		((ViewGroup) setting.findViewById(R.id.layout_add)).getChildAt(index).performClick();
		return AppRun.launch(AppRun.nextStarted());
	}

	/**
	 * Rows are the children of layout_add, which the info, settings and version screens all use
	 * for their rows.
	 */
	private static View row(Activity activity, int index) {
		return ((ViewGroup) activity.findViewById(R.id.layout_add)).getChildAt(index);
	}

	/**
	 * Reads the tv_info text of such a row.
	 */
	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.tv_info)).getText().toString();
	}

	@Test
	public void theProfileShowsTheServersCopyAndTheNicknameAndGenderAreChanged() throws Exception {
		final InfoActivity info = meRow(R.id.ll_personInfo);
		AppRun.until("the profile", new AppRun.Check() {
			public boolean holds() {
				// Row 1 holds the name and row 3 the gender; the wait lasts until the server's
				// copy is shown.
				return text(row(info, 1)).equals("姓名：李娜");
			}
		});
		assertEquals("性别：女", text(row(info, 3)));
		row(info, 1).performClick();
		Intent nick = AppRun.nextStarted();
		assertEquals(ModifyNickActivity.class.getName(), nick.getComponent().getClassName());
		// The nickname screen starts from the current name.
		assertEquals("李娜", nick.getStringExtra("nickName"));
		final ModifyNickActivity modify = AppRun.launch(nick);
		((EditText) modify.findViewById(R.id.edit_nick)).setText("李娜娜");
		modify.findViewById(R.id.btn_save).performClick();
		// Saving closes the screen, after which both the server account and the local PersonInfo
		// must hold the new name.
		AppRun.until("the new nickname saved", new AppRun.Check() {
			public boolean holds() {
				return modify.isFinishing();
			}
		});
		assertEquals("李娜娜", server.account(10002).getString("name"));
		assertEquals("李娜娜", new PersonInfo(AppRun.app(), 10002).getName());

		row(info, 3).performClick();
		// The gender chooser is a PopupWindow, and btn_man is stored on the server as gender 0.
		PopupWindow sex = shadowOf(AppRun.app()).getLatestPopupWindow();
		sex.getContentView().findViewById(R.id.btn_man).performClick();
		AppRun.until("the new gender", new AppRun.Check() {
			public boolean holds() {
				return text(row(info, 3)).equals("性别：男");
			}
		});
		assertEquals(0, server.account(10002).getInt("gender"));
		// After the nickname and gender changes the account's version reads 3.
		assertEquals(3, server.account(10002).getInt("version"));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		final FeedBackActivity feedback = settingRow(MeTest.<SettingActivity>meRow(R.id.ll_set), 3);
		((EditText) feedback.findViewById(R.id.edit_feedback)).setText("希望能在打卡页看到本月的迟到次数");
		feedback.findViewById(R.id.btn_enter).performClick();
		AppRun.until("the screen to close", new AppRun.Check() {
			public boolean holds() {
				return feedback.isFinishing();
			}
		});
		// The server keeps each feedback in feedbacks, and exactly one entry with the typed text
		// must be there.
		JSONArray sent = server.data.getJSONArray("feedbacks");
		assertEquals(1, sent.length());
		assertEquals("希望能在打卡页看到本月的迟到次数", sent.getJSONObject(0).getString("content"));
	}

	@Test
	public void emptyEmojiOrOverlongFeedbackIsNotSent() throws Exception {
		// Built alone, so every refusal below comes from the screen's own checks before any
		// request.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText edit = (EditText) feedback.findViewById(R.id.edit_feedback);
		feedback.findViewById(R.id.btn_enter).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		// A surrogate pair, that is an emoji, is refused; the idle round lets this check's toast
		// show.
		edit.setText("很好用\uD83D\uDE00");
		feedback.findViewById(R.id.btn_enter).performClick();
		AppRun.idle();
		assertEquals("亲,意见反馈里不能包含表情~", ShadowToast.getTextOfLatestToast());
		// 201 copies of one character, one over the 200 limit the toast names.
		edit.setText(new String(new char[201]).replace('\0', '好'));
		feedback.findViewById(R.id.btn_enter).performClick();
		assertEquals("反馈内容不能超过200个字符", ShadowToast.getTextOfLatestToast());
		// None of the three cases shows a dialog or stores feedback on the server.
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(0, server.data.getJSONArray("feedbacks").length());
	}

	@Test
	public void theSystemNoticeIsRead() throws Exception {
		// Row 4 opens the system notice, whose text must equal the server's first notice.
		final Activity notice = settingRow(MeTest.<SettingActivity>meRow(R.id.ll_set), 4);
		AppRun.until("the notice", new AppRun.Check() {
			public boolean holds() {
				return ((TextView) notice.findViewById(R.id.text_msg)).getText().length() > 0;
			}
		});
		assertEquals(server.data.getJSONArray("notices").getJSONObject(0).getString("msg"),
				((TextView) notice.findViewById(R.id.text_msg)).getText().toString());
	}

	@Test
	public void aNewerVersionOnTheServerIsDownloadedAndInstalled() throws Exception {
		// verCode 2 with a description makes the sync after login offer an upgrade showing that
		// text.
		server.data.getJSONObject("version").put("verCode", 2).put("desc", "新增外勤打卡");
		MainScreenTest.logIn("13800000002");
		AppRun.until("the upgrade dialog", new AppRun.Check() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) upgrade.findViewById(R.id.dialog_down_text_msg_cnt)).getText().toString().contains("新增外勤打卡"));
		upgrade.findViewById(R.id.dialog_down_btn_msg_ok).performClick();
		// Confirming downloads the package and starts an install intent; the downloaded file holds
		// exactly what the stub serves.
		Intent install = AppRun.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("kaoqin 2", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void theVersionScreenSaysTheAppIsTheNewestAndShowsTheProtocol() throws Exception {
		Activity version = settingRow(MeTest.<SettingActivity>meRow(R.id.ll_set), 2);
		// Row 0 of the version screen asks the server, which reports no newer version.
		row(version, 0).performClick();
		AppRun.until("the answer", new AppRun.Check() {
			public boolean holds() {
				return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		version.findViewById(R.id.tv_protocol).performClick();
		assertEquals(ProtocolActivity.class.getName(), AppRun.launch(AppRun.nextStarted()).getClass().getName());
	}

	@Test
	public void myCardIsShownAndSharedThroughTheUploadedImage() throws Exception {
		final Activity card = meRow(R.id.ll_jobInfo);
		AppRun.until("the card", new AppRun.Check() {
			public boolean holds() {
				return ((TextView) card.findViewById(R.id.tv_icon_name)).getText().toString().equals("李娜");
			}
		});
		assertEquals("示例科技有限公司", ((TextView) card.findViewById(R.id.tv_company)).getText().toString());
		assertEquals("研发部", ((TextView) card.findViewById(R.id.tv_people)).getText().toString());
		card.findViewById(R.id.tv_share).performClick();
		Intent chooser = AppRun.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		String url = text.substring(text.indexOf("http://"));
		String name = url.substring(url.indexOf("/file/") + "/file/".length());
		byte[] image = server.file(name);
		assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
	}

	@Test
	public void logOutFromTheSettings() throws Exception {
		SettingActivity setting = meRow(R.id.ll_set);
		// Logging out starts the login screen and leaves the saved password as an empty string.
		setting.findViewById(R.id.btn_exitLogin).performClick();
		assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		assertEquals("", SettingInfo.getInstance(AppRun.app()).getPassWord());
	}

	@Test
	public void clearingTheCacheEmptiesTheLocalDataAndAsksForTheLogIn() throws Exception {
		SettingActivity setting = meRow(R.id.ll_set);
		// Row 5 clears the cache: the UserInfo table is empty at once, and the login screen is
		// started.
		row(setting, 5).performClick();
		assertEquals(0, ModelQuery.findList(new UserInfo(), null, null).getCount());
		assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	@Test
	public void theAvatarIsClippedFromThePictureGiven() throws Exception {
		// A 400x300 PNG is written to the cache directory as the picture to clip.
		File picture = new File(AppRun.app().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final ClipActivity clip = Robolectric.buildActivity(ClipActivity.class,
				new Intent(AppRun.app(), ClipActivity.class).putExtra("path", picture.getPath())).setup().get();
		// Confirming finishes with RESULT_OK and the path of the clipped file.
		clip.findViewById(R.id.clip_sure).performClick();
		AppRun.until("the clip", new AppRun.Check() {
			public boolean holds() {
				return clip.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		Bitmap clipped = BitmapFactory.decodeFile(shadowOf(clip).getResultIntent().getStringExtra("path"));
		// The clip is square even though the source is 4:3.
		assertEquals(clipped.getWidth(), clipped.getHeight());
	}

	@Test
	public void theListChooserReturnsThePickedRow() throws Exception {
		ArrayList<CharSequence> menu = new ArrayList<CharSequence>();
		menu.add("全部");
		menu.add("年假");
		// Two entries are passed as the menu, and 520 as the result code to finish with.
		Intent intent = new Intent(AppRun.app(), MenuDialogActivity.class).putCharSequenceArrayListExtra("menu", menu)
				.putExtra("code", 520);
		MenuDialogActivity chooser = Robolectric.buildActivity(MenuDialogActivity.class, intent).setup().get();
		android.widget.ListView list = (android.widget.ListView) chooser.findViewById(R.id.list_menu);
		// Clicking the button inside row 1's view returns pos 1 under code 520.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_menu).performClick();
		assertEquals(520, shadowOf(chooser).getResultCode());
		assertEquals(1, shadowOf(chooser).getResultIntent().getIntExtra("pos", -1));
	}
}
