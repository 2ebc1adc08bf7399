/*
 * Static helpers shared by the app's screens and services: they show toasts, alert, confirm and
 * progress dialogs and a download notification, and read and write single named values in the
 * default SharedPreferences. They also read manifest meta-data, build a device-information string
 * and an MD5 device hash, and append debug text and stack traces to debug.log under the external
 * storage directory. One Toast and one ProgressDialog are kept in static fields, so repeated calls
 * reuse or dismiss the same instance, and dismissProgressDialog acts only after showProgressDialog
 * has run. Dialog buttons are wired to the small listener classes, which call back into
 * stopAppServices and logDebug.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ikij.yvc.kpqvop.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import valmefen.babystory.activity.DownloadService;
import valmefen.babystory.activity.PlayerService;

public class AppHelper {
	/**
	 * Created on the first showToast call and afterwards only given new text and duration, so
	 * consecutive messages reuse one toast instead of creating new ones.
	 */
	private static Toast toast;

	/**
	 * 应用在SD卡上的目录名称
	 */
	public static final String storageDir = Environment
			.getExternalStorageDirectory() + "/babystory/";
	
	/**
	 * Picture folder built by appending to storageDir.
	 */
	public static final String picDir = storageDir+"/pic/";
	
	/**
	 * When true, logDebug and logException also write to storageDir + debug.log. Output to stdout,
	 * stderr and Logcat happens regardless of this flag.
	 */
	public static boolean debugEnabled=true;	//debug开关
	/**
	 * Fixed id for showDownloadNotification, so each progress update replaces the previous
	 * notification instead of adding another. cancelNotification takes its id as a parameter
	 * instead.
	 */
	public static int notifyId=888889;
	/**
	 * Holds the most recent progress dialog. showProgressDialog overwrites it without dismissing
	 * the earlier one, and dismissProgressDialog acts on whichever is stored.
	 */
	private static ProgressDialog progressDialog=null;
	private static boolean progressShowing=false;
	/**
	 * 退出应用
	 * 
	 * @param activity
	 */
	public static void showExitDialog(Activity activity) {
		// The neutral OK button stops the player and download services, the positive button gets a
		// GoHomeClickListener for this activity, and cancel only closes the dialog.
		AppHelper.showGoHomeDialog(activity, activity
				.getString(R.string.alert_message_exit),
				new StopServicesClickListener(activity),
				new GoHomeClickListener(activity));
	}

	/**
	 * 保存休眠时间
	 * 
	 * @param context
	 * @param sleepMinute
	 */
	public static void setSleepMinute(Context context, int sleepMinute) {
		// commit writes synchronously and returns a success flag that is ignored here. Every
		// setter in this class uses the same pattern with its own key, which must match the key
		// its getter reads.
		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("SleepMinute", sleepMinute);
		editor.commit();
	}

	/**
	 * 在toast中展示提示内容
	 * 
	 * @param context
	 * @param resourceId
	 * @param duration
	 */
	public static void showToast(Context context, int resourceId, int duration) {
		// Resolves the resource to text and delegates, so it shares the cached toast and the
		// exception handling.
		AppHelper.showToast(context, context.getString(resourceId), duration);
	}

	/**
	 * 下载通知栏
	 * 
	 * @param context
	 * @param contentLength
	 * @param progress
	 * @param message
	 */
	public static void showDownloadNotification(Context context,int contentLength,int progress,String message,File file)
	{
		// 声明对象
        Notification notification = new Notification();          
        notification.tickerText = message;
        notification.icon = android.R.drawable.stat_sys_download;         
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
       	// Dividing by a Double forces floating-point division, so progress 512 of contentLength
       	// 2048 gives 25.0 rather than 0. A contentLength of 0 yields Infinity or NaN instead of
       	// throwing.
       	double percent=progress/Double.valueOf(contentLength)*100;
       	// Stays null while downloading, so tapping the notification does nothing until the
       	// finished branch sets it.
       	PendingIntent contentIntent=null;
       	RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
       	// The branch is chosen on the truncated percentage: 99.9 still counts as downloading, and
       	// only 100 or more shows the finished title.
       	if((int)percent<100)
       		contentView.setTextViewText(R.id.notificationTitle, context.getString(R.string.notify_download));
       	else
  		{
       		contentView.setTextViewText(R.id.notificationTitle, context.getString(R.string.notify_download_finish));
       		// On completion with a file, the same ACTION_VIEW intent for the APK MIME type becomes
       		// the notification's tap action and is also started at once. NEW_TASK is required
       		// because the context may not be an activity.
       		if (file != null) {    
       			Intent installIntent = new Intent(Intent.ACTION_VIEW);    
       			 installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   // 设置这个参数表示系统会为我们打开的这个应用程序新建一个任务，而不是在原有的任务中执行这个应用程序   
       			 installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");    
       			 contentIntent = PendingIntent.getActivity(context, 0, installIntent, 0);
       			 context.startActivity(installIntent);  
       		} 
  		}
       	// Shows the truncated integer, e.g. 25.7 displays as 25%.
       	contentView.setTextViewText(R.id.notificationPercent, (int)percent +"%");
		// Raw byte counts serve directly as maximum and position, so no scaling to 100 is needed.
		// false selects a determinate bar.
		contentView.setProgressBar(R.id.notificationProgress, contentLength,
				progress, false);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
       	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyId, notification);   
    }
	
	/**
	 * 显示等待进度对话框
	 * @param context
	 * @param messageResourceId
	 * @param asyncTask
	 */
	public static void showProgressDialog(Context context,int messageResourceId,AsyncTask asyncTask)
	{
		// Each call builds a fresh dialog and replaces the static field, so call
		// dismissProgressDialog before showing another, or the older one stays on screen.
		progressDialog=new ProgressDialog(context);
		progressDialog.setMessage(context.getString(messageResourceId));
		progressDialog.setIndeterminate(true);
		// Cancellable only when there is a task to cancel. With a null task, back cannot close the
		// dialog, and the attached TaskCancelListener ignores null anyway.
		progressDialog.setCancelable(asyncTask!=null);
		progressDialog.setOnCancelListener(new TaskCancelListener(asyncTask));
		progressDialog.show();
	}
	
	/**
	 * 在toast中展示提示内容
	 * 
	 * @param context
	 * @param message
	 * @param duration
	 */
	public static void showToast(Context context, CharSequence message,
			int duration) {
		// A RuntimeException from making or showing the toast, such as a call from a thread
		// without a Looper, is logged instead of propagated.
		try {
			// The context passed on the first call stays inside the cached toast for the life of
			// the process, and later contexts are not used.
			if (toast == null) {
				toast = Toast.makeText(context, message, duration);
			} else {
				toast.setText(message);
				toast.setDuration(duration);
			}
			toast.show();
		} catch (RuntimeException ex) {
			logException(ex);
		}
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param context
	 * @param message
	 */
	public static void showAlert(Context context, String message) {
		// The only button dismisses. setCancelable also lets back close the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.btn_ok),
				new DismissClickListener());
		builder.create().show();
	}

	/**
	 * 显示确认对话框
	 * 
	 * @param context
	 * @param message
	 */
	public static void showConfirmDialog(Context context, String message,
			DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelClickListener) {
		// The caller supplies both listeners. AlertDialog closes the dialog after either button,
		// whether or not a listener is set.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.btn_ok),
				confirmListener);
		builder.setNegativeButton(context.getString(R.string.btn_cancel),
				cancelClickListener);
		builder.create().show();
	}

	/**
	 * 设置离线浏览模式
	 * 
	 * @param context
	 * @param enableOffLine
	 */
	public static void setEnableOffLine(Context context, boolean enableOffLine) {
		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("EnableOffLine", enableOffLine);
		editor.commit();
	}

	/**
	 * 用于代码测试输出信息
	 * 
	 * @param info
	 */
	public static void logDebug(String info) {
		// Always goes to stdout and to Logcat under tag log. With debugEnabled, it also passes the
		// line "date TAB info CRLF" to FileUtils.writeText for debug.log.
		System.out.println(info);
		Log.d("log", info);
		if(debugEnabled)
			FileUtils.writeText(storageDir + "debug.log", new Date().toString()
				+ "\t" + info + "\r\n", true);
	}

	/**
	 * 输出异常堆栈信息到debug.log文件
	 * 
	 * @param ex
	 */
	public static void logException(Throwable ex) {
		// The trace always goes to stderr. With debugEnabled, the FileOutputStream opened in
		// append mode adds it to debug.log after earlier entries.
		ex.printStackTrace();
		if(debugEnabled)
		{
			PrintStream ps=null;
			try {
				ps=new PrintStream(new FileOutputStream(storageDir+"debug.log", true));
				ex.printStackTrace(ps);
			} catch (FileNotFoundException fileEx) {
				fileEx.printStackTrace();
			}
			finally
			{
				// Closing in finally releases the file even when printing fails part way.
				if(ps!=null)
					ps.close();
			}
		}
	}

	/**
	 * 检查SD卡是否存在并且能够读写
	 */
	public static boolean isStorageMounted() {
		// True only for MEDIA_MOUNTED, the writable state. Read-only media report
		// MEDIA_MOUNTED_READ_ONLY instead and get false.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& !Environment.MEDIA_MOUNTED_READ_ONLY
						.equals(Environment.getExternalStorageState());
	}

	/**
	 * 检查是否允许离线浏览
	 * 
	 * @param context
	 */
	public static boolean isOffLineEnabled(Context context) {
		// Defaults to false until setEnableOffLine has stored a value.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("EnableOffLine", false);
	}

	/**
	 * 创建设备信息Json字符串：格式为{model,sdk,RELEASE,BRAND,type,versionCode,
	 * deviceId,phoneNumber,networkOperator,simSerialNumber,
	 * simState,subscriberId}
	 * 
	 * @param context
	 *            上下文context
	 * @param type
	 *            类型
	 * @param versionCode
	 *            版本代码
	 */
	public static String buildDeviceInfoJson(Context context, int type,
			int versionCode) {
		// The TelephonyManager getters below need the phone-state permission and throw
		// SecurityException without it.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenates twelve values inside braces, each in double quotes and separated by commas,
		// in the order listed above. Nothing is escaped, and a null getter result is written as
		// the text null inside quotes.
		String deviceInfoJson = "{";
		deviceInfoJson = deviceInfoJson + "\"" + Build.MODEL + "\",";
		deviceInfoJson = deviceInfoJson + "\"" + Build.VERSION.SDK + "\",";
		deviceInfoJson = deviceInfoJson + "\"" + Build.VERSION.RELEASE + "\",";
		deviceInfoJson = deviceInfoJson + "\"" + Build.BRAND + "\",";
		deviceInfoJson = deviceInfoJson + "\"" + type + "\",";
		deviceInfoJson = deviceInfoJson + "\"" + versionCode + "\",";
		deviceInfoJson = deviceInfoJson + "\""
				+ telephonyManager.getDeviceId() + "\",";
		deviceInfoJson = deviceInfoJson + "\""
				+ telephonyManager.getLine1Number() + "\",";
		deviceInfoJson = deviceInfoJson + "\""
				+ telephonyManager.getNetworkOperator() + "\",";
		deviceInfoJson = deviceInfoJson + "\""
				+ telephonyManager.getSimSerialNumber() + "\",";
		deviceInfoJson = deviceInfoJson + "\"" + telephonyManager.getSimState()
				+ "\",";
		deviceInfoJson = deviceInfoJson + "\""
				+ telephonyManager.getSubscriberId() + "\"";
		deviceInfoJson = deviceInfoJson + "}";
		return deviceInfoJson;
	}

	/**
	 * Letters and digits pass through, including non-ASCII letters such as é, since isLowerCase
	 * and isUpperCase accept them. Other characters below 256 become % plus two lowercase hex
	 * digits, e.g. space gives %20. Characters from 256 up become %u plus unpadded hex, e.g.
	 * U+4E2D gives %u4e2d and U+0100 gives %u100.
	 */
	public static String urlEncode(String str)
	{
		StringBuffer strBuf = new StringBuffer();
		// Reserves six output characters per input character, the length of a %uXXXX sequence.
		strBuf.ensureCapacity(str.length() * 6);
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			if (Character.isDigit(c) || Character.isLowerCase(c)
					|| Character.isUpperCase(c))
				strBuf.append(c);
			else if (c < 256)
			{
				strBuf.append("%");
				// Pads to two digits, so a newline (10) becomes %0a rather than %a.
				if (c < 16)
					strBuf.append("0");
				strBuf.append(Integer.toString(c, 16));
			}
			else
			{
				strBuf.append("%u");
				strBuf.append(Integer.toString(c, 16));
			}
		}
		return strBuf.toString();
	}
	
	public static void dismissProgressDialog()
	{
		// Does nothing before any showProgressDialog. The field is not cleared, so later calls
		// dismiss the same dialog again. IllegalArgumentException, thrown when the dialog's window
		// is no longer attached, is logged instead of crashing.
		if(progressDialog!=null)
		{
			try{
			progressDialog.dismiss();
			}catch(IllegalArgumentException ex)
			{
				AppHelper.logException(ex);
			}
		}
	}
	
	public static void cancelNotification(Context context,int notifyId)
	{
		// Uses the id parameter, which hides the static notifyId, so any notification of this app
		// can be cancelled.
		NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifyId);
	}

	/**
	 * 保存菜单列表到应用程序的缓存
	 * @param context
	 * @param menuList
	 */
	public static void setMenuList(Context context, String menuList) {
		// Stored as one opaque string. getMenuList returns an empty string when nothing has been
		// saved.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("MenuList", menuList);
		editor.commit();		
	}

	/**
	 * 显示YesOrNo对话框
	 * @param context
	 * @param message
	 * @param yesClickListener
	 * @param noClickListener
	 */
	public static void showYesNoDialog(Context context, String message,android.content.DialogInterface.OnClickListener yesClickListener,android.content.DialogInterface.OnClickListener noClickListener) {
		// Same layout as showConfirmDialog, but with yes and no labels.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.btn_yes),
				yesClickListener);
		builder.setNegativeButton(context.getString(R.string.btn_no),
				noClickListener);
		builder.create().show();
	}

	/**
	 * 保存自动播放选项
	 * @param context
	 * @param autoPlayed
	 */
	public static void setAutoPlay(Context context, boolean autoPlayed) {
		// Read back by isAutoPlay, which defaults to false.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("AutoPlay", autoPlayed);
		editor.commit();
	}
	
	/**
	 * 取出自动播放选项
	 * @param context
	 */
	public static boolean isAutoPlay(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AutoPlay", false);
	}

	/**
	 * 保存广告列表到应用程序的缓存
	 * @param context
	 * @param adList
	 */
	public static void setAdList(Context context, String adList) {
		// Read back by getAdList, which defaults to an empty string.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("ADList", adList);
		editor.commit();		
	}

	/**
	 * 显示操作菜单Dialog
	 * @param context
	 * @param message
	 * @param okClickListener
	 * @param goHomeClickListener
	 */
	public static void showGoHomeDialog(Context context, String message,
			DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener goHomeClickListener) {
		// Three buttons: positive is go-home, neutral is OK, and negative is cancel with a no-op
		// listener, so it only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.btn_gohome),
				goHomeClickListener);
		builder.setNeutralButton(context.getString(R.string.btn_ok),
				okClickListener);
		builder.setNegativeButton(R.string.btn_cancel,
				new NoOpClickListener());
		builder.create().show();
	}

	/**
	 * 保存随机播放模式选项到SharedPreferences中
	 * @param context
	 * @param isRandPlayMode
	 */
	public static void setRandPlayMode(Context context, boolean isRandPlayMode) {
		// Read back by isRandPlayMode, which defaults to false.
		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("RandPlayMode", isRandPlayMode);
		editor.commit();
	}
	
	/**
	 * 取出随机播放模式选项
	 * @param context
	 */
	public static boolean isRandPlayMode(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("RandPlayMode", false);
	}

	/**
	 * 取出休眠时间
	 * @param context
	 */
	public static int getSleepMinute(Context context) {
		// Returns 15 until setSleepMinute has stored a value.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("SleepMinute", 15);
	}

	public static void setSmsText(Context context,String text)
	{
		// Read back by getSmsText, which defaults to an empty string.
		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("SmsText", text);
		editor.commit();
	}
	
	/**
	 * 停止服务
	 * @param context
	 */
	public static void stopAppServices(Context context)
	{
		// stopService returns false without error for a service that is not running, so both calls
		// are harmless after the services have stopped.
		context.stopService(new Intent(context,PlayerService.class));
		context.stopService(new Intent(context, DownloadService.class));
	}

	/**
	 * 设置关于我们内容
	 * @param context
	 * @param aboutUs
	 */
	public static void setAboutUs(Context context, String aboutUs) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("AboutUS", aboutUs);
		editor.commit();				
	}
	
	/**
	 * 取出菜单列表
	 * @param context
	 */
	public static String getMenuList(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString("MenuList", "");
	}

	/**
	 * 取出Manifest文件中设置的meta-data值
	 * @param context
	 * @param name
	 */
	public static String getMetaData(Context context, String name) {
		// Returns null for a null argument, an unknown package, a missing meta-data bundle, or a
		// key that is absent or not stored as a string, since Bundle.getString returns null in
		// those cases.
		String value = null;
		if (context == null || name == null) {
			return null;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				value = applicationInfo.metaData.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return value;
	}

	/**
	 * 取出广告列表
	 * @param context
	 */
	public static String getAdList(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("ADList", "");
	}

	/**
	 * 设置是否显示文章页图标
	 * @param context
	 * @param isShow
	 */
	public static void setShowNewsIco(Context context, String isShow) {
		// Stored as text, not as a boolean. getShowNewsIco returns an empty string when unset.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("ShowNewsIco", isShow);
		editor.commit();		
	}

	/**
	 * 取出是否显示文章页图标
	 * @param context
	 */
	public static String getShowNewsIco(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("ShowNewsIco", "");
	}

	/**
	 * 取出短信内容
	 * @param context
	 */
	public static String getSmsText(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("SmsText", "");
	}

	/**
	 * 设置是否需要更新标记值
	 * @param context
	 * @param updated
	 */
	public static void setUpdated(Context context, String updated) {
		// Stored as text. getUpdated returns the string false when nothing has been saved.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("Updated", updated);
		editor.commit();		
	}

	/**
	 * 取出关于我们内容
	 * @param context
	 */
	public static String getAboutUs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("AboutUS", "");
	}

	/**
	 * 保存用户参数
	 * @param context
	 * @param params
	 */
	public static void setUserParam(Context context, String params) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("UserParam", params);
		editor.commit();		
	}
	
	
	/** 获取设定值。
	 * @param context
	 */
	public static String getSettingValue(Context context) {

		String ret;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// String.valueOf turns non-string meta-data into text, e.g. an integer 3 becomes "3",
			// and turns an absent key into the text null rather than a null reference.
			ret = String.valueOf(ai.metaData.get("Setting_Value"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
public static String getUmengChannel(Context context) {

		String ret;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Same lookup and conversion as getSettingValue, for the UMENG_CHANNEL key.
			ret = String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

/**
 * 设备Hash值生成
 * @param context
 */
public static String getDeviceHash(Context context) {

	// Joins IMEI, a digit string derived from Build, ANDROID_ID and the Wi-Fi MAC, then hashes
	// them with MD5 into 32 uppercase hex digits. A null part is concatenated as the text null, so
	// a hash is still produced.
	TelephonyManager tm = (TelephonyManager) context
			.getSystemService(Context.TELEPHONY_SERVICE);
	String imei = tm.getDeviceId();

	// Two fixed characters followed by one digit per Build field, each the field's length mod 10.
	// For example, a BRAND of length 7 adds 7 and one of length 12 adds 2.
	String m_szDevIDShort = "35" +
			(Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +

			(Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +

			(Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +

			(Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +

			(Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +

			(Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +

			(Build.USER.length() % 10); // 13 digits

	String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(),
			Settings.Secure.ANDROID_ID);

	WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

	String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

	String m_szLongID = imei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC;

	MessageDigest m = null;

	try {

		m = MessageDigest.getInstance("MD5");

	} catch (NoSuchAlgorithmException e) {

		e.printStackTrace();

	}

	// getBytes uses the platform charset while the length counts chars. The two agree for ASCII
	// input like these ids.
	m.update(m_szLongID.getBytes(), 0, m_szLongID.length());

	byte p_md5Data[] = m.digest();

	String m_szUniqueID = new String();

	for (int i = 0; i < p_md5Data.length; i++) {

		// Masking turns the signed byte into 0 to 255, and values up to 15 get a leading zero so
		// each byte gives exactly two digits. For example, 0x0A becomes 0a, and 0xAB (-85) becomes
		// ab.
		int b = (0xFF & p_md5Data[i]);

		if (b <= 0xF)

			m_szUniqueID += "0";

		m_szUniqueID += Integer.toHexString(b);

	}
	m_szUniqueID = m_szUniqueID.toUpperCase();

	return m_szUniqueID;

}

	/**
	 * 取出是否更新标记值
	 * @param context
	 */
	public static String getUpdated(Context context) {
		// The default is the string false, not a boolean, matching the text stored by setUpdated.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("Updated", "false");
	}

	
	/**
	 * 取出用户参数
	 * @param context
	 */
	public static String getUserParam(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("UserParam", "");
	}
}
