/*
 * Shows either the signed-in user's card or the company card, chosen by the "activityType" extra,
 * and lets the user share it as an image. onCreate binds the views, then refreshView fills them:
 * the company card comes straight from CommonMethod.getCompanyInfo, and the personal card comes
 * from a background thread that looks up the user and posts SUCCESS to handler. Sharing runs
 * showShare, which builds an OnekeyShare, renders the card layout to a file and hands the file to
 * setImageUrl. That thread uploads the file and posts message 2, and handler then finishes setting
 * up the shared oks and text and opens the share panel.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import org.json.JSONObject;

import renralix.kaoqin.app.constats.InfoConstants;
import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.CompanyInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CommonUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.views.CircleImageView;
import renralix.sharesdk.onekeyshare.OnekeyShare;

/**
 * 
 * @ClassName: CardActivity<br>
 * @Description: 名片界面<br>
 * 
 */
@SuppressLint("NewApi")
public class CardActivity extends BaseActivity {

	private TextView mTitleTextView = null;
	/**
	 * 公司标题
	 */
	private TextView tv_company;
	/**
	 * 头像
	 */
	private CircleImageView iv_head;
	/**
	 * 姓名
	 */
	private TextView tv_name;
	/**
	 * 性别
	 */
	private ImageView iv_sex;
	/**
	 * 联系电话图标
	 */
	private ImageView iv_phone_number;
	/**
	 * 联系电话
	 */
	private TextView tv_phone_number;
	/**
	 * 部门图标
	 */
	private ImageView iv_people;
	/**
	 * 部门
	 */
	private TextView tv_people;
	/**
	 * 职务图标
	 */
	private ImageView iv_job;
	/**
	 * 职务
	 */
	private TextView tv_job;
	/**
	 * 邮箱图标
	 */
	private ImageView iv_email;
	/**
	 * 邮箱
	 */
	private TextView tv_email;
	/**
	 * 地址图标
	 */
	private ImageView iv_address;
	/**
	 * 地址
	 */
	private TextView tv_address;
	// 传递过来的Activity type
	private int type = TYPE_CARD_MY;
	/**
	 * Values of the "activityType" extra. refreshView routes 1 to the personal card and 2 to the
	 * company card. Value 2 also equals SHARE, so showShare picks the company title for it.
	 */
	public static final int TYPE_CARD_MY = 1; // 我的名片
	public static final int TYPE_CARD_COMPANY = 2; // 企业名片
	/**
	 * Company read by loadJobInfo and used later by handler for the company name and address rows.
	 * If it is null, the personal card stays in its loading state.
	 */
	private CompanyInfo cInfo;
	/**
	 * 分享控件
	 */
	private OnekeyShare oks;
	/**
	 * Share text set by showShare and read by handler when the upload reply arrives. It must be
	 * set before setImageUrl starts its thread, which showShare does.
	 */
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		Intent intent = getIntent();
		if (intent != null) {
			// Any value other than 1 or 2 leaves the screen unfilled, since refreshView's default
			// branch does nothing.
			type = intent.getIntExtra("activityType", TYPE_CARD_MY);
		}
		findViewFromXml();
		refreshView();
	}

	@Override
	protected void onDestroy() {
		// Clears the backgrounds that both fill paths set on these four image views before the
		// activity is torn down.
		iv_sex.setBackgroundResource(0);
		iv_people.setBackgroundResource(0);
		iv_job.setBackgroundResource(0);
		iv_email.setBackgroundResource(0);
		super.onDestroy();
	}

	/**
	 * 通过R.java获取控件的id
	 */
	private void findViewFromXml() {
		ImageButton button = (ImageButton) findViewById(R.id.btn_back);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView shareText = (ImageView) findViewById(R.id.tv_share);
		shareText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that CommonUtils.isFastDoubleClick reports as too quick start no further
				// share.
				if (!CommonUtils.isFastDoubleClick()) {
					// The card type also decides the share title and text.
					showShare(type);
				}
			}
		});
		mTitleTextView = (TextView) findViewById(R.id.tv_title);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_name = (TextView) findViewById(R.id.tv_icon_name);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		iv_head = (CircleImageView) findViewById(R.id.iv_head);
		iv_phone_number = (ImageView) findViewById(R.id.iv_phone_number);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		iv_people = (ImageView) findViewById(R.id.iv_people);
		tv_people = (TextView) findViewById(R.id.tv_people);
		iv_job = (ImageView) findViewById(R.id.iv_job);
		tv_job = (TextView) findViewById(R.id.tv_job);
		iv_email = (ImageView) findViewById(R.id.iv_email);
		tv_email = (TextView) findViewById(R.id.tv_email);
		iv_address = (ImageView) findViewById(R.id.iv_address);
		tv_address = (TextView) findViewById(R.id.tv_address);
	}

	private void refreshView() {
		switch (type) {
		case TYPE_CARD_MY:
			loadJobInfo();
			break;
		case TYPE_CARD_COMPANY:
			loadCompanyInfo();
			break;
		default:
			break;
		}
	}

	private void loadJobInfo() {
		final BindResultInfo mInfo = BindResultInfo.getInstance(this);
		cInfo = CommonMethod.getCompanyInfo(CardActivity.this);
		// The head and company line show a gray loading state until handler receives SUCCESS. If
		// there is no binding info, no lookup starts and this state remains.
		iv_head.setVisibility(View.INVISIBLE);
		tv_company.setText(getString(R.string.str_app_data_loading));
		tv_company.setTextColor(getResources().getColor(R.color.text_gray_1));
		if (mInfo != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs off the main thread. The result, possibly null, goes to handler as
					// msg.obj and is only drawn there, on the main thread.
					UserInfo mUserInfo = CommonMethod.getUserInfoById(mInfo
							.getUserId());
					Message msg = Message.obtain(handler, SUCCESS, mUserInfo);
					msg.sendToTarget();
				}
			}).start();
		}
	}

	private void loadCompanyInfo() {
		final CompanyInfo mInfo = CommonMethod.getCompanyInfo(this);
		if (mInfo != null) {
			// The company card reuses the personal rows with their own icons: the department row
			// shows the fax, the job row the email, and the email row the website.
			tv_company.setText("");
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText(mInfo.getName());
			iv_sex.setVisibility(View.GONE);
			iv_phone_number.setBackgroundResource(R.drawable.card_phone);
			// Every row follows one rule: a null or empty value shows InfoConstants.ISNULL in
			// calendar_gray, and anything else shows the value in dark_black. For example, a tel
			// of "" shows ISNULL in gray.
			tv_phone_number
					.setText((mInfo.getTel() != null && !mInfo.getTel().equals(
							"")) ? mInfo.getTel() : InfoConstants.ISNULL);
			tv_phone_number.setTextColor((mInfo.getTel() != null && !mInfo
					.getTel().equals("")) ? getResources().getColor(
					R.color.dark_black) : getResources().getColor(
					R.color.calendar_gray));
			iv_people.setBackgroundResource(R.drawable.chuanzhen);
			tv_people.setText((mInfo.getFax() != null && !mInfo.getFax()
					.equals("")) ? mInfo.getFax() : InfoConstants.ISNULL);
			tv_people.setTextColor((mInfo.getFax() != null && !mInfo.getFax()
					.equals("")) ? getResources().getColor(R.color.dark_black)
					: getResources().getColor(R.color.calendar_gray));
			iv_job.setBackgroundResource(R.drawable.card_email);
			tv_job.setText((mInfo.getEmail() != null && !mInfo.getEmail()
					.equals("")) ? mInfo.getEmail() : InfoConstants.ISNULL);
			tv_job.setTextColor((mInfo.getEmail() != null && !mInfo.getEmail()
					.equals("")) ? getResources().getColor(R.color.dark_black)
					: getResources().getColor(R.color.calendar_gray));
			iv_email.setBackgroundResource(R.drawable.company_address);
			tv_email.setText((mInfo.getWww() != null && !mInfo.getWww()
					.equals("")) ? mInfo.getWww() : InfoConstants.ISNULL);
			tv_email.setTextColor((mInfo.getWww() != null && !mInfo.getWww()
					.equals("")) ? getResources().getColor(R.color.dark_black)
					: getResources().getColor(R.color.calendar_gray));
			iv_address.setBackgroundResource(R.drawable.card_address);
			// Same rule with the test inverted: a null or empty address picks ISNULL and gray.
			tv_address.setText((mInfo.getAddress() == null || mInfo
					.getAddress().equals("")) ? InfoConstants.ISNULL : mInfo
					.getAddress());
			tv_address.setTextColor((mInfo.getAddress() == null || mInfo
					.getAddress().equals("")) ? getResources().getColor(
					R.color.calendar_gray) : getResources().getColor(
					R.color.dark_black));
		}
		// Set even when no company info was found, so on this path the title always reads as the
		// company card.
		mTitleTextView.setText(getString(R.string.view_companyCard));
	}

	private final int SUCCESS = 1; // 加载名片数据成功
	/**
	 * Created on the main thread while the activity is built, so both background threads deliver
	 * their results here and all view updates run on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SUCCESS) {
				UserInfo mUserInfo = (UserInfo) msg.obj;
				// Both lookups must have given a value; otherwise the views keep the loading
				// state, but the title below is still set.
				if (mUserInfo != null && cInfo != null) {
					iv_head.setVisibility(View.VISIBLE);
					tv_company.setText(cInfo.getName());
					tv_company.setTextColor(getResources().getColor(
							R.color.dark_black));
					tv_name.setText(mUserInfo.getName());
					// Gender 0 picks the boy icon; any other value picks the girl icon.
					iv_sex.setBackgroundResource((mUserInfo.getGender() == 0) ? R.drawable.boy
							: R.drawable.girl);
					iv_phone_number.setBackgroundResource(R.drawable.card_phone);
					tv_phone_number
							.setText((mUserInfo.getPhone() != null && !mUserInfo
									.getPhone().equals("")) ? mUserInfo
									.getPhone() : InfoConstants.ISNULL);
					tv_phone_number.setTextColor((mUserInfo.getPhone() != null && !mUserInfo
							.getPhone().equals("")) ? getResources().getColor(
							R.color.dark_black) : getResources().getColor(
							R.color.calendar_gray));
					iv_people.setBackgroundResource(R.drawable.card_people);
					tv_people
							.setText((mUserInfo.getDeptName() != null && !mUserInfo
									.getDeptName().equals("")) ? mUserInfo
									.getDeptName() : InfoConstants.ISNULL);
					tv_people.setTextColor((mUserInfo.getDeptName() != null && !mUserInfo
							.getDeptName().equals("")) ? getResources().getColor(
							R.color.dark_black) : getResources().getColor(
							R.color.calendar_gray));
					iv_job.setBackgroundResource(R.drawable.card_job);
					tv_job.setText((mUserInfo.getJob() != null && !mUserInfo
							.getJob().equals("")) ? mUserInfo.getJob()
							: InfoConstants.ISNULL);
					tv_job.setTextColor((mUserInfo.getJob() != null && !mUserInfo
							.getJob().equals("")) ? getResources().getColor(
							R.color.dark_black) : getResources().getColor(
							R.color.calendar_gray));
					iv_email.setBackgroundResource(R.drawable.card_email);
					tv_email.setText((mUserInfo.getEmail() != null && !mUserInfo
							.getEmail().equals("")) ? mUserInfo.getEmail()
							: InfoConstants.ISNULL);
					tv_email.setTextColor((mUserInfo.getEmail() != null && !mUserInfo
							.getEmail().equals("")) ? getResources().getColor(
							R.color.dark_black) : getResources().getColor(
							R.color.calendar_gray));
					iv_address.setBackgroundResource(R.drawable.card_address);
					// The address row comes from the company, not the user.
					tv_address
							.setText((cInfo.getAddress() != null && !cInfo
									.getAddress().equals("")) ? cInfo
									.getAddress() : InfoConstants.ISNULL);
					tv_address
							.setTextColor((cInfo.getAddress() != null && !cInfo
									.getAddress().equals("")) ? getResources()
									.getColor(R.color.dark_black)
									: getResources().getColor(
											R.color.calendar_gray));
				}
				mTitleTextView.setText(getString(R.string.view_myCard));
			} else if (msg.what == 2) {
				// Result of setImageUrl. An error answer may carry no "url"; a reply that cannot be
				// read shows the network failure message.
				try {
					String json = (String) msg.obj;
					// A null reply from uploadImage ends here with no message shown.
					if (json != null) {
						JSONObject object = new JSONObject(json);
						// A missing "code" makes getString throw and a non-numeric one makes
						// parseInt throw, so both count as an unreadable reply.
						String codes = object.getString("code");
						String url = object.optString("url");
						int code = Integer.parseInt(codes);
						// Code 0 means the upload succeeded: the returned url becomes the share
						// link, and the text saved by showShare becomes the body and comment.
						// Other codes become a toast through NetErrorCode.
						if (code == 0) {
							oks.setTitleUrl(url);
							oks.setText(text);
							oks.setComment(text);
							oks.setSite(getString(R.string.app_name));
							oks.show(CardActivity.this);
						} else {
							AlertUtil.showToast(CardActivity.this,
									NetErrorCode.getCodeMsg(code));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AlertUtil.showToast(CardActivity.this, getString(R.string.str_netFail));
				}
			}
		}
	};
	/**
	 * Equals TYPE_CARD_COMPANY and is also the what of upload replies in handler.
	 */
	private static final int SHARE = 2;

	private void showShare(int type) {
		try {
			String title = getString(R.string.view_myCard);
			text = getString(R.string.view_myCard);
			// Example: type 1 keeps the view_myCard title and text, while type 2 matches SHARE and
			// switches both to view_companyCard.
			switch (type) {
			case SHARE:
				title = getString(R.string.view_companyCard);
				text = getString(R.string.view_companyCard);
				break;

			default:
				break;
			}
			ShareSDK.initSDK(this);
			oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			oks.setTitle(title);
			// Renders the layout_add view to a file through OnekeyShare and returns its path,
			// which is uploaded next. The panel opens only once handler gets a code 0 reply.
			String path = oks.setViewToSharePath(this, findViewById(R.id.layout_add));
			setImageUrl(SettingInfo.getInstance(this).getWangcaiId(), path);
		} catch (Exception e) {
			// Any failure while preparing the share is only logged, so the tap then shows nothing.
			Log.e("share", e.getMessage());
		}
	}

	/**
	 * 上传名片图片,结果交给handler处理
	 * 
	 * @param wangCaiId
	 * @param path
	 */
	private void setImageUrl(final int wangCaiId, final String path) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Sends the type field, not the showShare argument, with the upload. The raw JSON
				// reply, or null, is posted with what 2 so handler parses it on the main thread.
				String json = NetWorkUtils.getInstance().uploadImage(wangCaiId,
						type, path);
				Message msg = Message.obtain(handler, 2, json);
				msg.sendToTarget();
			}
		}).start();
	}
}
