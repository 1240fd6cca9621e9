/*
 * Background service that polls a server on a timer and turns each reply's message into a system
 * notification. onCreate reads the poll interval from settings and schedules a PollingTask, and
 * onStartCommand schedules one only when no timer is marked running. onDestroy cancels the timer
 * and clears that flag. Each tick sends the stored uid, token and device id, saves the token from
 * the reply back to settings, and passes the reply's msg to sendNotification.
 */
package com.as.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.as.app.R;
import com.as.app.activity.MainActivity;
import com.as.app.config.BaseBean;
import com.as.app.config.SettingsConfig;
import com.as.app.http.ConnectException;
import com.as.app.http.HttpClientUtil;
import com.as.app.http.ResponseCallback;
import com.as.app.util.LogUtil;
import com.as.app.util.SystemUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知Service,轮询获取消息
 * 
 * 
 */
public class MessageService extends Service {
	public static final String TAG = "_webapp";
	/**
	 * Poll period in milliseconds. It is static, so a value set from settings in onCreate stays
	 * for later instances of the service.
	 */
	public static long RETRY_TIME = 60 * 1000;
	/**
	 * The first poll waits 20 seconds after the timer is scheduled.
	 */
	private long START_TIME = 20 * 1000;
	private Timer pollingTimer;
	/**
	 * Keeps onStartCommand from scheduling a second task while one is already running.
	 */
	private boolean timerRunning = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 取时间设置
		int time = SettingsConfig.getInt(this, "pull_time");
		if (time > 0) {
			// The setting is in seconds, so a pull_time of 30 gives a period of 30000 ms. A value
			// of zero or less keeps the current period.
			RETRY_TIME = time * 1000;
			LogUtil.i(TAG, "onCreate " + RETRY_TIME);
		}
		pollingTimer = new Timer();
		// With a fixed rate, a run that starts late is followed by quicker runs to catch up, not
		// by a shifted schedule.
		pollingTimer.scheduleAtFixedRate(new PollingTask(), START_TIME, RETRY_TIME);
		timerRunning = true;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i(TAG, "onStartCommand");
		// 定时器未运行时重新启动轮询
		if (!timerRunning) {
			if (pollingTimer == null) {
				pollingTimer = new Timer();
			}
			pollingTimer.scheduleAtFixedRate(new PollingTask(), START_TIME, RETRY_TIME);
			timerRunning = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
		// 停止轮询定时器
		if (pollingTimer != null) {
			// Cancelling the timer ends its thread, so no further polls run after the service is
			// destroyed.
			pollingTimer.cancel();
		}
		timerRunning = false;
	}

	/* 接下来是Pull技术－－轮询服务器... */

	private class PollingTask extends TimerTask {

		@Override
		public void run() {
			// The base URL and the credentials are read again on every tick, so a changed setting
			// takes effect on the next poll.
			String baseUrl = SettingsConfig.getString(MessageService.this, "pull_base_url");

			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", SettingsConfig.getString(MessageService.this, "uid"));
				params.put("status", "1");
				params.put("token", SettingsConfig.getString(MessageService.this, "token"));
				params.put("uuid", SystemUtils.getDeviceIMEI(MessageService.this));
				ResponseCallback response = HttpClientUtil.getInstence().get(baseUrl, params);
				// Only an HTTP 200 reply is parsed. A null response or any other status skips this
				// poll without a notification.
				if (response != null && response.stateCode.intValue() == HttpStatus.SC_OK) {
					String responseBody = response.responseBody;
					LogUtil.i(TAG, "responseBody received");
					try {
						JSONObject jsonObject = new JSONObject(responseBody);
						BaseBean bean = new BaseBean(jsonObject);
						// 把token更新至配置文件
						SettingsConfig.putString(MessageService.this, "token", bean.getStr("token"));
						String msg = bean.getStr("msg");
						sendNotification(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				// 单次轮询失败（如无权读取设备号）不能终止定时器线程，下次照常轮询
				e.printStackTrace();
			}
		}
	}

	private void sendNotification(String msg) {
		// An empty or null message produces no notification.
		if (!TextUtils.isEmpty(msg)) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setContentTitle(getString(R.string.app_name))
					.setContentText(msg).setTicker(msg)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_launcher));
			mBuilder.mNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_LIGHTS;
			// 点击跳转
			Intent resultIntent = new Intent(this, MainActivity.class);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses the same
			// PendingIntent, which updates the existing one instead of creating another.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			// 获取通知管理器
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// 发出通知
			mNotificationManager.notify(100, mBuilder.build());
		}
	}
}
