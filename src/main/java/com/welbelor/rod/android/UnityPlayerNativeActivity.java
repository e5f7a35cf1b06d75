/*
 * Hosts the Unity game view inside an Android NativeActivity, forwards lifecycle, focus,
 * configuration and input events to the UnityPlayer, and exposes public methods that the Unity
 * side calls and answers through UnitySendMessage to the "ClientMain" object. Startup runs from
 * onCreate through a runtime-permission chain into initializeSDK, which initialises MocaaSDK and
 * then connects Play Games Services and sets the billing store. Dialogs, toasts and clipboard work
 * requested from other threads are queued as Message codes on mHandler, which runs them on the
 * main looper. Purchase results from oncharge and showCS are queued in queue, reported to Unity as
 * "~"-joined receipt strings, and consumed one at a time by ComsumeProduct. Three daily reminder
 * alarms (A, B, C) are scheduled with AlarmManager, and onCreate and onResume cancel them and
 * clear notifications 1 to 3.
 */
package com.welbelor.rod.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bishopsoft.Presto.SDK.Presto;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.adbrix.interfaces.ADBrixInterface;
import com.igaworks.interfaces.DeferredLinkListener;
import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks so that mGoogleApiClient can report suspension and
 * failure back to this activity, which reconnects in both cases.
 */
public class UnityPlayerNativeActivity extends NativeActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Message codes that mHandler.handleMessage switches on; they must stay distinct from each
	 * other and from SHOWDOWNLOAD (2), because the case is chosen by the value alone.
	 */
	public final int COPY_TEXT = 3;
	public final int EXITGAME_TIPS = 0;
	public final int EXITGAME_DIALOG = 1;
	public final int SHOWPHONETIP = 5;

	private final static int PHONES_DISPLAY_NAME_INDEX = 0;
	private final static int PHONES_NUMBER_INDEX = 1;
	/**
	 * Contact columns for a phone-number query; the two index constants give the positions of
	 * display name and number within this projection.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
			Phone.CONTACT_ID, };

	/**
	 * Request code for the achievements screen; onActivityResult pairs it with
	 * RESULT_RECONNECT_REQUIRED to detect a sign-out made from inside that screen.
	 */
	public static int REQUEST_ACHIEVEMENTS = 10;

	public Context activityContext;
	protected UnityPlayer mUnityPlayer;
	/**
	 * Purchase most recently taken from queue by ComsumeProduct; it stays set after polling, so a
	 * call made when the queue is empty passes this same result to consumedProduct again.
	 */
	private MocaaBillingResult m_result;
	/**
	 * Carries the text from Result_Scanning into its posted Runnable; a second call before the
	 * Runnable runs replaces the text that will be shown.
	 */
	private String param_result;
	/**
	 * Text staged by CopyText for startCopy; a second CopyText before the first message is handled
	 * overwrites it, so both messages copy the later text.
	 */
	private String m_tempText;
	private String orderId;

	/**
	 * Stores the text and posts COPY_TEXT so that the clipboard is written from the main thread by
	 * mHandler instead of from the calling thread.
	 */
	public void CopyText(String copytext)
	{
		m_tempText = copytext;
		Message msg = new Message();
		msg.what = COPY_TEXT;
		mHandler.sendMessage(msg);
	}

	private void startCopy() // 实现文本复制功能
	{
		// Uses the android.text ClipboardManager API, where setText replaces the clipboard content
		// with plain text.
		ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(m_tempText);
	}

	public final int SHOW_TOOLBAR = 1;
	public final int HIDE_TOOLBAR = 0;

	/**
	 * Both are filled by loginApiListener after a successful login: access_token from
	 * "login_token" and userId from the numeric game account number.
	 */
	private String access_token = "";
	private String userId = "";
	/**
	 * Action set on every reminder Intent, so the receiver gets the same action for all three
	 * alarms and tells them apart by their "ID" extra.
	 */
	private final String myAction = "action.mokylin.AngelEmpire";
	/**
	 * Repeat period of the reminders: 24 * 60 * 60 * 1000 = 86,400,000 ms, so each alarm fires
	 * once a day at the same clock time.
	 */
	private final long INTERVAL_TIME = 24 * 60 * 60 * 1000; // 一天

	private NotificationManager notifyManager;

	/**
	 * Each letter holds one daily reminder; the PendingIntents use request codes 1, 2 and 3, which
	 * keeps them separate although their Intents share action and target class.
	 */
	private PendingIntent alarmPendingIntentA;
	private PendingIntent alarmPendingIntentB;
	private PendingIntent alarmPendingIntentC;
	private AlarmManager alarmManager;
	private Intent alarmIntentA;
	private Intent alarmIntentB;
	private Intent alarmIntentC;
	public final int SHOWDOWNLOAD = 2;
	/**
	 * Created by setDownloadDialog and updated and dismissed by setDownLoadProgress while Unity
	 * reports download progress.
	 */
	private AlertDialog mDownloadDialog;
	/**
	 * Set to this in onCreate; getAPNType, GetVersionName, the update dialogs and installApk go
	 * through it, so they depend on onCreate having run.
	 */
	Context ctx;
	private ProgressBar mProgress;
	private Calendar alarmCalendarA;
	private Calendar alarmCalendarB;
	private Calendar alarmCalendarC;
	private boolean isAlarmA = false;
	private boolean isAlarmB = false;
	private boolean isAlarmC = false;
	/**
	 * Set to true inside the connectPlayGameService callbacks of ConnectPlayGameService; it
	 * becomes true only after such a callback has run.
	 */
	boolean isConnected = false;

	/**
	 * Flags advanced by the permission chain: checkDefaultPermissions asks for GET_ACCOUNTS first,
	 * then READ_EXTERNAL_STORAGE, and calls initializeSDK once both are true.
	 */
	private Boolean mGrantedReadExternalStoragePermission = false;
	private Boolean mGrantedReadPhoneStatePermission = false;
	static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 3001;
	static final int REQUEST_PERMISSION_READ_PHONE_STATE = 3033;
	private boolean mGrantedGetAccountPermission;
	static final int REQUEST_PERMISSION_GET_ACCOUNT = 3300;
	private final int REQUEST_CODE = 10;

	/**
	 * AddAddress skips any phone number that is already in this list.
	 */
	private ArrayList<String> PhoneNumList = new ArrayList<String>();

	/**
	 * Created while the activity object is built on the main thread, so it binds to the main
	 * looper, and handleMessage runs on the UI thread whichever thread sent the message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Long toast with the exit tip string resource; needs no other state.
			case EXITGAME_TIPS:
				Toast.makeText(getApplication(), R.string.exittips,
						Toast.LENGTH_LONG).show();
				break;

			case EXITGAME_DIALOG:

				// Pauses Unity and ends the IgawCommon session before the dialog shows; the cancel
				// button restarts both, so the game stays frozen only while the question is open.
				exit();
				IgawCommon.endSession();
				mUnityPlayer.pause();

				AlertDialog.Builder builder;
				// 判断使用哪种版本兼容的对话框的方式
				if (Build.VERSION.SDK_INT < 21) {
					builder = new AlertDialog.Builder(UnityPlayerNativeActivity.this);
				} else {
					builder = new AlertDialog.Builder(UnityPlayerNativeActivity.this,
							android.R.style.Theme_Material_Light_Dialog_Alert);
				}
				// Not cancelable, so the user must press one of the two buttons; dismissing it any
				// other way would leave Unity paused with no resume call.
				builder.setCancelable(false);
				builder.setMessage("종료 하시겠습니까?");

				builder.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// Ends the whole process at once, without onPause, onStop or
								// onDestroy running on this activity.
								android.os.Process
										.killProcess(android.os.Process.myPid());
							}
						});
				builder.setNegativeButton("취소",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								IgawCommon.startSession(UnityPlayerNativeActivity.this);
								mUnityPlayer.resume();
							}
						});
				builder.create().show();

				break;
			case SHOWDOWNLOAD:

				// Update prompt: accepting shows the progress dialog and tells Unity to
				// "startUpdate", after which Unity reports progress through setDownLoadProgress;
				// declining sends "laterUpdate" with a null message.
				android.app.AlertDialog.Builder builders = new android.app.AlertDialog.Builder(
						ctx);
				builders.setTitle(R.string.soft_update_title);

				builders.setMessage(R.string.soft_update_info);
				// 设置不可取消
				builders.setCancelable(false);
				// 升级
				builders.setPositiveButton(R.string.soft_update,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 显示下载对话框
								setDownloadDialog();
								// 开始下载APK文件
								UnityPlayer.UnitySendMessage("ClientMain",
										"startUpdate", "");
							}
						});
				// 稍后更新
				builders.setNegativeButton(R.string.no_update,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								UnityPlayer.UnitySendMessage("ClientMain",
										"laterUpdate", null);
							}
						});
				android.app.AlertDialog noticeDialog = builders.create();
				noticeDialog.show();

				break;

			// Runs the clipboard write staged by CopyText on the UI thread.
			case COPY_TEXT:
				startCopy();
				break;

			// Toast shown when reading the contacts fails; it is raised only by posting
			// SHOWPHONETIP to mHandler.
			case SHOWPHONETIP:
				Toast.makeText(UnityPlayerNativeActivity.this,
						"获取通讯录失败,请检查应用权限!", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}

	};

	/**
	 * The window feature is requested before super.onCreate and setContentView, since title
	 * features cannot be changed once the content is set.
	 */
	protected void onCreate(Bundle instance) {
		// Setup window features.

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(instance);
		activityContext = this;
		// Presto is initialised before the Unity view is created.
		Presto.getInstance().Presto_Init(this);

		// Passing null makes NativeActivity give up the window surface, so the UnityPlayer view
		// set below can render into the window itself.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);

		mUnityPlayer = new UnityPlayer(this);
		// Unity's "hide_status_bar" setting defaults to true here, so the window goes full screen
		// unless the player settings turn it off.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		ctx = this;

		Log.d("unity", " onCreate   ok-1");
		// Starts the permission chain, which ends in initializeSDK; on devices below API 23
		// initializeSDK runs immediately inside this call.
		checkDefaultPermissions();

		Log.d("unity", " onCreate   ok--------2");

		IgawCommon.startApplication(this);
		// A deferred deep link received by IgawCommon is opened as a browsable VIEW intent; any
		// failure to start it is only printed.
		IgawCommon.setDeferredLinkListener(this, new DeferredLinkListener() {
			@Override
			public void onReceiveDeeplink(String link) {
				try {
					Log.i("IGAWORKS", "Facebook Deeplink: " + link);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse(link));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// initAlarm must come before closeAlarm because closeAlarm uses alarmManager; in a fresh
		// instance all alarm PendingIntents are still null, so closeAlarm cancels nothing here.
		initAlarm();
		clearNOtify();
		closeAlarm();
		Log.d("unity", " onCreate   ok-------------------------------3-");
		// Clears the restart request so that onStop in this new instance does not relaunch the
		// activity again.
		restartFlag = false;
	
		// Keeps the previous default handler so that, after the crash toast and log entry, the
		// normal crash handling still runs.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
		
		
			@Override
		public void uncaughtException(Thread t, Throwable e) {
			
			// A Toast can only be shown from a thread with a Looper, so crashes on plain worker
			// threads are logged without the toast.
			if (Looper.myLooper() != null)
			Toast.makeText(getApplicationContext(), "Crash: " + e.getMessage(), Toast.LENGTH_LONG).show();
			
			
			Log.e("@", "Crash dump", e);
			if (defaultHandler != null)
				defaultHandler.uncaughtException(t, e);}
		});
	
	}

	/**
	 * clientConfig
	 * 
	 * @return Bundle
	 */
	private Bundle clientConfig() {
		// Builds the configuration Bundle handed to MocaaSDK.initialize: top-level keys for the
		// client, push sender and Google sign-in, plus one nested Bundle per login provider keyed
		// by LoginProviderType.toString().
		Bundle clientConfig = new Bundle();
		clientConfig.putString("CLIENT_ID", "YOUR_CLIENT_ID");
		clientConfig.putString("CLIENT_SECRET",
				"YOUR_CLIENT_SECRET");

		clientConfig.putString("SERVICE_CODE", "YOUR_SERVICE_CODE");
		clientConfig.putString("PUSH_SENDER_ID", "YOUR_PUSH_SENDER_ID");
		clientConfig.putString("GOOGLE_CLIENT_ID",
				"YOUR_GOOGLE_CLIENT_ID");

		Bundle naverAuthConfig = new Bundle();
		naverAuthConfig.putString("NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_ID");
		naverAuthConfig.putString("NAVER_CLIENT_SECRET", "YOUR_NAVER_CLIENT_SECRET");
		naverAuthConfig.putString("NAVER_CLIENT_NAME", "ROD");
		naverAuthConfig
				.putString("NAVER_CLIENT_CALLBACK_URL",
						"com.welbelor.rod.android.UnityPlayerNativeActivity");

		Bundle welbelorAuthConfig = new Bundle();
		welbelorAuthConfig.putString("WELBELOR_CLIENT_ID",
				"YOUR_WELBELOR_CLIENT_ID");
		welbelorAuthConfig.putString("WELBELOR_CLIENT_SECRET",
				"YOUR_WELBELOR_CLIENT_SECRET");
		welbelorAuthConfig.putString("WELBELOR_CLIENT_CALLBACK_URL", "wmp://SDK");

		clientConfig.putBundle(LoginProviderType.WELBELOR.toString(),
				welbelorAuthConfig);
		clientConfig.putBundle(LoginProviderType.NAVER.toString(),
				naverAuthConfig);

		// Live server mode, region "KR" and the "playstore" store type are fixed here;
		// initializeSDK later sets the billing store to the same "playstore" value.
		clientConfig.putString("SERVER_MODE", "SERVER_LIVE");
		String countryCode = "KR";

		clientConfig.putString("MOCAA_REGION", countryCode);
		Log.d("unity", " onCreate   kMAPI_LOCATION_KR");

		clientConfig.putString("STORE_TYPE", "playstore");

		return clientConfig;
	}

	/**
	 * requestPermissionsResult override
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// A grant sets the matching flag and calls checkDefaultPermissions again so the chain
		// moves to the next permission; a denial, or an empty grantResults array from an
		// interrupted request, goes to ShowMyDialog.
		if (requestCode == REQUEST_PERMISSION_GET_ACCOUNT) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mGrantedGetAccountPermission = true;
				boolean grantedPermission = mGrantedGetAccountPermission;
				// grantedPermission was just set to true, so this toast always reads "Success".
				Toast.makeText(
						this,
						(grantedPermission ? "Success" : "Fail")
								+ " - Granted Permission : GET_ACCOUNT",
						Toast.LENGTH_SHORT).show();
				checkDefaultPermissions();
			} else {
				 ShowMyDialog();
			}
		} else if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mGrantedReadExternalStoragePermission = true;
				boolean grantedPermission = mGrantedReadExternalStoragePermission;
				Toast.makeText(
						this,
						(grantedPermission ? "Success" : "Fail")
								+ " - Granted Permission : READ_EXTERNAL_STORAGE",
						Toast.LENGTH_SHORT).show();
				checkDefaultPermissions();
			} else {
				 ShowMyDialog();
			}
		} else {
			// Request codes this class does not handle are passed to the base class unchanged.
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * Explains that the app cannot work without the permission; the only button kills the process,
	 * so a denial started from onRequestPermissionsResult ends the app once it is pressed.
	 */
	public void ShowMyDialog()
	{
		// 判断使用哪种版本兼容的对话框的方式
		if (Build.VERSION.SDK_INT < 21) {
			new AlertDialog.Builder(this)
			.setMessage("권한을 허용하지 않으시면 앱이 정상적으로 동작하지 않습니다.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					android.os.Process.killProcess(android.os.Process
							.myPid());
				}
			}).show();
		} else {
			new AlertDialog.Builder(this,
					android.R.style.Theme_Material_Light_Dialog_Alert)
					.setMessage("권한을 허용하지 않으시면 앱이 정상적으로 동작하지 않습니다.")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}).show();
		}
	}
	
	/**
	 * initializeSDK
	 */
	private void initializeSDK() {
		// The InitializeListener receives the result together with the server-open flag and
		// maintenance message; on failure nothing else runs, so Play Games Services and the
		// billing store are left unset.
		MocaaSDK.initialize(this, clientConfig(),
				new MocaaListener.InitializeListener() {
					@Override
					public void onResult(MocaaResult result,
							boolean isOpenServer, String maintenanceMessage) {
						if (result.isSuccess()) {
							/*
							 * 初始化后连接pgs
							 */
							ConnectPlayGameService();

							// Sets the billing store only after a successful initialisation; the
							// result of this call is ignored.
							MocaaSDK.setBillingStore(
									UnityPlayerNativeActivity.this,
									"playstore",
									new MocaaListener.SetBillingStoreListener() {

										@Override
										public void onResult(MocaaResult result) {
										}
									});
						}
					}
				});

	}

	/**
	 * checkDefaultPermissions
	 */
	private void checkDefaultPermissions() {
		// Below API 23 permissions are granted at install, so the SDK starts directly; above it
		// each call handles the first missing permission and the chain reenters here once it is
		// granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Example on API 23 with nothing granted: the first call asks for GET_ACCOUNTS, the
			// grant reenters and asks for READ_EXTERNAL_STORAGE, and the third call reaches
			// initializeSDK.
			initializeSDK();
		} else if (!mGrantedGetAccountPermission) {
			requestGetAccountPermission();
		} else if (!mGrantedReadExternalStoragePermission) {
			requestReadExternalStoragePermission();
		} else if (!(mGrantedGetAccountPermission && mGrantedReadExternalStoragePermission)) {
		} else {
			/*
			 * 初始化SDK
			 */
			initializeSDK();
		}
	}

	/**
	 * checkReadExternalStoragePermission
	 */
	private void requestReadExternalStoragePermission() {
		// checkSelfPermission and requestPermissions are API 23 methods; this method is reached
		// only from the API 23 branch of checkDefaultPermissions.
		if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// If the permission is already held, the flag is set and the chain continues
			// synchronously without showing a system dialog.
			mGrantedReadExternalStoragePermission = true;
			checkDefaultPermissions();
		} else {
			// The rationale toast appears only when the system reports that the user denied this
			// permission before.
			if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				Toast.makeText(this, "Please grant the permission this time",
						Toast.LENGTH_LONG).show();
			}
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
					REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
		}
	}

	/**
	 * checkGetAccountPermission
	 */
	private void requestGetAccountPermission() {
		// Same flow as requestReadExternalStoragePermission: an existing grant continues the chain
		// at once, otherwise the system dialog is shown and onRequestPermissionsResult continues
		// it.
		if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
			mGrantedGetAccountPermission = true;
			checkDefaultPermissions();
		} else {
			if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
				Toast.makeText(this, "Please grant the permission this time",
						Toast.LENGTH_LONG).show();
			}
			requestPermissions(new String[] { Manifest.permission.GET_ACCOUNTS },
					REQUEST_PERMISSION_GET_ACCOUNT);
		}
	}

	protected void onDestroy() {
		// Unity is shut down before the activity's own teardown; MocaaSDK is notified last.
		mUnityPlayer.quit();
		super.onDestroy();
		MocaaSDK.onDestroy(this);
	}

	protected void onStop() {
		super.onStop();
		Log.d("unity", "on Stop");

		// Relaunches the activity here when restartActivity has set the flag; otherwise only a log
		// line is written.
		reActivity();

		MocaaSDK.onStop(this);
	}

	protected void onRestart() {
		super.onRestart();

		Log.d("unity", "onRestart  ok-----------------------");
	}

	// Pause Unity
	protected void onPause() {
		// Pauses the Unity player and ends the IgawCommon session; onResume undoes both in the
		// reverse order.
		super.onPause();
		mUnityPlayer.pause();
		IgawCommon.endSession();
	}

	// Resume Unity
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
		IgawCommon.startSession(this);
		// Each return to the foreground clears notifications 1 to 3 and cancels the reminders set
		// in this instance, which stay off until the matching setAlarm method runs again.
		clearNOtify();
		closeAlarm();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands new intents to MocaaSDK; the result of its callback is ignored.
		MocaaSDK.onNewIntent(this, intent,
				new MocaaListener.ApiListener() {

					@Override
					public void onResult(MocaaApiResult mocaaApiResult) {
					}
				});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the sign-in request ends the pending connection resolution, so
		// onConnectionFailed may reconnect again.
		if (requestCode == RC_SIGN_IN) {
			mResolvingConnectionFailure = false;
		}

		Log.d(TAG, "requestCode:"+requestCode+"----resultCode"+resultCode+"-----GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED:"+GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);
		// RESULT_RECONNECT_REQUIRED from the achievements screen means the player signed out of
		// Games there, so the service is disconnected and marked as not in use.
		boolean userLoggedOut = resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED  && requestCode == REQUEST_ACHIEVEMENTS;
		Log.d(TAG,"userLoggedOut:"+userLoggedOut);
		if (userLoggedOut) {
				DisconnectPlayGameService();
		}
		// Every result, handled above or not, is also passed to MocaaSDK.
		MocaaSDK.onActivityResult( this, requestCode, resultCode, data );
	}

	@SuppressLint("DefaultLocale")
	public void getAPNType() {
		// Network codes sent to Unity: -1 for no active network or another type, 1 for Wi-Fi, 2
		// for mobile, 3 for mobile whose extra info is "cmnet", and 4 for LTE.
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {

		} else {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
					netType = 3;
				} else {
					netType = 2;

				}
				// The LTE check runs after the APN check and overrides it; for example an LTE
				// connection reporting "cmnet" first gets 3, then ends as 4.
				if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
					netType = 4;
				}
			}

			else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = 1;
			}
		}
		UnityPlayer.UnitySendMessage("ClientMain", "ReceiveAndroidNetWork",
				netType + "");
	}

	public void GetVersionName() {
		try {
			// Sends the package versionName; if the package lookup fails nothing is sent to Unity.
			UnityPlayer.UnitySendMessage("ClientMain", "SetVersionName",
					ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
							0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void GetPlayerNickName() {

	}

	/**
	 * Appends one "number~name$" record unless the number is in PhoneNumList; for example number
	 * 5551234 with name A adds "5551234~A$".
	 */
	private StringBuffer AddAddress(StringBuffer resultStr, String phoneNumber,
			String contactName) {

		if (!PhoneNumList.contains(phoneNumber)) {
			resultStr.append(phoneNumber);
			resultStr.append("~");
			resultStr.append(contactName);
			resultStr.append("$");
		}
		return resultStr;
	}

	public void getAddressList() {

	}

	public void sendSms(String num, String smsbody) {
	}

	public void showExitGameDia() {
		// Like showExitGameTips and showDownLoadDialog, this only posts a code; the dialog is
		// built later on the main thread by mHandler.
		Message msg = new Message();
		msg.what = EXITGAME_DIALOG;
		mHandler.sendMessage(msg);
	}

	public void showExitGameTips() {
		Message msg = new Message();
		msg.what = EXITGAME_TIPS;
		mHandler.sendMessage(msg);
	}

	public void showDownLoadDialog() {
		Log.d("unity", "android :");
		Message msg = new Message();
		msg.what = SHOWDOWNLOAD;
		mHandler.sendMessage(msg);
	}

	public void setDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setCancelable(false); // 点击外部不会取消
		builder.setTitle(R.string.soft_updating);
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(ctx);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		// Progress is a percentage: setDownLoadProgress dismisses the dialog when the value
		// reaches 100.
		mProgress.setMax(100);// 设定最大值
		builder.setView(v);
		// 显示出来
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
	}

	// 设置下载进度条
	public void setDownLoadProgress(String value) {
		// Value is a decimal integer string; non-numeric text throws NumberFormatException. Calls
		// made before setDownloadDialog are ignored because mProgress is still null.
		int pro = Integer.parseInt(value);

		if (mProgress != null) {
			mProgress.setProgress(pro);
			if (pro >= 100) {
				mDownloadDialog.dismiss();
			}
		}
	}

	// 安装下载后的apk文件
	public void installApk(String path) {
		File file = new File(path);
		if (file.exists()) {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(
					Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");
			ctx.startActivity(installIntent);
		}
	}

	private String getTotalMemory() {
		// The first line of /proc/meminfo has the form "MemTotal:  3921456 kB"; the label and unit
		// are stripped and kB divided by 1024, giving "3829.5469" MB for that example.
		String dir = "/proc/meminfo";
		String load = null;
		try {
			RandomAccessFile reader = new RandomAccessFile(dir, "r");
			load = reader.readLine();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return String.valueOf(Float.parseFloat(load.replace("MemTotal:", "")
				.trim().replace("kB", "")) / 1024);
	}

	public void GetTotalMemory() {
		UnityPlayer.UnitySendMessage("ClientMain", "GetTotalMemory",
				getTotalMemory());
	}

	private String getAvailMemory() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// formatFileSize returns a readable size with its unit, for example "850 MB" or "1.23 GB".
		return Formatter.formatFileSize(getBaseContext(), mi.availMem);
	}

	public void GetAvailMemory() {
		String availMemory = getAvailMemory();
		// Only the "MB" suffix is removed, so values given in other units, such as GB, reach Unity
		// with their unit.
		availMemory = availMemory.replace("MB", "");
		UnityPlayer.UnitySendMessage("ClientMain", "GetAvailMemory",
				availMemory);
	}

	private String getCpuName() {
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			br.close();
			// Splits the first /proc/cpuinfo line at the first colon followed by whitespace into
			// at most two parts, so "Processor\t: ARMv7 rev 3" yields "ARMv7 rev 3"; null is
			// returned on read errors.
			String[] array = text.split(":\\s+", 2);
			for (int i = 0; i < array.length; i++) {
			}
			return array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void GetCpuName() {
		UnityPlayer.UnitySendMessage("ClientMain", "GetCpuName", getCpuName());
	}

	private int getNumCores() {

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about

			class CpuFilter implements FileFilter {
				@Override
				public boolean accept(File pathname) {
					// Check if filename is "cpu", followed by a single digit
					// number
					if (Pattern.matches("cpu[0-9]", pathname.getName())) {
						return true;
					}
					return false;
				}
			}

			// Get directory listing of files, pass it filter, return result
			File[] files = dir.listFiles(new CpuFilter());
			return files.length;
		} catch (Exception ex) {
			// Any failure, including a null listing from listFiles, falls through to the default
			// of one core.
			ex.printStackTrace();
		}

		// Default to return 1 core
		return 1;
	}

	public void GetNumCores() {
		String numCoresstr = String.valueOf(getNumCores());
		UnityPlayer.UnitySendMessage("ClientMain", "GetNumCores", numCoresstr);
	}

	private String getMaxCpuFreq() {
		String result = "";
		InputStream is = null;
		try {
			// Reads the maximum frequency of cpu0, which the kernel reports in kHz, through a cat
			// child process.
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			ProcessBuilder cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			is = process.getInputStream();
			byte[] re = new byte[24];
			while (is.read(re) != -1) {
				// Each chunk is decoded from the full 24-byte buffer, so unused bytes are
				// included; trim below also strips those zero bytes.
				result = result + new String(re);
			}
			is.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			return "N/A";
		}
		// 清理前后空格
		String rel = result.trim();
		// kHz divided by 1024: for example "1804800" becomes "1762.5". A read error returns "N/A"
		// instead.
		return String.valueOf(Float.parseFloat(rel) / 1024);
	}

	public void GetMaxCpuFreq() {
		UnityPlayer.UnitySendMessage("ClientMain", "GetMaxCpuFreq",
				getMaxCpuFreq());
	}

	private String[] getVersion() {
		// Entries that cannot be read keep the literal string "null"; index 0 is the kernel
		// release, the rest come from Build.
		String[] version = { "null", "null", "null", "null" };
		String strVersion = "/proc/version";
		String line = "";
		FileReader fr = null;
		BufferedReader localBufferedReader = null;
		try {
			// 获取内核版本
			fr = new FileReader(strVersion);
			localBufferedReader = new BufferedReader(fr, 8192);
			line = localBufferedReader.readLine();
			String[] array = line.split("\\s+");
			// /proc/version starts "Linux version <release> ...", so the third
			// whitespace-separated token is the kernel release, for example "4.9.112".
			version[0] = array[2];
			localBufferedReader.close();
		} catch (IOException e) {
		}

		version[1] = Build.VERSION.RELEASE;
		version[2] = Build.MODEL;
		version[3] = Build.DISPLAY;

		return version;
	}

	private String getHandSetInfo() {

		// Build.VERSION.SDK is the API level as a string; the labels are fixed text joined with
		// commas.
		return "手机型号:" + Build.MODEL + ",SDK版本:"
				+ Build.VERSION.SDK + ",系统版本:" + Build.VERSION.RELEASE;
	}

	public void GetVersion() {
		UnityPlayer.UnitySendMessage("ClientMain", "GetVersion",
				getHandSetInfo());
	}

	private long[] getRomMemroy() {
		long[] romInfo = new long[2];
		// Total rom memory
		romInfo[0] = getTotalInternalMemorySize();
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// getBlockSize returns an int, but multiplying it by the long block count is done in long
		// arithmetic, so large partitions do not overflow 32 bits.
		romInfo[1] = blockSize * availableBlocks;
		getVersion();
		return romInfo;
	}

	public void GetRomMemroy() {
		long[] tempRomArr = getRomMemroy();
		String romStr = "";
		for (int i = 0; i < tempRomArr.length; i++) {
			// Each value gets a trailing "$", so totals of 32000000000 and 8000000000 bytes are
			// sent as "32000000000$8000000000$".
			romStr += tempRomArr[i] + "$";
		}
		UnityPlayer.UnitySendMessage("ClientMain", "GetRomMemroy", romStr);
	}

	private long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	private String getMac() {
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// Takes the first line of the command output, trimmed; if the command prints nothing,
			// macSerial stays null.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return macSerial;
	}

	private String getTelephonyDeviceId() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission at run time.
		String deviceId = tm.getDeviceId();
		// 设备类型唯一编号：IMEI（国际移动设备识别码）。
		return deviceId;
	}

	private String getModel() {
		return Build.MODEL;
	}

	public void requestMacId() {

	}

	private void sendInfoToUnity() {
	}

	public void setAlarmA(String time, String title, String content) {
		// time is an hour of day; the alarm is set to that hour at 00:00.000 today, or tomorrow if
		// that moment has passed: at 21:30, "20" gives tomorrow 20:00 and "22" gives today 22:00.
		int mtime = Integer.parseInt(time);
		this.alarmCalendarA = Calendar.getInstance();
		this.alarmCalendarA.set(Calendar.HOUR_OF_DAY, mtime);
		this.alarmCalendarA.set(Calendar.MINUTE, 0);
		this.alarmCalendarA.set(Calendar.SECOND, 0);
		this.alarmCalendarA.set(Calendar.MILLISECOND, 0);
		if (this.alarmCalendarA.before(Calendar.getInstance())) {
			this.alarmCalendarA.add(Calendar.DAY_OF_MONTH, 1);
		}
		long atime = this.alarmCalendarA.getTimeInMillis();

		// The extras carry the title, content, ID "1" and the first trigger time in milliseconds
		// to the receiver.
		alarmIntentA = new Intent(this, MyBroadcastReceiver.class);
		alarmIntentA.putExtra("标题", title);
		alarmIntentA.putExtra("内容", content);
		alarmIntentA.putExtra("ID", "1");
		alarmIntentA.putExtra("mtime", String.valueOf(atime));
		alarmIntentA.setAction(myAction);
		// 1代表闹钟A的ID
		alarmPendingIntentA = PendingIntent.getBroadcast(this, 1, alarmIntentA,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Log.d("unity", "======================setAlarmA");
		this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, atime,
				INTERVAL_TIME, alarmPendingIntentA);
		Log.d("unity", "======================openAlarm aaaa");
	}

	public void setAlarmB(String time, String title, String content) {
		// Same scheduling as setAlarmA, but with ID "2" and request code 2, so B is replaced only
		// by another setAlarmB call.
		int mtime = Integer.parseInt(time);
		this.alarmCalendarB = Calendar.getInstance();
		this.alarmCalendarB.set(Calendar.HOUR_OF_DAY, mtime);
		this.alarmCalendarB.set(Calendar.MINUTE, 0);
		this.alarmCalendarB.set(Calendar.SECOND, 0);
		this.alarmCalendarB.set(Calendar.MILLISECOND, 0);
		if (this.alarmCalendarB.before(Calendar.getInstance())) {
			this.alarmCalendarB.add(Calendar.DAY_OF_MONTH, 1);
		}

		long atime = this.alarmCalendarB.getTimeInMillis();

		alarmIntentB = new Intent(this, MyBroadcastReceiver.class);
		alarmIntentB.putExtra("标题", title);
		alarmIntentB.putExtra("内容", content);
		alarmIntentB.putExtra("ID", "2");
		alarmIntentB.putExtra("mtime", String.valueOf(atime));

		alarmIntentB.setAction(myAction);
		alarmPendingIntentB = PendingIntent.getBroadcast(this, 2, alarmIntentB,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Log.d("unity", "======================setAlarmB");
		this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, atime,
				INTERVAL_TIME, alarmPendingIntentB);
		Log.d("unity", "======================openAlarm bbbb");
	}

	public void setAlarmC(String time, String title, String content) {
		// Same scheduling as setAlarmA, but with ID "3" and request code 3.
		int mtime = Integer.parseInt(time);
		this.alarmCalendarC = Calendar.getInstance();
		this.alarmCalendarC.set(Calendar.HOUR_OF_DAY, mtime);
		this.alarmCalendarC.set(Calendar.MINUTE, 0);
		this.alarmCalendarC.set(Calendar.SECOND, 0);
		this.alarmCalendarC.set(Calendar.MILLISECOND, 0);
		if (this.alarmCalendarC.before(Calendar.getInstance())) {
			this.alarmCalendarC.add(Calendar.DAY_OF_MONTH, 1);
		}

		long atime = this.alarmCalendarC.getTimeInMillis();
		alarmIntentC = new Intent(this, MyBroadcastReceiver.class);
		alarmIntentC.putExtra("标题", title);
		alarmIntentC.putExtra("内容", content);
		alarmIntentC.putExtra("ID", "3");
		alarmIntentC.putExtra("mtime", String.valueOf(atime));

		alarmIntentC.setAction(myAction);
		alarmPendingIntentC = PendingIntent.getBroadcast(this, 3, alarmIntentC,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Log.d("unity", "======================setAlarmC");
		this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, atime,
				INTERVAL_TIME, alarmPendingIntentC);
		Log.d("unity", "======================openAlarm  ccc");
	}

	private void initAlarm() {
		// Must run before any setAlarm or closeAlarm call, as they all use alarmManager.
		this.alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		Log.d("unity", "======================initAlarm");
	}

	private void openAlarm() {
 
		// Requires all three setAlarm methods to have run in this instance, because it reads their
		// calendars and PendingIntents and reschedules each alarm from its stored time.
		this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				alarmCalendarA.getTimeInMillis(), INTERVAL_TIME,
				alarmPendingIntentA);
		this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				alarmCalendarB.getTimeInMillis(), INTERVAL_TIME,
				alarmPendingIntentB);
		this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				alarmCalendarC.getTimeInMillis(), INTERVAL_TIME,
				alarmPendingIntentC);
	}

	private void closeAlarm() {
		// Only alarms created in this instance are cancelled; each null check skips a letter that
		// was never set.
		if (alarmPendingIntentA != null) {
			this.alarmManager.cancel(alarmPendingIntentA);
		}
		if (alarmPendingIntentB != null) {
			this.alarmManager.cancel(alarmPendingIntentB);
		}
		if (alarmPendingIntentC != null) {
			this.alarmManager.cancel(alarmPendingIntentC);
		}

		Log.d("unity", "======================closeAlarm");
	}

	private void clearNOtify() // 清除通知栏
	{
		// Cancels notification ids 1, 2 and 3, the same numbers that the alarms carry in their
		// "ID" extra.
		this.notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notifyManager.cancel(1);
		notifyManager.cancel(2);
		notifyManager.cancel(3);

		Log.d("unity", "======================clearNOtify");
	}

	private boolean restartFlag = false;

	// 只做标记，在onStop中重启activity
	public void restartActivity() {
		// Only sets the flag; the relaunch happens later, when onStop calls reActivity.
		restartFlag = true;
		Log.d("unity", "重启应用    killProcess");
	}

	private void reActivity() {
		if (restartFlag) {
			// Restarts the activity with the Intent that launched it and no transition animation;
			// this instance is not finished here.
			Intent intent = getIntent();
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			overridePendingTransition(0, 0);
			startActivity(intent);
			Log.d("unity", "restartActivity    "+intent.getAction());
			 
		} else {
			Log.d("unity", "nono   restartActivity");
		}
	}


	String TAG = "joi";

	public void userGoogleLogin() {
		// typeInt records the chosen provider (1 to 4 across the four login methods); the result
		// of every login arrives in loginApiListener.
		typeInt=1;
		Log.d("unity", "MocaaSDK.login ");
		final MocaaListener.LoginApiListener listener = loginApiListener;
		// Uses the UnityPlayer's static current activity to run the login on the UI thread,
		// because these methods are called from Unity's thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				MocaaSDK.login(UnityPlayerNativeActivity.this,LoginProviderType.GOOGLE_PLUS, listener);
			}
		});
	}
								  

	public void userFacebookLogin() {
		typeInt=2;
		Log.d("unity", "MocaaSDK.login ");
		final MocaaListener.LoginApiListener listener = loginApiListener;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				MocaaSDK.login(UnityPlayerNativeActivity.this,LoginProviderType.FACEBOOK, listener);
			}
		});
	}
	
	public void userNaverLogin() {
		typeInt=3;
		Log.d("unity", "MocaaSDK.login ");
		final MocaaListener.LoginApiListener listener = loginApiListener;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				MocaaSDK.login(UnityPlayerNativeActivity.this,LoginProviderType.NAVER, listener);
			}
		});
	}
	
	public void userWelbelorLogin() {
		typeInt=4;
		Log.d("unity", "MocaaSDK.login ");
		final MocaaListener.LoginApiListener listener = loginApiListener;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				MocaaSDK.login(UnityPlayerNativeActivity.this,LoginProviderType.WELBELOR, listener);
			}
		});
	}
	
	public void switchAccount() // 登出
	{
		// A non-empty argument makes a successful logout send "OpenLoginTypeMediator" instead of
		// "BackToLogin".
		Logout("login");
	}

	public void Logout(final String login) {
		// Logs out the account number stored by loginApiListener, which is 0 if no login has
		// succeeded; if the logout fails, nothing is sent to Unity.
		MocaaSDK.logout(this, gameAccountNo, new MocaaListener.ApiListener() {
			@Override
			public void onResult(MocaaApiResult mocaaApiResult) {
				if (mocaaApiResult.isSuccess()) {
					if (!login.isEmpty()) {
						UnityPlayer.UnitySendMessage("ClientMain",
								"OpenLoginTypeMediator", "");
					} else {
						UnityPlayer.UnitySendMessage("ClientMain",
								"BackToLogin", "");
					}
				}
			}
		});
	}

	public void showBanner() {
		MocaaSDK.showBanner(this, new MocaaListener.PopupListener() {
			@Override
			public void onClosed() {
			}
		});
	}

	public void showCoupon() {
		SecureRandom secureRandom = new SecureRandom();
		// nextInt excludes its bound, so the number lies between 0 and 0x7fff - 1, that is 32766.
		int randomNum = secureRandom.nextInt(0x7fff);

		ArrayList<String> codeList = new ArrayList<String>();
		MocaaSDK.showCoupon(this, randomNum,// Random Number(0~32766)
				new MocaaListener.CouponListener() {
					@Override
					public void onClosed() {
					}

					@Override
					public void onResult(MocaaCouponResult couponResult) {

					}
				});
	}

	public void showFAQ() {
		MocaaSDK.showFAQ(this, new MocaaListener.PopupListener() {
			@Override
			public void onClosed() {
			}
		});
	}

	public void showCS() {
		// Opens the support popup and at the same time asks MocaaSDK for unconsumed purchases, so
		// purchases left over from earlier sessions are reported again while support is open.
		runOnUiThread(new Runnable() {
			public void run() {
				MocaaSDK.showCS(UnityPlayerNativeActivity.this, new MocaaListener.PopupListener() {
					@Override
					public void onClosed() {
					}
				});
				
				MocaaSDK.unconsumedProducts(UnityPlayerNativeActivity.this,
						new MocaaListener.UnconsumedListener() {

							@Override
							public void onResult(MocaaResult result,
									List<MocaaBillingResult> unconsumedList) {
								Log.d("joi","result"+result+"--------result.isSuccess and unconsumedList.size():"+unconsumedList.size());
								if (result.isSuccess()
										&& unconsumedList.size() > 0) {
									try {
										 Log.d("joi","unconsumedList");
										// The queue is emptied first, so afterwards it holds
										// exactly the unconsumed purchases, in the order MocaaSDK
										// returned them.
										if (queue != null) {
											queue.clear();
										}
										int len = unconsumedList.size();

										for (int i = 0; i < len; i++) {
											MocaaBillingResult billResult = unconsumedList
													.get(i);
											queue.offer(billResult);
											Log.d("joi","purchaseProduct onResult");
											if (result.isSuccess()) {
												Log.d("joi","purchaseProduct finish");
												String receiptInfo = "";
												String signature = "";
												String orderId = "";
												String currecy_code = "";
												// The field reads stop at the first missing key, so
												// fields from that point on stay empty strings;
												// orderId comes from the nested INAPP_PURCHASE_DATA
												// JSON and defaults to "".
												JSONObject js = billResult
														.getPurchaseData();
												Log.d("joi", js.toString());
												try {
													orderId = new JSONObject(
															js.getString("INAPP_PURCHASE_DATA"))
													.optString("orderId","");
													signature = js
															.getString("INAPP_DATA_SIGNATURE");
													receiptInfo = js
															.getString("INAPP_PURCHASE_DATA");
													currecy_code = js
															.getString("CURRENCY_CODE");
												} catch (JSONException e) {
													e.printStackTrace();
												}
												String tid = billResult
														.getTransactionId();
												String payload = billResult
														.getDeveloperPayload();
												String m_productId = billResult
														.getProductId();
												Log.d("joi",
														(receiptInfo
																+ "::————receiptInfo—————::"
																+ signature
																+ "::——————signature——————::"
																+ tid
																+ "::——————tid——————::"
																+ payload
																+ "::——————developerPayload——————::"
																+ m_productId
																+ "::——————m_productId——————::"
																+ orderId
																+ "::——————orderId——————::"
																+ currecy_code
																+ "::——————currecy_code——————::"));
												// Seven fields joined with "~": receipt, signature,
												// transaction id, payload, product id, order id and
												// currency code; Unity splits on this order.
												UnityPlayer
														.UnitySendMessage(
																"ClientMain",
																"ReqVerifyPayMocaa",
																(receiptInfo
																		+ "~"
																		+ signature
																		+ "~"
																		+ tid
																		+ "~"
																		+ payload
																		+ "~"
																		+ m_productId
																		+ "~"
																		+ orderId
																		+ "~" + currecy_code));
											} else {
												String errorDescription = result
														.getErrorDescription();
												Log.d("joi","!result.isSuccess()");
											}
										}
									} catch (Exception e) {

									}

								}

								if (!result.isSuccess()) {
									Log.d("joi","!result.isSuccess()");
									String errorDescription = result
											.getErrorDescription();
								}
							}
						});
			}

		});
	}

	public void showNotice() {
		MocaaSDK.showNotice(this, new MocaaListener.PopupListener() {
			@Override
			public void onClosed() {
			}
		});
	}

	public void showEvent() {
		MocaaSDK.showEventWithOpenOptions(this, false, false,
				new MocaaListener.PopupListener() {
					@Override
					public void onClosed() {
					}
				});
	}

	public void unComsumeProduct() {
	}

	public void ComsumeProduct() {
		 runOnUiThread(new Runnable() {
			public void run() {
				// Takes the oldest queued purchase; each call consumes at most one, so several
				// queued purchases need one call each.
				if (queue.size() > 0) {
					m_result = queue.poll();
					Log.d(TAG,"unconsumedProducts queue.size()" + queue.size());
				}
				if (m_result != null)
				  { 
					  // The consume result is only logged; a failed consume is not put back into
					  // the queue.
					  MocaaSDK.consumedProduct(UnityPlayerNativeActivity.this,m_result, new MocaaListener.PurchaseListener() {
					  
					  @Override public void onResult(MocaaBillingResult result) {
					  if(result.isSuccess()){ Log.d("joi","consumedProductisSuccess");
					  } else{ Log.d("joi","consumedProductisfail"); } }
					  }); }
			}
		});
	}

	public void oncharge(final String productId, final String transactionId, final String developerPayload) {
		runOnUiThread(new Runnable() {
			public void run() {

				Log.d("joi", "oncharge start productId:"+productId+"transactionId:"+transactionId+"developerPayload"+developerPayload);
				Log.d("joi", "purchaseProduct start");
			
			MocaaSDK.purchaseProduct(UnityPlayerNativeActivity.this,
					productId, transactionId, developerPayload,
					new MocaaListener.PurchaseListener() {
						@Override
						public void onResult(MocaaBillingResult result) {
							// The queue is replaced by this one result, successful or not, so the
							// next ComsumeProduct call targets this purchase.
							if (queue.size() > 0) {
								queue.clear();
							}
							queue.offer(result);
							Log.d("joi", "purchaseProduct onResult");
							if (result.isSuccess()) {
								Log.d("joi", "purchaseProduct finish");
								String receiptInfo = "";
								String signature = "";
								String orderId = "";
								String currecy_code = "";
								JSONObject js = result.getPurchaseData();
								Log.d("joi", js.toString());
								try {
									orderId = new JSONObject(
											js.getString("INAPP_PURCHASE_DATA"))
											.optString("orderId", "");
									signature = js
											.getString("INAPP_DATA_SIGNATURE");
									receiptInfo = js
											.getString("INAPP_PURCHASE_DATA");
									currecy_code = js
											.getString("CURRENCY_CODE");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								String tid = result.getTransactionId();
								String payload = result.getDeveloperPayload();
								String m_productId = result.getProductId();
								Log.d("joi",
										(receiptInfo
												+ "::————receiptInfo—————::"
												+ signature
												+ "::——————signature——————::"
												+ tid
												+ "::——————tid——————::"
												+ payload
												+ "::——————developerPayload——————::"
												+ m_productId
												+ "::——————m_productId——————::"
												+ orderId
												+ "::——————orderId——————::"
												+ currecy_code
												+ "::——————currecy_code——————::"));
								// Unlike showCS, the transaction id and product id here are the
								// caller's arguments, not the values read back from the result;
								// the field order is the same seven-field "~" format.
								UnityPlayer
										.UnitySendMessage(
												"ClientMain",
												"ReqVerifyPayMocaa",
												(receiptInfo + "~" + signature
														+ "~" + transactionId
														+ "~" + payload + "~"
														+ productId + "~"
														+ orderId + "~" + currecy_code));
							} else {
								String errorDescription = result
										.getErrorDescription();
								Log.d("joi", "!result.isSuccess()");
							}
						}
					});
		}
			
		});			
	}
	
	public void exit(){
	}

	private void mGetNickName() {
		 runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * 退出游戏
	 */
	public void backGame() {
		// Finishes only this activity; unlike the exit dialog it does not kill the process.
		finish();
	}

	public void accountLogin(String accountid, String serverid) {

	}

	public void setAccountID(String accountid) {

	}

	/**
	 * 账户名字
	 * 
	 * @param accountName
	 *            账号
	 */
	public void setAccountName(String accountName) {

	}

	/**
	 * 账号类型
	 * 
	 * @param type
	 *            账号类型
	 */
	public void setAccountType(String type) {

	}

	/**
	 * 玩家角色所处等级
	 * 
	 * @param level
	 *            等级
	 */
	public void setLevel(int level) {

	}

	/**
	 * 玩家角色ID
	 * 
	 * @param roleId
	 *            角色ID
	 */
	public void setRoleID(String roleId) {

	}

	/**
	 * 玩家角色名称
	 * 
	 * @param roleName
	 *            角色名称
	 */
	public void setRoleName(String roleName) {

	}

	/**
	 * 服务器ID（游戏）
	 * 
	 * @param serverid
	 *            服务器ID
	 */
	public void setServerID(String serverid) {

	}

	/**
	 * 游戏发起账号退出
	 */
	public void accountLogout() {

	}

	// / 下单->支付->支付成功->奖励

	/**
	 * 游戏发起支付请求时调用该函数
	 * 
	 * @param orderId
	 *            交易订单号
	 * @param iapId
	 *            道具编号
	 * @param type
	 *            货币类型
	 * @param payChannel
	 *            支付渠道
	 * @param cAmount
	 *            虚拟币总额
	 * @param product
	 *            道具描述
	 */
	public void payRequest(String orderId, String iapId, String type,
			String payChannel, String cAmount, String vcAmount, String product) {

	}

	/**
	 * 支付成功
	 * 
	 * @param orderId
	 *            交易订单号
	 */
	public void paySuccess(String orderId) {

	}

	/**
	 * 支付失败
	 * 
	 * @param orderId
	 *            交易订单号
	 * @param reason
	 *            支付失败原因
	 */
	public void payFailed(String orderId, String reason) {

	}

	/**
	 * 虚拟币奖励
	 * 
	 * @param vcAmount
	 *            虚拟币数量
	 * @param reason
	 *            获取途径
	 * @param type
	 *            虚拟货币类型
	 * 
	 */
	public void reward(String vcAmount, String reason, String type) {

	}

	/**
	 * 游戏内购买物品时调用该函数
	 * 
	 * @param item
	 *            购买物品名称
	 * @param number
	 *            购买数量
	 * @param priceInVC
	 *            购买单价
	 * @param VCType
	 *            货币类型
	 * 
	 */
	public void purchase(String item, String number, String priceInVC,
			String VCType) {

	}

	/**
	 * 游戏内使用道具时调用该函数
	 * 
	 * @param item
	 *            道具名称
	 * @param number
	 *            道具数量
	 * 
	 */
	public void useItem(String item, String number) {

	}

	/**
	 * 开始任务/关卡
	 * 
	 * @param missionId
	 *            任务/关卡ID
	 */
	public void startMission(String missionId) {

	}

	/**
	 * 任务/关卡成功
	 * 
	 * @param missionId
	 *            任务/关卡ID
	 */
	public void missionSuccess(String missionId) {

	}

	/**
	 * 任务/关卡失败
	 * 
	 * @param missionId
	 *            任务/关卡ID
	 * @param reason
	 *            失败原因
	 */
	public void missionFailed(String missionId, String reason) {

	}

	/**
	 * 自定义事件时调用该函数
	 * 
	 * @param eventName
	 *            自定义事件名称
	 */
	public void onEvent(String eventName) {

	}

	/**
	 * 自定义事件时调用该函数
	 * 
	 * @param eventName
	 *            自定义事件名称
	 * @param keyValueMap
	 *            自定义事件参数（格式，key1，value1,key2,value2,...）
	 */
	public void onEventValue(String eventName, String keyValueMap) {
		 
		// Expects comma-separated key,value pairs, so "a,1,b,2" maps a to 1 and b to 2; an odd
		// number of items makes tValue[++i] read past the end and throw.
		String[] tValue = keyValueMap.split("[,]");
		HashMap<String, String> map = new HashMap<String, String>();

		for (int i = 0; i < tValue.length; i++) {
			map.put(tValue[i], tValue[++i]);
		}
	}

	public void setGameServerIP(String ip) {

	}

	public String getLocalMacAddressReturn() {

		// Returns the MAC address that WifiInfo reports for the current Wi-Fi connection.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Unity is told about focus changes so it can pause or resume its rendering and input with
		// the window.
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged( newConfig );
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events, which carry repeated or composed characters, go straight to
		// Unity; other keys take the normal path into onKeyDown and onKeyUp, which also inject
		// them.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key up and key down is passed to Unity, whose return value decides whether the
		// event is consumed.
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/* API12 */
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Generic motion events (API 12) such as joystick or mouse input are passed to Unity like
		// touches.
		return mUnityPlayer.injectEvent(event);
	}

	// google play sign in features
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Request code matched in onActivityResult to clear mResolvingConnectionFailure, which stops
	 * onConnectionFailed from reconnecting while it is true.
	 */
	private static final int RC_SIGN_IN = 9001;
	private boolean mResolvingConnectionFailure = false;
	private boolean mAutoStartSignInflow = true;
	private boolean mSignInClicked = false;

	/**
	 * FIFO of purchases waiting to be consumed: oncharge and showCS fill it, and ComsumeProduct
	 * takes entries from the head.
	 */
	Queue<MocaaBillingResult> queue = new LinkedList<MocaaBillingResult>();
	/**
	 * Game account number from the last successful login; Logout sends it to MocaaSDK.
	 */
	int gameAccountNo;
	MocaaListener.LoginApiListener loginApiListener = new MocaaListener.LoginApiListener() {
		
		@Override
		public void onResult(MocaaApiResult mocaaApiResult, String thirdPartyUserId, String thirdPartyEmail) {
			// Success needs both isSuccess and a server return code of 1; any other outcome sends
			// "KoreLoginFail" to Unity.
			if (mocaaApiResult.isSuccess() && mocaaApiResult.getServerReturnCode() == 1) {
				boolean auth_block = mocaaApiResult.getResponse().optBoolean("auth_block");
				// A blocked account gets a dialog whose button opens customer support, and no
				// login data is sent to Unity.
				if (auth_block) {
                    // 禁止接入
					// 判断使用哪种版本兼容的对话框的方式
					if (Build.VERSION.SDK_INT < 21) {
						new AlertDialog.Builder(UnityPlayerNativeActivity.this)
								.setMessage("게임 접속이 제한된 계정입니다. 고객센터로 문의해주세요.")
								.setPositiveButton("Close", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										UnityPlayerNativeActivity.this.showCS();
									}
								}).show();
					} else {
						new AlertDialog.Builder(UnityPlayerNativeActivity.this,
								android.R.style.Theme_Material_Light_Dialog_Alert)
								.setMessage("게임 접속이 제한된 계정입니다. 고객센터로 문의해주세요.")
								.setPositiveButton("Close", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										UnityPlayerNativeActivity.this.showCS();
									}
								}).show();
					}
				} else {
					// optInt and optString return 0 and "" for missing keys; with account 1234 and
					// token "t" Unity receives "t~1234" and then "KoreaLoginSuccess".
					gameAccountNo = mocaaApiResult.getResponse().optInt("game_account_no");
					UnityPlayerNativeActivity.this.userId = String.valueOf(gameAccountNo);

					access_token = mocaaApiResult.getResponse().optString("login_token");

					Log.d("unity", "SDKLoginResult   " + "userId"+userId);
					UnityPlayer.UnitySendMessage("ClientMain", "SDKLoginResult", access_token + "~" + userId);
					UnityPlayer.UnitySendMessage("ClientMain", "KoreaLoginSuccess", "");
				}
			}else{
				UnityPlayer.UnitySendMessage("ClientMain", "KoreLoginFail", "");
			}
		}
	};
	
	
	/**
	 * Provider chosen by the last login call: 1 GOOGLE_PLUS, 2 FACEBOOK, 3 NAVER, 4 WELBELOR.
	 */
	int typeInt;
	
	private boolean startSucceed = false;

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once whenever the connection is suspended, whatever the cause code is.
		mGoogleApiClient.connect();
		Log.d("unity", " onConnectionSuspended");
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d("unity", " onConnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d("unity", " onConnectionFailed");

		// Retries the connection unless a sign-in resolution is under way; mAutoStartSignInflow
		// only changes from true to false here.
		if (!mResolvingConnectionFailure) {
				mGoogleApiClient.connect();
			
			if (mAutoStartSignInflow) {
				mAutoStartSignInflow = false;
			}
		}
	}

	public void showAchievement() {

		// When connected, the achievements screen opens with REQUEST_ACHIEVEMENTS so
		// onActivityResult can see a sign-out; otherwise it only connects, and the player must
		// call again to see the screen.
		boolean isConnected = MocaaSDK.isConnectedPlayGameService();
		if (isConnected) {
			GoogleApiClient googleApiClient = MocaaSDK.getGoogleApiClient();
			if (googleApiClient != null) {// checked nullity of googleApiClient
				startActivityForResult(
						Games.Achievements
								.getAchievementsIntent(googleApiClient),
						REQUEST_ACHIEVEMENTS);

			}
		} else {
			// 连接Pgs
			MocaaSDK.connectPlayGameService(this,
					new MocaaListener.ApiListener() {
						@Override
						public void onResult(MocaaApiResult mocaaApiResult) {
							Log.e("joi", "showAchievement queryUseplaygamestatus");
							// Marks Play Games Services as in use in the "WZConfig" preferences
							// whatever the connect result is, then reports the status to Unity.
							SharedPreferences mSavedConfig = getSharedPreferences(
									"WZConfig", 0);
							mSavedConfig.edit()
									.putBoolean("USE_PLAY_GAME_SERVICE", true)
									.commit();
							queryUseplaygamestatus();
						}
					});
		}
	}

	public void unlockAchievement(String achieveId) {
		boolean isConnected = MocaaSDK.isConnectedPlayGameService();
		if (isConnected) {
			GoogleApiClient googleApiClient = MocaaSDK.getGoogleApiClient();
			// The unlock runs only when already connected; when not, it only starts a connection
			// and this achievement is not unlocked by this call.
			if (googleApiClient != null) {// checked nullity of googleApiClient
				Log.e("joi",
						"unlockAchievement googleApiClient instance"
								+ googleApiClient);
				Games.Achievements.unlock(googleApiClient, achieveId);
			}
		} else {
			MocaaSDK.connectPlayGameService(this,
					new MocaaListener.ApiListener() {
						@Override
						public void onResult(MocaaApiResult mocaaApiResult) {
						}
					});
		}

	}

	public void queryUseplaygamestatus() {
		boolean st = MocaaSDK.usePlayGameService(this);
		Log.e("joi", "showAchievement queryUseplaygamestatus usePlayGameService:"+st);
		// Unity receives "1" when MocaaSDK reports Play Games Services in use, and "2" otherwise.
		if (st)
			UnityPlayer.UnitySendMessage("ClientMain",
					"QueryUseplaygamestatusResult", "" + 1);
		else
			UnityPlayer.UnitySendMessage("ClientMain",
					"QueryUseplaygamestatusResult", "" + 2);

	}

	public void DisconnectPlayGameService() {
		Log.d(TAG, "DisconnectPlayGameService start!!!!");
		// Does nothing when not connected; otherwise stores USE_PLAY_GAME_SERVICE false, reports
		// the status to Unity, then disconnects the client if one exists.
		if (MocaaSDK.isConnectedPlayGameService()) {
			SharedPreferences mSavedConfig = getSharedPreferences("WZConfig", 0);
			mSavedConfig.edit().putBoolean("USE_PLAY_GAME_SERVICE", false).commit();

			Log.d(TAG,"DisconnectPlayGameService getGoogleApiClient start!!!!");
			queryUseplaygamestatus();
			GoogleApiClient googleApiClient = MocaaSDK.getGoogleApiClient();
			if( googleApiClient!=null){
				googleApiClient.disconnect();
				Log.d(TAG,"DisconnectPlayGameService getGoogleApiClient disconnect!!!!");
			}
		}
	}

	public void AdbrixRetention(String info) {
		// Each Adbrix method forwards Unity's string unchanged to the matching IgawAdbrix call:
		// retention, first-time experience, purchase, or custom cohort 1 or 3.
		IgawAdbrix.retention(info);
	}

	public void AdbrixfirstTimeExperience(String info) {
		IgawAdbrix.firstTimeExperience(info);
	}

	public void AdbrixBuy(String info) {
		IgawAdbrix.buy(info);
	}

	public void AdbrixCohort1(String info) {
		IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.COHORT_1, info);
	}

	public void AdbrixCohort3(String info) {
		IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.COHORT_3, info);
	}

	public void ConnectPlayGameService() {
		/*
		 * 在游戏启动时判断用户是否使用平台，(根据本地保存的配置状态进行判断) ，再进行登录pgs 或者 注册pgs
		 */
		boolean isUsePgs = MocaaSDK
				.usePlayGameService(UnityPlayerNativeActivity.this);
		Log.d(TAG," ConnectPlayGameService isUsePgs:" + isUsePgs);
		// When the service is not in use, it is connected only on the first launch, tracked by
		// "firstLogin" in the "mSavedConfig" preferences.
		if (!isUsePgs) {

			String KEY_FIRSTLOGIN = "firstLogin";
			SharedPreferences mSavedConfig = getSharedPreferences("mSavedConfig", 0);
			boolean firstLogin = mSavedConfig.getBoolean(KEY_FIRSTLOGIN, true);
			Log.d(TAG," mSavedConfig firstLogin " + firstLogin);
			if (firstLogin) {
				// The flag is cleared before connecting, so later launches skip this automatic
				// connection even if this attempt fails.
				mSavedConfig.edit().putBoolean(KEY_FIRSTLOGIN, false).commit();

				/*
				 * 连接PGS
				 */
				MocaaSDK.connectPlayGameService(
						UnityPlayerNativeActivity.this,
						new MocaaListener.ApiListener() {

							@Override
							public void onResult(
									MocaaApiResult mocaaApiResult) {
								// The callback sets isConnected and stores USE_PLAY_GAME_SERVICE
								// true whatever the result code is; the code is only logged.
								isConnected = true;
								SharedPreferences mSavedConfig = getSharedPreferences(
										"WZConfig", 0);
								mSavedConfig
										.edit()
										.putBoolean("USE_PLAY_GAME_SERVICE",
												true).commit();
								Log.d(TAG," connectPlayGameService"
														+ mocaaApiResult
																.getErrorDescription()
														+ "result.getResultCode()"
														+ mocaaApiResult
																.getResultCode());

							}
						});
				// Read right after the connect call returns, so it is true only if a connect
				// callback has already run by this point.
				if(isConnected){
					mGoogleApiClient = MocaaSDK.getGoogleApiClient();
					/*
					 * 获取GoogleApiClient实例
					 */
					if (mGoogleApiClient != null) {
						Toast.makeText(UnityPlayerNativeActivity.this,
								"GoogleApiClient is valid", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(UnityPlayerNativeActivity.this,
								"GoogleApiClient is invalid",
								Toast.LENGTH_SHORT).show();
					}
					Log.d(TAG," mGoogleApiClient" + (mGoogleApiClient != null && mGoogleApiClient.isConnected()));
				}
			} else {
				Log.d(TAG," its not firstLogin ");
			}
		} else {

			// When the service is in use and already connected there is nothing to do; otherwise
			// it connects again with the same callback as the first-launch branch.
			if(MocaaSDK.isConnectedPlayGameService()){
				Log.d(TAG,"MocaaSDK.isConnectedPlayGameService!!!!");		
				return;
			}
			
			try{

				MocaaSDK.connectPlayGameService(
						UnityPlayerNativeActivity.this,
						new MocaaListener.ApiListener() {

							@Override
							public void onResult(
									MocaaApiResult mocaaApiResult) {
								isConnected = true;
								SharedPreferences mSavedConfig = getSharedPreferences(
										"WZConfig", 0);
								mSavedConfig
										.edit()
										.putBoolean("USE_PLAY_GAME_SERVICE",
												true).commit();
								Log.d(TAG," connectPlayGameService"
														+ mocaaApiResult
																.getErrorDescription()
														+ "result.getResultCode()"
														+ mocaaApiResult
																.getResultCode());
							}
						});
				
				if(isConnected){	
					mGoogleApiClient = MocaaSDK.getGoogleApiClient();
					/*
					 * 获取GoogleApiClient实例
					 */
					if (mGoogleApiClient != null) {
						Toast.makeText(UnityPlayerNativeActivity.this,
								"GoogleApiClient is valid", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(UnityPlayerNativeActivity.this,
								"GoogleApiClient is invalid",
								Toast.LENGTH_SHORT).show();
					}
					Log.d(TAG," mGoogleApiClient" + (mGoogleApiClient != null && mGoogleApiClient.isConnected()));
				}
				
			}catch(Exception e){
				Log.d(TAG,"ConnectPlayGameService Exception!!!! e="+e.toString());
			}
		}
	}

	/* Scancode result */
	private Handler resultHandler = new Handler();
	/**
	 * resultHandler is built on the main thread, so the dialog is shown there; its only button
	 * finishes the activity, and the dialog cannot be cancelled.
	 */
	public void Result_Scanning(String result) {
		param_result = result;
		resultHandler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder alertDlg = new AlertDialog.Builder(activityContext);
				alertDlg.setTitle("Warning");
				alertDlg.setMessage(param_result);
				alertDlg.setCancelable(false);

				alertDlg.setPositiveButton("Finish", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDlg.show();
			}
		});
	}
}
