/*
 * Connects the phone to a camera over Wi-Fi and, once the camera answers, opens the live video
 * screen. A tap on the connect button records the current BSSID and camera type, locks further
 * taps and starts a background thread that sends a mode-change command over HTTP. Success opens
 * VideoActivity through uploadMsgWrite; failure posts CONNECT_FAILED to mHandler, which starts
 * another attempt until allTryCnt reaches 3 and then unlocks the button. onResume resets the lock
 * and the connection flags, and the back key or back button finishes the screen and kills the
 * process.
 */
package com.dorderex.supremo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilor.supremo.R;
import com.tortetec.example.LocalFileActivity;
import com.tortetec.example.VideoActivity;
import com.tortetec.util.ParseResult;
import com.dorderex.supremo.entity.SendCmdParseEntity;
import com.dorderex.supremo.entity.UploadMsgCollect;
import com.dorderex.supremo.util.MyResources;
import com.dorderex.supremo.util.WifiAdminTool;
import com.dorderex.supremo.util.WriteLogToDevice;
import com.dorderex.supremo.util.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectActivity extends BaseActivity {
	//version
	private TextView version;
	private AlertDialog dialog;

	private boolean allowClickButton = true;
	boolean isAppInited = false;
	private ProgressDialog progressDialog;
	private boolean wifiConnected = false;
	private boolean cameraConnected = false;
	private String firmwareVersion;
	private String cameraModel;
	private int allTryCnt = 0;
	private int reconnectTime = 0;
	private int connectTimes = 0;
	private boolean shouldWifiConfig = false;
	private List<ScanResult> cameraWifiList = new ArrayList<ScanResult>();
	private String app_status = "";

	private WifiAdminTool wifiAdmin;
	private String wifiName;

	private TextView btnConnect;
	private Timer connectTimer;
	private TimerTask task;

	private ImageView btnBack;

	private ProgressBar connectLoading;
	private TextView tvConnectInfo;
	private TextView tvDownload;

	public static final int SEARCHING_WIFI = 0;
    public static final int SEARCH_FAILED = -1;
    public static final int CONNECTING_CAMERA = 2;
    public static final int CONNECT_FAILED = -2;
    public static final int APP_STATUS = 3;
    public static final int CONNECT_SUCCESS = 1;
    public static final int APP_OK = 4;
    public static final int APP_ALL_SET = 5;


    public static boolean isFirst = false;
    public static int cameraType;
    public static String curBSSID;
    public static UploadMsgCollect upMsgC;


	private final String TAG = "QuanZhi";

	/**
	 * Built on the main thread during construction, so messages posted here from worker threads
	 * update the views on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
	            case CONNECTING_CAMERA:
	                tvConnectInfo.setText(R.string.connect_camera);
	                break;
	            case SEARCHING_WIFI:
	                tvConnectInfo.setVisibility(View.VISIBLE);
	                tvConnectInfo.setText(R.string.searching_camera);
	                break;
	            // Shows the same timeout warning as showHintDialog, keeping the dialog in a field.
	            case SEARCH_FAILED:
	                tvConnectInfo.setText(R.string.searching_camera_failed);
	                dialog = new AlertDialog.Builder(ConnectActivity.this)
	                .setPositiveButton(R.string.ok,
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                dialog.dismiss();
	                            }
	                        }).setTitle(R.string.warning_title)
	                        .setMessage(R.string.dialog_timeout)
	                        .create();
	                dialog.show();
	                break;
	            // Retry chain: the click sets allTryCnt to 0, and each failure below 3 increments
	            // it and retries, so failures at 0, 1 and 2 lead to attempts two to four, and the
	            // fourth failure (count 3) gives up and re-enables the button.
	            case CONNECT_FAILED:
	                if(allTryCnt >= 3) {
	                    wifiConnected = false;
	                    cameraWifiList.clear();
	                    tvConnectInfo.setText(R.string.connect_camera_failed);
	                    stopConnectTimer();
	                    allowClickButton = true;
	                }
	                else{
	                    startTryNextConnect();
	                }
	                break;
	            case APP_OK:
	                isFirst = true;
	            	// Stores the current SSID with its double quotes stripped.
	            	CameraApplication.CAMERA_FILTER = wifiAdmin.getSSID().replace("\"", "");
	                uploadMsgWrite();
	                break;
	            case APP_STATUS:
	            default:
	                break;
			}
		}
	};

	/**
	 * A new WifiAdminTool is made on every start, so it exists before the connect button can be
	 * tapped.
	 */
	protected void onStart() {
		super.onStart();
		// 初始化wifi 扫描类
		wifiAdmin = new WifiAdminTool(ConnectActivity.this);
	}

	/**
	 * Posts an empty message with only the given code.
	 */
	private void sendHandleMsg(int what) {
		mHandler.obtainMessage(what).sendToTarget();
	}

	/**
	 * Used when Wi-Fi is switched off, so no connection attempt is started.
	 */
	private void showHintDialog() {
		tvConnectInfo.setText(R.string.searching_camera_failed);
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.warning_title))
				.setMessage(getResources().getString(R.string.dialog_timeout))
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						}).create();
		dialog.show();
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_auto);
		// 初始化控件
		initialize();
	}

	private void initialize() {
		this.initializeTitle("", 0);
		// 初始化控件
		initView();
		try {
			version.setText("VERSION " + "5.1.1");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 连接摄像机事件

		btnConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap while an attempt and its retries run is ignored, so only one chain runs.
				if (!allowClickButton)
					return;
				allTryCnt = 0;
            	// A null BSSID becomes an empty string; otherwise it is upper-cased so later
            	// comparisons do not depend on case.
            	curBSSID = wifiAdmin.getBSSID() == null ? "" : wifiAdmin.getBSSID().toUpperCase(Locale.getDefault());
            	cameraType = wifiAdmin.isThiEYECamera(curBSSID);
            	
            	Log.e("", "Main.cameraType = " + cameraType);
                if (!wifiAdmin.isWifiEnabled())
                    showHintDialog();
                else {
                    tvConnectInfo.setVisibility(View.VISIBLE);
                    sendHandleMsg(CONNECTING_CAMERA);
                    // Taps stay locked until the retry chain fails or onResume runs again; a
                    // successful connect leaves them locked while VideoActivity is in front.
                    isFirst = true;
                    allowClickButton = false;
                    startConnectCameraNtk();       
                }
			}
			;
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				backExit();
			}
		});
		tvDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConnectActivity.this, LocalFileActivity.class);
				ConnectActivity.this.startActivity(intent);
			}
		});


	}
	
	
	/**
	 * Stores a new UploadMsgCollect in the static upMsgC, where other screens can reach it, before
	 * starting VideoActivity.
	 */
	private void uploadMsgWrite() {
		   
        showLoadingUtil();
        upMsgC = new UploadMsgCollect();
        hideLoadingUtil();
        
        Intent intent = new Intent();
        intent.setClass(this, VideoActivity.class);
        startActivity(intent);                                  //进行画面显示
    }


	// 发送消息
	public static void sendMessage(int message, Object obj, Handler mHandler) {
		Message msg = mHandler.obtainMessage();
		msg.what = message;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * Every retry forces cameraType to 8, whatever the click derived from the BSSID.
	 */
	private void startTryNextConnect()
    {
        allTryCnt ++;
        cameraType = 8;
        startConnectCameraNtk();
        
    }
	
	private void initView() {
		version = (TextView) this.findViewById(R.id.version);
		btnBack = (ImageView) this.findViewById(R.id.title_back);
		btnConnect = (TextView) this.findViewById(R.id.wifi_connect);
		tvDownload = (TextView) this.findViewById(R.id.tvDownload);
		tvDownload.setVisibility(View.GONE);
		connectLoading = (ProgressBar) this.findViewById(R.id.connectLoading);
		tvConnectInfo = (TextView) this.findViewById(R.id.tvConnecting);

		btnConnect.setText(MyResources.getString(this, R.string.connect_to_camera));				
	}

	/**
	 * Each reference is nulled after cancelling, so calling this again, or before any timer
	 * exists, does nothing.
	 */
	private void stopConnectTimer() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
	}


	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// Flag 0 asks for the basic package info only, which includes the version name.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);

		return packInfo.versionName;
	}

	/**
	 * Registers the application context and this activity with CameraApplication, then sets up
	 * device logging.
	 */
	private void initApp() {
		CameraApplication.getInstance().setAppContext(getApplicationContext());
		CameraApplication.getInstance().setCurrentApp(ConnectActivity.this);
		WriteLogToDevice.initConfiguration();
		isAppInited = true;
	}

	/**
	 * Marks the session as not T5 and goes straight to the video screen without any camera
	 * command.
	 */
	private void redirectToMain() {
		CameraApplication.isNotT5 = true;
		uploadMsgWrite();
		return;
	}
	
	/**
	 * Network I/O runs on a new thread because it must not block the UI thread; results return
	 * through runOnUiThread.
	 */
	private void startConnectCameraNtk() {
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = null;
				sleep(100);
				try {
					String cmdFw = "http://192.168.1.254/?custom=1&cmd=3001&par=1";
					// Sends command 3001 with parameter 1 to the camera's fixed local address and
					// reads the status from the parsed reply.
					String json = SendCmdParseEntity.sendCommand(cmdFw, 3001);
					ParseResult res = SendCmdParseEntity.qryResult(json);
					result =res.getStatus();
				} catch (Exception e1) {
					e1.printStackTrace();
					
					try {
						// After an exception, waits 500 ms and sends the same command once more.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String cmdFw = "http://192.168.1.254/?custom=1&cmd=3001&par=1";
					String json = SendCmdParseEntity.sendCommand(cmdFw, 3001);
					ParseResult res = SendCmdParseEntity.qryResult(json);
					// Only the second try checks for a null parse result; a null here leaves
					// result null, which counts as failure below.
					if (res != null) {
						result = res.getStatus();
					}		
				}
					// A missing status or the literal "fail" counts as a failed attempt and feeds
					// the retry logic in mHandler.
					if (result == null || result.equals("fail")) {
				    	runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				            	sendHandleMsg(CONNECT_FAILED);
				            }
				        });  
				    	Log.e(TAG, "mode_change fail");
						return;//Connection failed!
					}
				
				
				
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	uploadMsgWrite();
		            }
		        });

				
			}
		}).start();
		
		 			
		
		 }



	@Override
	protected void onResume() {
		super.onResume();
		// Clears the lock and flags each time the screen returns, including after coming back from
		// VideoActivity.
		CameraApplication.isNotT5 = true;
		allowClickButton = true;
		wifiConnected = false;
		cameraConnected = false;
		isAppInited = false;
		reconnectTime = 0;
		connectTimes = 0;
		shouldWifiConfig = false;
	}

	@Override
	protected void onPause() {
		// Stops any timer and clears the status text so a stale message is not shown on return.
		stopConnectTimer();
		tvConnectInfo.setText("");
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are consumed by returning true; every other key goes to the default
		// handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				Log.d("AppStart", "back");
				backExit();
			}
			break;
			case KeyEvent.KEYCODE_HOME: {
				Log.d("AppStart", "home");
				finish();
			}
			break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		;

		return true;

	}

	private void backExit() {
		finish();
		// Kills the app's own process after finishing, so the whole app exits rather than only
		// this screen.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
