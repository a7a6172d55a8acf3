/*
 * Handles broadcasts whose int extra action selects the case: 10001 carries a JSON payload and
 * 10002 a client id. A payload is parsed into PushDataInfo. Its logic id decides which local data
 * to clear, which observers to notify, which screens to open and which broadcasts to send. Several
 * ids also post a status-bar notification that plays the notification sound. A client id is
 * stored, and triggers a sync request when it changed while the account is bound. It is passed to
 * NetWorkUtils.updateClientId when account credentials are present.
 */
package renralix.kaoqin.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import renralix.kaoqin.app.ac.ApplyToPassActivity;
import renralix.kaoqin.app.ac.AppyRecordActivity;
import renralix.kaoqin.app.ac.BindActivity;
import renralix.kaoqin.app.ac.LoadingActivity;
import renralix.kaoqin.app.ac.MyApplication;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.constats.AppConstants;
import renralix.kaoqin.app.constats.InfoConstants;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.dao.ModelUpdate;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import renralix.kaoqin.app.model.net.PushDataInfo;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetWorkUtils;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			Log.e("PushReceiver-payload", "Got Payload:" + payload);
			if (null != payload && payload.length > 0) {
				// Decodes the bytes with the platform default charset.
				String data = new String(payload);
				if (!TextUtils.isEmpty(data)) {
					PushDataInfo info = new PushDataInfo();
					info.setJson(data);
					int id = info.getLogicId();
					if (id == 3 || id == 7) {
						// 删除人员信息数据
						ModelUpdate.delete(new UserInfo(), null, null);
						ModelUpdate.delete(new DeptInfo(), null, null);
					}

					// Runs before and independently of the id branches, so ids 3 or 7 with isSync
					// 1 first clear people data and then request a fresh sync.
					if (info.getIsSync() == 1) {
						requestSyncData(MyApplication.getContext());
					}

					if (id == 4) {// 审批通过

						ObserverManager.getInstance().callObserver("bind_result", 4);
						createNotification(id, info.getDesc());
					} else if (id == 5) {// 审批拒绝

						createNotification(id, info.getDesc());
						Intent it = new Intent(MyApplication.getContext(),
								BindActivity.class);
						// FLAG_ACTIVITY_NEW_TASK is required to start an activity from the
						// application context; BindActivity receives flag 4.
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("flag", 4);
						MyApplication.getContext().startActivity(it);
						MyApplication.closeAll();
					} else if (id == 6) {// 停职
						createNotification(id, info.getDesc());
						// Marks the binding as removed and persists it before clearing user data,
						// then notifies bind_result observers with no extra argument.
						BindResultInfo mBindInfo = BindResultInfo
								.getInstance(MyApplication.getContext());
						mBindInfo.setStatus(BindResultInfo.BINDSTATUS_DISBIND);
						mBindInfo.saveInfoToXml(MyApplication.getContext());
						MyUtils.cleanUserData();
						ObserverManager.getInstance().callObserver(
								"bind_result");
					} else if (id == 9 || id == 10) {
						createNotification(id, info.getDesc());
					} else if (id == 12) {
						createNotification(id, info.getDesc());
						// Besides the notification, forwards the payload's data string in a
						// broadcast.
						Intent intents = new Intent();
						intents.setAction("renralix.kaoqin.receiver.ApplyForMe");
						intents.putExtra("data", info.getData());
						context.sendBroadcast(intents);
					}else if(id == 13){
						// Id 13 posts no notification; it only broadcasts with extra id 1.
						Intent intentId = new Intent();
						intentId.setAction("renralix.kaoqin.receiver.ApplySendToMe");
						intentId.putExtra("id", 1);
						context.sendBroadcast(intentId);
						
					}
				}
			}
			break;
		case 10002:
			String cid = bundle.getString("clientid");
			Context mContext = MyApplication.getContext();
			if (!TextUtils.isEmpty(cid)) {
				// 保存cid到本地
				SettingInfo mSettings = SettingInfo.getInstance(mContext);
				String localId = mSettings.getNotification();
				// isUpdated is true only when a non-empty stored id equals cid; a first-time or
				// changed id is saved, and a bound account then requests a sync.
				boolean isUpdated = (!TextUtils.isEmpty(localId) && localId
						.equals(cid)) ? true : false;
				if (!isUpdated) {
					mSettings.setNotification(cid);
					mSettings.saveInfoToXml(mContext);
					BindResultInfo mBindInfo = BindResultInfo
							.getInstance(MyApplication.getContext());
					if (mBindInfo.getStatus() == BindResultInfo.BINDSTATUS_BIND) {
						requestSyncData(mContext);
					}
				}

				// Runs for every non-empty cid, changed or not, whenever a positive id and a
				// stored password exist; no listener is passed.
				if (mSettings.getWangcaiId() > 0
						&& !TextUtils.isEmpty(mSettings.getPassWord())) {
					NetWorkUtils.getInstance().updateClientId(
							mSettings.getWangcaiId(), cid, null);
				}
			}
			break;
		}
	}

	private void requestSyncData(Context mContext) {// 请求同步数据
		Intent intent = new Intent(
				AppConstants.ACTION_REQUEST_SYNCDATA);
		mContext.sendBroadcast(intent);

	}

	private void createNotification(int logicId, String msg) {
		// An empty message skips both the notification and the sound.
		if (!TextUtils.isEmpty(msg)) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) MyApplication
					.getContext().getSystemService(ns);
			int icon = -1;
			if (InfoConstants.APP_TYPE == 0) {
				icon = R.drawable.ic_launcher;
			} else {
				icon = R.drawable.ic_new_luncher;
			}
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, msg, when);

			Intent appIntent = new Intent();
			// A distinct data URI per call makes each Intent differ under Intent.filterEquals, so
			// with request code 0 and FLAG_UPDATE_CURRENT a new PendingIntent does not overwrite
			// the extras of earlier notifications.
			appIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
			if (logicId == 9 || logicId == 10) {
				// Id 9 opens the record screen with type 0 and id 10 with type 2; id 12 opens
				// ApplyToPassActivity with type 1, and every other id opens LoadingActivity.
				appIntent.putExtra("type", logicId == 9 ? 0 : 2);
				appIntent.setClass(MyApplication.getContext(),
						AppyRecordActivity.class);
			} else if (logicId == 12) {
				appIntent.putExtra("type", 1);
				appIntent.setClass(MyApplication.getContext(),
						ApplyToPassActivity.class);
			} else {
				appIntent.setClass(MyApplication.getContext(),
						LoadingActivity.class);
			}
			appIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent contentIntent = PendingIntent.getActivity(
					MyApplication.getContext(), // 上下文
					0, // 请求码
					appIntent, // 意图
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			String contentString;
			if (InfoConstants.APP_TYPE == 0) {
				contentString = MyApplication.getContext().getString(
						R.string.app_name);
			} else {
				contentString = MyApplication.getContext().getString(
						R.string.app_name_common);
			}
			// 给通知赋值
			notification.setLatestEventInfo(MyApplication.getContext(), // 上下文
					contentString, // 内容标题
					msg, // 内容详细
					contentIntent); // 将要跳转的Intent

			// The notification id is the post time in whole seconds, so two notifications within
			// one second share an id and the later replaces the earlier; 12345200 ms and 12345900
			// ms both give 12345.
			int id = (int) (when / 1000);
			// 发送通知
			mNotificationManager.notify(id, notification);

			playSound();
		}
	}

	/**
	 * Kept between calls so the previous player can be released before a new one is created.
	 */
	private MediaPlayer mMediaPlayer;

	private void playSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The notification is already posted by this point, so any failure here is only logged.
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(MyApplication.getContext(), alert);
			final AudioManager audioManager = (AudioManager) MyApplication
					.getContext().getSystemService(Context.AUDIO_SERVICE);
			// Plays once on the alarm stream, and only when that stream's volume is nonzero;
			// otherwise the player is released without playing.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mMediaPlayer.start();
			} else {
				mMediaPlayer.release();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
