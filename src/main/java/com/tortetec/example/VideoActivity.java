/*
 * Shows a camera's live view through LibVLC and drives the camera with HTTP commands sent from
 * worker threads; results come back to the UI through runOnUiThread or messages to eventHandler.
 * Shared fields carry the state: mode is the camera mode sent with command 3001, modeType is the
 * submode the user picked, and isRecording with recordingTime drive the record ticker. onCreate
 * sends the clock, builds the views and the player, and then onResumeTask switches the camera mode
 * and opens the stream, while checkDeviceStatus refreshes the battery, resolution, loop and
 * capacity labels. Timed modes 7 and 8 end a recording by downloading the last clip, transcoding
 * it with FFmpeg and opening an editing screen.
 */
package com.tortetec.example;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.supremo.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ClientScanResult;
import com.tortetec.util.FileItem;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ParseRecSizeResult;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;
import com.dorderex.supremo.CameraApplication;
import com.dorderex.supremo.ConnectActivity;
import com.dorderex.supremo.DialogActivity;
import com.dorderex.supremo.edit.activity.MediaPreviewActivity;
import com.dorderex.supremo.edit.activity.VideoNewCutActivity;
import com.dorderex.supremo.entity.FileEntity;
import com.dorderex.supremo.entity.PhotoResultEntuty;
import com.dorderex.supremo.entity.SendCmdParseEntity;
import com.dorderex.supremo.entity.UploadOperationCollect;
import com.dorderex.supremo.util.AppConstant;
import com.dorderex.supremo.util.LanguageStringUtil;
import com.dorderex.supremo.util.MyHandler;
import com.dorderex.supremo.util.MyResources;
import com.dorderex.supremo.util.MyToast;
import com.dorderex.supremo.util.WriteLogToDevice;
import com.dorderex.supremo.util.ui.BaseActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.util.VLCInstance;

/**
 * SurfaceHolder.Callback lets surface changes attach and detach the LibVLC output. IVideoPlayer is
 * how LibVLC reports the decoded size, through setSurfaceSize. The one View.OnClickListener serves
 * every control wired in initUI, and onClick tells them apart by view id.
 */
public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback,IVideoPlayer,View.OnClickListener{
    public static final String TAG = "VideoActivity";
    /**
     * Message codes for eventHandler. They must differ from 1, which carries the live-view-link
     * reply from onCreate, and from the other codes its switch handles, because one handler serves
     * them all.
     */
    private static final int HANDLER_BUFFER_END = 2;
    private static final int HANDLER_SURFACE_SIZE = 3;
    private static final int HANDLER_BUFFER_START = 4;
    /**
     * Filled from the reply to command 3014, keyed by each entry's cmd and holding its status. It
     * is never cleared, so a key missing from a later reply keeps its old value and
     * checkDeviceStatus still acts on it.
     */
    private Map<String, String> deviceStatusMap=new HashMap<String, String>();
    private VideoActivity mContext;
    private WifiAPUtil mWifiAPUtil;
    private ImageView title_back,wifi_level, button_changeMode,button_menu,imageView_battery,button_record,button_album;
    private LinearLayout ev_ll;
    private SeekBar seekBar_MovieEV;
    private TextView resTextView,recordTimeTextView;
    private ProgressBar video_loading_progress;
    private TextView video_loading_text;
    private View mLoadingView;
    private RelativeLayout video_root,delay_status;
    private NetState receiver;
    private WifiSSReceiver wifiSSReceiver;
    private ProgressDialog psDialog;
    private TextView record_time;
    private ImageView delay_btn;
	private TextView  current_modle ,delay_text;
    
    private boolean isHeartbeat=false;
    /**
     * Sent as par of command 3001. Besides 0 and 1, setRecordUI sets 2 before it asks the camera
     * for its file list; onResume and the edit dialog's "no" button turn 2 back to 1.
     */
    private int mode = 1;//0 is photo;1 is movie
    /**
     * Raw reply values of commands 2009 and 1003. max_rec_time is parsed as a whole number of
     * seconds when shown as HH:MM:SS, so a non-numeric value throws inside the UI code that
     * formats it.
     */
    private String max_rec_time="",free_capture_num="";
    /**
     * Written by the checkDeviceStatus worker and read by the battery runnable it posts. A query
     * that throws leaves the previous value in place.
     */
    String ack_battery;
    /**
     * Parallel lists filled together from command 3030: position i of the index list is the
     * camera's value for the label at position i of the info list. The labels go to the resolution
     * dialog, and the chosen position picks the index that is sent back through
     * setMovieRecordSize.
     */
    private ArrayList<String> movie_res_indexList=new ArrayList<String>();
    private ArrayList<String> movie_res_infoList=new ArrayList<String>();
    /**
     * Read by the record ticker on each pass, so setting it false ends that loop after its current
     * one-second sleep. While true, the back, menu, album and mode-switch controls and the EV
     * panel refuse with a toast.
     */
    private boolean isRecording=false;
    /**
     * True while the EV panel is hidden; each tap released on the video flips it.
     */
    private boolean hideEV=true;
    /**
     * Keeps setProcessing from showing the connection-failure dialog a second time while it is
     * already up.
     */
    private boolean isProcessing=false;
    
    /**
     * Submode codes used here: 1 plain movie, 2 movie with loop recording, 3 single photo, 5
     * self-timer, 6 burst, 7 and 8 timed recordings that end in editing. The label is
     * LanguageStringUtil.modeArr[modeType-1], except that 2 shows modeArr[9], the entry whose
     * mode-screen code 10 maps to 2.
     */
    private int modeType = 1;
    /**
     * Tick counter for the photo timer: the self-timer counts it down from selfArr[selfParam], and
     * burst counts it up from 1.
     */
    private int daojishi;
    private ProgressDialog progressDialog;
    /**
     * Label of the loop-recording setting. "OFF" or "off" means loop off in movie mode; any other
     * label makes modeType 2.
     */
    private String loopDuration = "OFF";
    
    private static final int SHOW_RECORD_TIME = 104;
    /**
     * Message codes: 99 carries the transcoding percent in arg1, and 88 returns the camera to
     * movie live view after a failed download or a cancelled transcode.
     */
    public static final int DOWNLOAD_VIDEO_PROGRESS_NOTIFY = 99;
    public static final int CANCEL_VIDEO_DOWNLOAD_SUCCESS = 88;
    public long downloadProcess;
    public String downloadingFilename;
    /**
     * One Timer shared by every self-timer and burst task. onDestroy cancels it, which also drops
     * any task still scheduled.
     */
    Timer timer=new Timer();
    private boolean isAlive;
    private LibVLC mMediaPlayer;
    
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    
    /**
     * Video geometry last reported by LibVLC through setSurfaceSize, kept so that
     * onConfigurationChanged can replay it. surfaceChanged also writes width and height from the
     * surface until LibVLC reports its own.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;
    private int mSarNum;
    private int mSarDen;
    FileEntity newsData;
    /**
     * changeSurfaceSize scales the view vertically by 1/scaleY, that is 1 / 1.075 ≈ 0.930, so the
     * picture is drawn about 7 percent shorter than its layout height.
     */
    private static float scaleX=1.037037f ;
    private static float scaleY=1.075f;
    
    /**
     * The full FFmpeg command line, assembled by videoCompress.
     */
    String cmd;

    /**
     * Posted by the FFmpeg poll thread when the job stops without a cancel.
     */
    private static final int VIDEO_DEAL_COMPLETED = 100;
    /**
     * FFmpeg job state: isDeal stays true while FFmpegIsRunning reports the job, dealLenMax is the
     * clip length that counts as 100 percent, and isCancelDeal is set by the dialog's cancel
     * button so that the poll loop exits without posting completion.
     */
    boolean isDeal;
    int dealLenMax;
    boolean isCancelDeal;
    /**
     * Photo-timer tick, posted through MyHandler once a second.
     */
    private static final int SHOW_RECORD_TIME_TASK = 5151;
    
    /**
     * Indexes into selfArr and burstArr, where 0 means off. Being static, they outlive this
     * activity instance, and onResume rebuilds the photo submode label from them.
     */
    public static int selfParam=0;
    public static int burstParam = 0;
    
    /**
     * Values offered by the delay dialog: selfArr entries are shown with " S" and burstArr entries
     * with " P". Index 0 of each is the "off" choice, so its value is never shown.
     */
    public static int[] selfArr=new int[5];
    public static int[] burstArr=new int[6];
    
    static {
    	// Filled once when the class loads. The delay dialog lists index 1 upward, so the lengths
    	// 5 and 6 set how many choices it offers.
    	selfArr[0] = 0;
    	selfArr[1] = 3;
    	selfArr[2] = 5;
    	selfArr[3] = 10;
    	selfArr[4] = 15;
    	burstArr[0] = 0;
    	burstArr[1] = 3; 
    	burstArr[2] = 5; 
    	burstArr[3] = 10;
		burstArr[4] = 30;
		burstArr[5] = 60;
    }
    
    /** 0:best fit                              */
    private static final int SURFACE_BEST_FIT = 0;
    /** 1:fit horizontal                        */
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    /** 2:fit vertical                          */
    private static final int SURFACE_FIT_VERTICAL = 2;
    /** 3:fill                                  */
    private static final int SURFACE_FILL = 3;
    /** 4:16:9                                  */
    private static final int SURFACE_16_9 = 4;
    /** 5:4:3                                   */
    private static final int SURFACE_4_3 = 5;
    /** 6:original                              */
    private static final int SURFACE_ORIGINAL = 6;
    
    
    /**
     * Logs the text of each message it gets and does nothing else with it.
     */
    private static Handler videoHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		Log.e("", "===handleMessage videoHandler==="+msg.obj.toString());
    	}
    };
    
    /**
     * Created with the activity on the main thread, so every case below runs on the UI thread.
     * Worker threads, the photo timer and the FFmpeg poll post here, and onCreate also hands it to
     * NVTKitModel as its Wi-Fi event listener.
     */
    private Handler eventHandler = new Handler(){
    	
   	@Override
   	public void handleMessage(Message msg) {
    switch (msg.what) {
	case SHOW_RECORD_TIME:
		// Automatic stop for the timed modes. The ticker posts, sleeps a second, then increments
		// recordingTime, so the message handled about ten seconds in reads 10 and stops mode 7,
		// and the one about 120 seconds in reads 120 and stops mode 8.
		if(modeType == 7&&recordingTime>9||modeType == 8&&recordingTime>119){
    		isRecording = false;//stop record	
          	record_time.setVisibility(View.INVISIBLE);
          	// Puts the capacity time back in the top bar, turning seconds into HH:MM:SS; for
          	// example, 3725 gives 01:02:05.
          	int sec=Integer.valueOf(max_rec_time);
          	recordTimeTextView.setText(String.format("%02d",sec/3600)+":"+String.format("%02d",(sec/60)%60)+":"+String.format("%02d",sec%60));
          	Toast.makeText(mContext, "please wait", 100).show();
          	// The stop runs on a worker because it stops the player and waits on command 2001.
          	// setRecordUI afterwards sees isRecording false and, for modes 7 and 8, starts
          	// fetching the clip to edit.
          	new Thread(){

            public void run() {
            	super.run();
                mMediaPlayer.stop();
                String cmd="http://192.168.1.254/?custom=1&cmd=2001&par=0";
                SendCmdParseEntity.sendCommand(cmd,2001);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       setRecordUI();
                        
                    }
                });
            }
        }.start();
		}else{
			showRecordTime();
		}
		break;
	// Reached when FFmpeg finished without a cancel. Mode 7 opens MediaPreviewActivity and mode 8
	// opens VideoNewCutActivity, each with the downloaded name and the transcoded outPath. Mode 8
	// also passes the length as recordingTime in milliseconds, so 45 seconds gives 45000.
	case VIDEO_DEAL_COMPLETED:
		progressDialog.dismiss();
		
	    Intent it1 = new Intent();
	    if(modeType == 7){
			it1.setClass(mContext, MediaPreviewActivity.class);
			it1.putExtra("file_name", fileName);
			it1.putExtra("path", outPath);
	    }else if(modeType == 8){
	    	it1.setClass(mContext, VideoNewCutActivity.class);
	    	it1.putExtra("file_path", fileName);
			it1.putExtra("path", outPath);
	    	it1.putExtra("file_duration", recordingTime*1000);
	    }
		startActivity(it1);
		break;
    // Sent after a failed download or a cancelled transcode. It sets mode back to 1 and runs
    // onResumeTask, which resends command 3001 and reopens the movie stream.
    case CANCEL_VIDEO_DOWNLOAD_SUCCESS:
    	progressDialog.dismiss();
		mode = 1;
		
		try {
			onResumeTask();
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("", "======1"+ e1.getMessage());
		} 

		break;
		
    // arg1 is the percent computed by the poll thread in videoCompress.
    case DOWNLOAD_VIDEO_PROGRESS_NOTIFY:
		WriteLogToDevice.writeLog("[Normal] -- PbVideoActivity", "receive DOWNLOAD_VIDEO_PROGRESS_NOTIFY progress = " + msg.arg1);
	    progressDialog.setProgress(msg.arg1);
        break;
        
	// One photo-timer tick; ticks come a second apart after a 500 ms start delay. The text shows
	// daojishi before this tick changes it.
	case SHOW_RECORD_TIME_TASK:
		
		video_loading_text.setText(daojishi+"");
		// Self-timer example: selfParam 1 sets daojishi to 3, so the ticks show 3, 2, 1 and 0, and
		// the shot fires on the fourth tick, about 3.5 seconds after the press. The post-decrement
		// leaves daojishi at -1 when the timer is cancelled.
		if (modeType == 5) {
			// self timer: count down, then take the photo
			if(daojishi--==0){
				new Thread(takePhotoTask).start();
			
				inThePhoto = false;
				button_record.setImageResource(R.drawable.iv_video_start);
				mLoadingView.setVisibility(View.GONE);
				if (recordTimeTask != null)
					recordTimeTask.cancel();
			}
		}else {
			Log.e("", "takePhoto daojishi = "+daojishi);
			// Burst compares first and then increments. With burstParam 1 the limit is 3: ticks
			// reading 1, 2 and 3 each start a shot and leave daojishi at 2, 3 and 4, and the tick
			// reading 4 ends the burst. The last shot therefore sees 4, the limit plus one, which
			// is the value takePhoto checks before it reads the free count.
			if (daojishi++ <= burstArr[burstParam])
				new Thread(takePhotoTask).start();
			else {
				inThePhoto = false;
				button_record.setImageResource(R.drawable.iv_video_start);
				mLoadingView.setVisibility(View.GONE);
				if (recordTimeTask != null)
					recordTimeTask.cancel();
			}
		}
		break;
      // Reply to command 2019 from onCreate. When it names MovieLiveViewLink, both links are
      // parsed into Util.movie_url and Util.photo_url, which every later playMRL call in this
      // class opens.
      case 1:
      { 	
      	 String eventText = (String) msg.obj;
           if (eventText != null)
           {    if (Util.isContainExactWord(eventText, "MovieLiveViewLink"))
               {    
                    Map liveView = SendCmdParseEntity.getLiveViewFMT(eventText);
                    if (liveView != null) {
    					  if(liveView.get("MovieLiveViewLink")!=null){
    		    				Util.movie_url = liveView.get("MovieLiveViewLink").toString();
    		    				Util.photo_url = liveView.get("PhotoLiveViewLink").toString();
    		    			
    		    		  }
                     }
               }
           }
           break;
      }
      // Posted by mVlcHandler once playback has started.
      case HANDLER_BUFFER_END: {
          hideLoadingUtil();
          break;
      }

      case HANDLER_BUFFER_START: {
          showLoadingUtil();
          break;
      }
          
      // Posted from setSurfaceSize so that the resize runs on the UI thread.
      case HANDLER_SURFACE_SIZE: {
          changeSurfaceSize();
          break;
      }

      // Any other code arrives with a text obj. "6" shows a dialog whose only button closes the
      // activity, "1", "-9" and "7" only toast, and any other text is just logged.
      default: {
          String text = msg.obj.toString();
          Log.e("", "===handleMessage eventHandler==="+text);
          if(text.equals(String.valueOf(6))){
          	
    				Toast.makeText(VideoActivity.this,Util.getString(mContext, R.string.disconnect_msg1), Toast.LENGTH_SHORT).show(); 
                  // Replaces the shared psDialog, which setProcessing also uses.
                  psDialog = new ProgressDialog(VideoActivity.this);
                  psDialog.setMessage(Util.getString(mContext, R.string.disconnect_msg));
                  psDialog.setCancelable(false);
                  psDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, Util.getString(mContext, R.string.close), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                          finish();
                      }
                  });
                  psDialog.show();
           
          }else if(text.equals(String.valueOf(1))){
          	
        	  Toast.makeText(VideoActivity.this, "Motion Detect!!!!!", Toast.LENGTH_SHORT).show();
          }else if(text.equals(String.valueOf(-9))){
          	
        	  Toast.makeText(VideoActivity.this, "Slow Card!!!!!", Toast.LENGTH_SHORT).show();
          }else if(text.equals(String.valueOf(7))){
        	  Toast.makeText(VideoActivity.this, "Remove by other!!!!!", Toast.LENGTH_SHORT).show();
          }
          break;
      }
    }
   }
    };

    private int mCurrentSize = SURFACE_BEST_FIT;

    /**
     * Receives LibVLC events through EventHandler, which is registered in setupView and removed in
     * onDestroy. The event id is in the message bundle under "event", and only MediaPlayerPlaying
     * is acted on.
     */
    private Handler mVlcHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
            if (msg == null || msg.getData() == null)
                return;

            switch (msg.getData().getInt("event")) {
                case EventHandler.MediaPlayerPlaying:
                    // playback started, hide the loading view
                    eventHandler.removeMessages(HANDLER_BUFFER_END);
                    // Removing first keeps a single pending hide request when playing events
                    // arrive in quick succession.
                    eventHandler.sendEmptyMessage(HANDLER_BUFFER_END);
                    break;
                default:
                    break;

            }
        }
    };

	/**
	 * Timestamp format for the upload records built in collectOperationCollect.
	 */
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  /**
   * The photo-timer task currently scheduled on timer; each self-timer or burst start replaces it.
   */
  TimerTask recordTimeTask;
    /**
     * The order of these calls matters. mContext must be set before initUI, which looks labels up
     * with it, and setupView must create mMediaPlayer before onResumeTask's playback runnable
     * runs. initSetup's immediate network check can show its dialog before the live view starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        
        this.mContext = this;
        // Registers this activity with the application object.
        CameraApplication.getInstance().addActivity(this);
        psDialog = new ProgressDialog(this);
        
        initMovieDate();
        
        initBg();
        initUI();
        initSetup();
        setupView();
        Util.checkLocalFolder();
        // The new ProfileItem is not kept; this class later reads ProfileItem's static lists of
        // capture sizes and loop options.
        new ProfileItem();
        NVTKitModel.setWifiEventListener(eventHandler);
        
        // Asks the camera for its live view links with command 2019 and hands the raw reply to
        // case 1 of eventHandler, which stores them in Util.
        new Thread() {
			public void run() {
				super.run();
				String cmd = "http://192.168.1.254/?custom=1&cmd=2019";
				String result = SendCmdParseEntity.sendCommand(cmd, 2019);
				Message msg=new Message();
				msg.what=1;
				msg.obj=result;
				eventHandler.sendMessage(msg);

			}
		}.start();

   		// onCreate starts the first mode switch and playback itself. onResume skips that when
   		// ConnectActivity.isFirst is set, only clearing the flag.
   		try {
   			onResumeTask();
   		} catch (Exception e) {
   			e.printStackTrace();
   			Log.e("", "======1"+ e.getMessage());
   		}

    }
    
    
    
    /**
     * Sends the phone's current date (command 3005) and time (command 3006) to the camera on a
     * worker thread; the replies are not checked. No field is zero-padded, so minute 5 is sent as
     * "5", not "05".
     */
    private void initMovieDate(){
        Calendar c = Calendar.getInstance();    
        final String year=c.get(Calendar.YEAR)+"";
        // Calendar.MONTH counts from 0, so one is added and January is sent as 1.
        final String month=(c.get(Calendar.MONTH)+1)+"";
        final String day=c.get(Calendar.DATE)+"";
        final String hour=c.get(Calendar.HOUR_OF_DAY)+"";
        final String minute=c.get(Calendar.MINUTE)+"";
        final String second=c.get(Calendar.SECOND)+"";
        
        Log.e("", "Calendar = "+year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second);
        
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				String cmd="http://192.168.1.254//?custom=1&cmd=3005&str="+year+"-"+month+"-"+day;
				SendCmdParseEntity.sendCommand(cmd,0);
				
				 cmd="http://192.168.1.254//?custom=1&cmd=3006&str="+hour+":"+minute+":"+second;
				 SendCmdParseEntity.sendCommand(cmd,0);
				
			}
		}).start();
		
    }
    /**
     * Switches the camera to the current mode and reopens the stream, with the route chosen by the
     * phone's hotspot state. With the hotspot disabled, status is refreshed and command 3001 is
     * sent at once. With it enabled, the camera is first located through the MAC that
     * checkDeviceStatus saved. Workers call this too, so all UI work inside goes through
     * runOnUiThread or setLoading. Any other hotspot state only shows the loading view.
     */
    private void onResumeTask() throws Exception {
    	// A new WifiAPUtil is made on each call; checkDeviceStatus and the hotspot branch use the
    	// same instance.
    	mWifiAPUtil=new WifiAPUtil(this);
    	Log.e(TAG, "onResumeTask mode = " + mode);
    	
        setLoading(true);
        
        if(mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)){ //wifi上网
        	 checkDeviceStatus();
        	 
        	
        	 new Thread(new Runnable() {
				
				@Override
				public void run() {
									
					sleep(100);
					String ack=null;
					try {
						// A null parse result makes getStatus throw, so the catch waits 500 ms and
						// tries the command once more; a second null leaves ack null.
						ack = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par="+mode,3001)).getStatus();
					} catch (Exception e) {
						e.printStackTrace();
						sleep(500);
						ParseResult res = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par="+mode,3001));
						if(res!=null){
							ack = res.getStatus();
						}
					}
					
					// No reply and a "fail" status both end here with a toast and no playback, and
					// setLoading(false) is not called on this path.
					if(ack==null||ack.equals("fail")){
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(VideoActivity.this,"mode_change fail", 100).show();
							}
						});
						Log.e(TAG,"mode_change fail");
						
					}else{
						sleep(200);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// Play video if we got the url
									Log.e("", "===videoPlayForLiveView===");
									// In movie mode playMRL is skipped while the player is already
									// playing, so an open stream is not restarted; the photo
									// stream is always reopened.
									if(mode == 1){
										if(!mMediaPlayer.isPlaying()){
											mMediaPlayer.playMRL(Util.movie_url);
										}
									} else if (mMediaPlayer != null){
										mMediaPlayer.playMRL(Util.photo_url);
									}
									setLoading(false);
						       } catch (Exception e) {
				                       e.printStackTrace();
				                       Log.e("", "===exception2==="+e.getMessage());
				                 } 
								
							}
						});
						
					}
					
				}
			}).start();
        	
      }else if(mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)){//作为热点
        	
    		SharedPreferences setting = getSharedPreferences("device_info",
    				MODE_PRIVATE);
    	
    		// device_mac is written only by checkDeviceStatus after a heartbeat reply while the
    		// hotspot was disabled. A phone that never reached the camera that way gets the
    		// disconnect dialog.
    		String mac=setting.getString("device_mac", null);
    		if(mac==null){
    			runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						psDialog = new ProgressDialog(VideoActivity.this);
						psDialog.setMessage(Util.getString(mContext,
								R.string.disconnect_msg));
						psDialog.setCancelable(false);
						psDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
								Util.getString(mContext, R.string.close),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
									}
								});
						psDialog.show();
						
					}
				});
    			
    		}else{
    			// Results arrive in onDeviceConnect, where a null IP shows the power-off dialog;
    			// onFinishScan does nothing.
    			mWifiAPUtil.checkDeviceConnect(mac,true, new FinishScanListener() {
					
					@Override
					public void onFinishScan(ArrayList<ClientScanResult> clients) {
						
					}
					
					@Override
					public void onDeviceConnect(String device_ip) {
						
						// The IP is stored before the null check, so a null result is stored as
						// well.
						Util.setDeviceIP(device_ip);
						
						if(device_ip==null){
							Log.e("VideoActivity", "device_ip == null");
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									psDialog = new ProgressDialog(VideoActivity.this);
									psDialog.setMessage(Util.getString(mContext,
											R.string.camera_poweroff));
									psDialog.setCancelable(false);
									psDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
											Util.getString(mContext, R.string.close),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
													finish();
												}
											});
									psDialog.show();
									
								}
							});
						}else{
							
							Util.setDeviceIP(device_ip);
							
							
							new Thread(new Runnable() {
								
								@Override
								public void run() {
										
									sleep(100);
									// Unlike the direct route, a null reply here is only logged:
									// there is no retry and no toast.
									ParseResult res = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par="+mode,3001));
									String ack = res == null ? null : res.getStatus();
									if(ack==null){
										Log.e("VideoActivity", "mode_change fail");
									}else{
										
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												
											   try {
													// Play video if we got the url
													Log.e("", "===videoPlayForLiveView 3===");
													if(mode == 1){
														if(!mMediaPlayer.isPlaying()){
															mMediaPlayer.playMRL(Util.movie_url);
														}
													} else if (mMediaPlayer != null){
														mMediaPlayer.playMRL(Util.photo_url);
													}
													setLoading(false);
										       } catch (Exception e) {
								                       e.printStackTrace();
								                       Log.e("", "===exception3==="+e.getMessage());
								                 } 
												
											}
										});
										
									}
									
								}
							}).start();
							
						}
					}
				});
    		}
		
        	
        }
        
        
    }
    
    /**
     * Restores the photo submode from the static selfParam and burstParam, with the self-timer
     * taking priority when both are set. It then takes one of three paths: on the first entry it
     * only clears ConnectActivity.isFirst; on return from elsewhere in movie or photo mode it just
     * reopens the stream; and after the file list or with mode 2 it runs the full onResumeTask,
     * which resends command 3001 with mode reset to 1.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	isAlive=true;
    	mSurfaceView.setKeepScreenOn(true);
    	
    	if (mode == 0) {
			if (selfParam > 0) {
				modeType = 5;
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[4]));
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(selfArr[selfParam]+" S");
			}
			else if (burstParam > 0) {
				modeType = 6;
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[5]));
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(burstArr[burstParam]+" P");
			}
			else {
				modeType = 3;
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[2]));
				delay_status.setVisibility(View.GONE);
			}
		}
    	if(ConnectActivity.isFirst){
    		ConnectActivity.isFirst = false;
    	}
		else if (!FileListActivity.isFileList && mode != 2){
			if(mode == 1){
				if(!mMediaPlayer.isPlaying()){
					mMediaPlayer.playMRL(Util.movie_url);
				}
			} else if (mMediaPlayer != null){
				mMediaPlayer.playMRL(Util.photo_url);
			}
	    	// A raised MenuActivity.isSet is consumed here and triggers a status refresh.
	    	if (MenuActivity.isSet) {
	    		MenuActivity.isSet = false;
	    		checkDeviceStatus();
			}
		}
		else {
			video_loading_text.setText("");
			// Leaving the file list in photo mode returns to plain movie, and mode 2 from the edit
			// flow also becomes movie.
			if (FileListActivity.isFileList && mode == 0) {
				mode = 1;
				modeType = 1;
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[0]));
			}
			if (mode == 2) {
				mode = 1;
			}
			// Cleared so that the next resume takes the replay path again.
			FileListActivity.isFileList = false;
			try {
				onResumeTask();
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.e("", "======1"+ e1.getMessage());
			} 
		}
    }
    
    /**
     * Stops the stream on every pause; onResume opens it again.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	isAlive=false;
    	mSurfaceView.setKeepScreenOn(false);
    	if (mMediaPlayer != null)
            mMediaPlayer.stop();
    }
    
    /**
     * Runs all status queries in order on one worker thread: heartbeat (3016), battery (3019),
     * movie sizes (3030), device status (3014), then 2009 and 1003. It ends with one UI runnable
     * that sets the record button, the capacity text and the submode label. Runnables posted along
     * the way reach the UI thread in the order posted, so that final block sees loopDuration and
     * modeType as already set from key 2003. Anything thrown after the battery step skips the
     * rest, including the final update.
     */
    private void  checkDeviceStatus(){
    	new Thread(new Runnable() {

			@Override
			public void run() {
				
				ParseResult result=SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3016",3016));
				String ack_heartbeat=null;
				// A null result makes getStatus throw, which leaves ack_heartbeat null and shows
				// the connection-failure dialog.
				try {
					ack_heartbeat=result.getStatus();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(ack_heartbeat==null){
					Log.e(TAG, "heartbeat no response");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setProcessing(true);
							
						}
					});

				}else{
					// isHeartbeat is only ever set to true, here. Once one heartbeat has
					// succeeded, later runs carry on to the queries even when the heartbeat gets
					// no reply.
					isHeartbeat=true;
					// With the hotspot disabled, the camera's MAC is saved so that the hotspot
					// route of onResumeTask can find the camera later.
					if(mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)){
						SharedPreferences setting = getSharedPreferences("device_info",
						MODE_PRIVATE);
						SharedPreferences.Editor editor = setting.edit();
						editor.putString("device_mac", mWifiAPUtil.getDeviceMac());
						editor.commit();
					}
					
				}
				//battery status
		    	if(isHeartbeat){
		    		try {
						ack_battery=SendCmdParseEntity.qryResultValue(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3019",3019)).getValue();
					} catch (Exception e) {
						e.printStackTrace();
					}

		    		if(ack_battery==null){
			    		Log.e(TAG, "battery no response");
			    	}else{
			    		
			    		runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Battery codes map to icons: "0" gives battery_3, "1" and "2"
								// give battery_2, "4" gives battery_1, "3" gives battery_0 plus a
								// low-power toast, and "5" gives the charging icon. Any other
								// value leaves the icon unchanged.
								switch (ack_battery) {
						        case "0":
						        	imageView_battery.setImageResource(R.drawable.battery_3_nor);
						        	break;
						        case "1":
						        case "2":
						        	imageView_battery.setImageResource(R.drawable.battery_2_nor);
						        	break;
						        case "4":
						        	imageView_battery.setImageResource(R.drawable.battery_1_nor);
						        	break;
						        case "3":
						        	imageView_battery.setImageResource(R.drawable.battery_0_nor);
						        	MyToast.makeText(mContext, MyResources.getString(mContext, R.string.low_power));
						        	break;
						        case "5":
						        	imageView_battery.setImageResource(R.drawable.battery_charging);
						        	break;
				        		}
								
							}
						});
			    		
			    	}
		    	
		  	//movie resolution query
				try {
					List<ParseRecSizeResult> p=SendCmdParseEntity.qryRecSizeListResult(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3030",3030));
					// Both lists are cleared before the refill so that repeated checks do not pile
					// up entries or break the index pairing.
					movie_res_indexList.clear();
					movie_res_infoList.clear();
					for (int i = 0;i < p.size(); i++) {
						ParseRecSizeResult resul=p.get(i);
						movie_res_indexList.add(resul.getIndex());
		                     String name=resul.getName();
		                     if(name.equals("2880x2160P24")){
		                    	 name="4K 24fps";
		                     }else if(name.equals("2560x1440P30")){
		                    	 name="2K 30fps";
		                     }else if(name.equals("848x480P30")){
		                    	 name="WVGA P30";
		                     }else if(name.equals("640x480P240")){
		                    	 name="VGA P240";
		                     }else if(name.equals("640x480P30")){
		                    	 name="VGA P30";
		                     }else if(name.equals("320x240P30")){
		                    	 name="QVGA P30";
		                     }else{
		     					// Names without a fixed label lose their width and gain spaced
		     					// frame rates: "1920x1080P30" becomes "1080P30" and then "1080P
		     					// 30fps". The replace touches every "P" in the remainder.
		     					name = name.substring(name.indexOf("x")+1);
		     					name = name.replace("P", "P ")+"fps";
		                     }
						
						movie_res_infoList.add(name);
					}
					if(movie_res_indexList==null||movie_res_indexList.isEmpty()){
						Log.e(TAG, "query_movie_size fail");
					}

		    	//device information
					List<ParseResult> statusList=SendCmdParseEntity.qryDeviceStatusListResult(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3014",3014));
					// Each entry becomes deviceStatusMap[cmd] = status; a key repeated within one
					// reply keeps its last status.
					for (int i = 0; i < statusList.size(); i++) {
						ParseResult res=statusList.get(i);
						deviceStatusMap.put(res.getCmd(), res.getStatus());
					}
					
					sleep(200);
					
					// HashMap iteration order is not defined, so the keys below may be handled in
					// any order; each one posts its own UI runnable.
					Iterator<Map.Entry<String, String>> iter = deviceStatusMap.entrySet().iterator(); 
				    while(iter.hasNext()){ 
				        
				        Map.Entry<String, String> entry = iter.next(); 
				        final String  key = entry.getKey(); 
				        final String  val = entry.getValue(); 
				        Log.e("", "movie_res_infoList = " + movie_res_infoList + "key = " + key +"val = "+val);
				        // Key 2002, in movie mode only, holds the current size index. Its position
				        // in movie_res_indexList picks the label shown, and a value absent from
				        // the list changes nothing.
				        if(key.equals("2002")&&mode==1){
									if (movie_res_indexList != null) {
										for (int j = 0; j < movie_res_indexList.size(); j++) {
										if (val.equals(movie_res_indexList.get(j))) {
											final int index = j;
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													resTextView.setText(movie_res_infoList
															.get(index));
												}
											});
											break;
										}
										}
									}
			                    	
			                   
				        }
				        // Loop status is not applied while modeType is 5 or 6.
				        if ((modeType != 5) && (modeType != 6)) {
				        if(key.equals("2003")){
				        	runOnUiThread(new Runnable() {
	        					
	        					@Override
	        					public void run() {
	        						// The status is an index into ProfileItem.list_cyclic_rec. In
	        						// movie mode, index 0 sets modeType 1 and any higher index
	        						// sets 2, but modes 7 and 8 keep their modeType. An index past
	        						// the end of the list keeps the previous loopDuration.
	        						int cyclicRecord = Integer.valueOf(val);
	        						if(cyclicRecord < ProfileItem.list_cyclic_rec.size()){
										loopDuration = ProfileItem.list_cyclic_rec.get(cyclicRecord);
			        				}
			        				if (cyclicRecord<1) {
			        					if (mode == 1 && modeType != 1 
			        							&& modeType != 7
			        							&& modeType != 8)
			        						modeType = 1;
			        				}
			        				else {
			        					if (mode == 1 && modeType != 7
	        								&& modeType != 8)
			        						modeType = 2;
			        				}
									// An empty localized string falls back to showing the raw
									// label.
									String time = LanguageStringUtil.getRString(mContext, loopDuration);
									if(time.equals("")){
										delay_text.setText(loopDuration);
									}else{
										delay_text.setText(time);
									}
	        				}
			        		});
			        	}
			        }
				        if(key.equals("2005")){
							runOnUiThread(new Runnable() {
	        					
	        					@Override
	        					public void run() {
	        						
			        				// Key 2005 sets the EV seek bar to the numeric status.
			        				seekBar_MovieEV.setProgress(Integer.valueOf(val));
			        				
	        					}
	        				});
							
				        }
				        // Key 1002, in photo mode only, is an index into
				        // ProfileItem.list_capturesize. An index beyond the list makes the camera
				        // switch to index 3, reruns onResumeTask and shows entry 3, and continue
				        // then skips the normal label.
				        if (key.equals("1002")&&mode == 0) {//photo resolution
			        		int valPh = Integer.valueOf(val);
			        		if (valPh > ProfileItem.list_capturesize.size()-1) {
			        			SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1002&par=3",1002);
			        			try {
									// With the hotspot disabled, this onResumeTask starts another
									// status check of its own on a new thread.
									onResumeTask();
								} catch (Exception e1) {
									e1.printStackTrace();
									
								}
			        			setLoading(false);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										resTextView.setText(ProfileItem.list_capturesize
												.get(3));
										psDialog.dismiss();
									}
								});
			        			continue;
			        		}
			        		final int value = valPh;
			        		runOnUiThread(new Runnable() {
								@Override
								public void run() {
									resTextView.setText(ProfileItem.list_capturesize.get(value));
								}
							});
			        		
			        	}
				    }
				    ParseResult p5=SendCmdParseEntity.qryResultValue(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2009",2009));
				    max_rec_time=p5.getValue();
				    
				    ParseResult p1=SendCmdParseEntity.qryResultValue(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1003",1003));
				    free_capture_num=p1.getValue();
				    
				    Log.e("", "max_rec_time = "+max_rec_time+",free_capture_num = "+free_capture_num);
				    
		            runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
					    	 // The final UI pass. The record button and counter follow
					    	 // isRecording, and photo mode shows the free capture count.
					    	 if(!isRecording){
					          	record_time.setVisibility(View.INVISIBLE);
					          	button_record.setImageResource(R.drawable.iv_video_start);
					          	
					          }else{
					          	record_time.setVisibility(View.VISIBLE);
					          	record_time.setText("00:00:00");
					          	button_record.setImageResource(R.drawable.iv_video_stop);
					          	recordTimeTextView.setText(Util.getString(mContext, R.string.Recording));
					          }
					    	 if (mode == 0) {
					    		recordTimeTextView.setText(free_capture_num);
							} else if(mode == 1)  {
								// Timed modes hide the delay row and show the full capacity time.
								// For other movie modes, loopDuration alone decides the final
								// modeType: OFF gives 1 with label modeArr[0], and anything else
								// gives 2 with modeArr[9].
								if (modeType == 7 
										|| modeType == 8) {
									delay_status.setVisibility(View.GONE);

									current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[modeType-1]));
									// Seconds become HH:MM:SS as in eventHandler; for example, 125
									// gives 00:02:05.
									int sec=Integer.valueOf(max_rec_time);
							        recordTimeTextView.setText(String.format("%02d",sec/3600)+":"+String.format("%02d",(sec/60)%60)+":"+String.format("%02d",sec%60));
								}
								else {
									if (loopDuration.equals("OFF") || loopDuration.equals("off")) {
										modeType = 1;
										delay_status.setVisibility(View.GONE);

										current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[0]));
									}
									else {
										delay_status.setVisibility(View.VISIBLE);
										
										String time = LanguageStringUtil.getRString(mContext, loopDuration);
										if(time.equals("")){
											delay_text.setText(loopDuration);
										}else{
											delay_text.setText(time);
										}
										
										modeType = 2;
										current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[9]));
									}
									int sec=Integer.valueOf(max_rec_time);
									recordTimeTextView.setText(String.format("%02d",sec/3600)+":"+String.format("%02d",(sec/60)%60)+":"+String.format("%02d",sec%60));
								}
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
					
			
				}}}).start();
		}
    
    /**
     * Binds the views and listeners. The EV panel starts hidden and the mode label starts at plain
     * movie (modeArr[0]), which matches the initial modeType 1.
     */
    private void initUI(){
		title_back=(ImageView) findViewById(R.id.title_back);
		wifi_level=(ImageView) findViewById(R.id.wifi_level);
		button_changeMode=(ImageView) findViewById(R.id.button_mode_switch);
		ev_ll=(LinearLayout) findViewById(R.id.ev_ll);
		seekBar_MovieEV=(SeekBar) findViewById(R.id.seekBar_MovieEV);
		ev_ll.setVisibility(View.INVISIBLE);
		
		button_menu=(ImageView) findViewById(R.id.button_menu);
		resTextView=(TextView) findViewById(R.id.textView_top_resolution);
		recordTimeTextView=(TextView) findViewById(R.id.textView_top_max_record_time);
		imageView_battery=(ImageView) findViewById(R.id.imageView_battery);
		button_record=(ImageView) findViewById(R.id.button_record);
		button_album=(ImageView) findViewById(R.id.button_album);
		record_time = (TextView)findViewById(R.id.record_time);
		delay_status=(RelativeLayout) findViewById(R.id.delay_status);
		delay_btn=(ImageView) findViewById(R.id.delay_btn);
		delay_text = (TextView)findViewById(R.id.delay_text);
		current_modle = (TextView)findViewById(R.id.current_modle);
		current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[0]));
		title_back.setOnClickListener(this);
		button_changeMode.setOnClickListener(this);
		button_menu.setOnClickListener(this);
		button_album.setOnClickListener(this);
		button_record.setOnClickListener(this);
		delay_btn.setOnClickListener(this);
		resTextView.setOnClickListener(this);
    	
    	// The EV value is sent only when the finger lifts, from a worker thread, and a null reply
    	// from NVTKitModel.setMovieEV toasts "MovieEV fail". While recording, the change is
    	// refused with a toast, but the bar keeps its new position.
    	seekBar_MovieEV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(!isRecording){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							String ack=NVTKitModel.setMovieEV(String.valueOf(seekBar_MovieEV.getProgress()));
							Log.e(TAG, "ack = "+ack+",seekBar_MovieEV = "+seekBar_MovieEV.getProgress());
							Log.e(TAG, "ack = "+ack);
							if(ack==null){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(VideoActivity.this, "MovieEV fail", Toast.LENGTH_SHORT).show();
									}
								});
							}		
							
						}
					}).start();
					
				}else{
					 Toast.makeText(VideoActivity.this,Util.getString(mContext, R.string.recording_msg1), Toast.LENGTH_SHORT).show(); 
				}
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});	
    }
    
    /**
     * Both receivers stay registered until onDestroy. NetState is called once by hand with a null
     * intent so that the connection is checked at start, which works because its onReceive never
     * reads the intent. The RSSI receiver's constructor also sets the icon at once.
     */
    private void initSetup() {
        // register network change.
        receiver = new NetState();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        receiver.onReceive(VideoActivity.this, null);

        // register signal intensity
        IntentFilter WifiSSFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        wifiSSReceiver = new WifiSSReceiver();
        registerReceiver(wifiSSReceiver, WifiSSFilter);
    }
    /** signal intensity */
	private class WifiSSReceiver extends BroadcastReceiver {
		/**
		 * Keeps the Wi-Fi icon current, setting it once on creation and again on every RSSI change
		 * broadcast.
		 */
		private WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		public WifiSSReceiver() { 
			changeWifiStatusIcon(); 
		} 
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			changeWifiStatusIcon(); 
		} 

		private void changeWifiStatusIcon() {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// A null BSSID means the phone has no Wi-Fi connection, and no_wifi is shown.
			if (info.getBSSID() != null) {
				// calculateSignalLevel splits the RSSI into levels 0 to 7, and the switch pairs
				// them onto four icons; level 5, for example, shows wifi_signal_3.
				int strength = WifiManager.calculateSignalLevel(info.getRssi(), 8);
				WriteLogToDevice.writeLog("Main", "SS: " + strength);
				switch (strength) {
					case 0: 
					case 1: {
						wifi_level.setBackgroundResource(R.drawable.wifi_signal_1);
						break;
					}
					case 2: 
					case 3: {
						wifi_level.setBackgroundResource(R.drawable.wifi_signal_2);
						break;
					}
					case 4: 
					case 5: {
						wifi_level.setBackgroundResource(R.drawable.wifi_signal_3);
						break;
					}
					case 6: 
					case 7: {
						wifi_level.setBackgroundResource(R.drawable.wifi_signal_4);
						break;
					}
				}
			} else {
			    	wifi_level.setBackgroundResource(R.drawable.no_wifi);
			}
		}
    }
	/**
	 * Sets this.mode at once on the calling thread. On a worker it then stops playback, waits a
	 * second, sends command 3001 with the new mode and, if there is a reply, waits another second
	 * and opens the matching stream. The status refresh and hiding the loading view follow whether
	 * or not the switch succeeded.
	 */
	private void changeMode(final int mode) {
       
    	this.mode = mode;
    	new Thread(new Runnable() {
			
			@Override
			public void run() {

		    	if(mMediaPlayer != null){
		    		mMediaPlayer.stop();
		    	}

				sleep(1000);
				
				String json=SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par="+mode,3001);
				String ack=null;
				if(SendCmdParseEntity.qryResult(json)!=null){
					ack=SendCmdParseEntity.qryResult(json).getStatus();

				}
				
				if(ack==null){
					Log.e(TAG, "mode_change fail");
				}
				
				if(ack==null){
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(VideoActivity.this, Util.getString(mContext, R.string.changeMode_fail), Toast.LENGTH_SHORT).show();
						}
					});
					
				}else{
					sleep(1000);
					try {
						// Play video if we got the url
						if(mode == 1){
							if(!mMediaPlayer.isPlaying()){
								mMediaPlayer.playMRL(Util.movie_url);
							}
						} else if (mMediaPlayer != null) {
							mMediaPlayer.playMRL(Util.photo_url);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				
					
				}
				
				checkDeviceStatus();
				setLoading(false);
				
			}
		}).start();
    	
	}
    /**
     * Posts to the UI thread, so workers can call it. While recording, it shows a 00:00:00 counter
     * and the stop icon. After a stop in mode 7 or 8, it sets mode 2, switches the camera with
     * command 3001 par 2, lists its files with command 3015 and takes the last listed entry. A
     * name ending in MP4 or MOV becomes a download URL offered through showConfirmDialog.
     */
    private void setRecordUI(){
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 if(!isRecording){
			          	record_time.setVisibility(View.INVISIBLE);
			          	button_record.setImageResource(R.drawable.iv_video_start);
						if (modeType == 7
								|| modeType == 8) {
							setLoading(true);
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									// mode 2 makes onResume take the onResumeTask path; it is
									// turned back to 1 there or by the dialog's "no" button.
									mode = 2;
									newsData = null;
									SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par=2", 3001);
									String cmd="http://192.168.1.254/?custom=1&cmd=3015";
									String json=SendCmdParseEntity.sendCommand(cmd,3015);
									
									ParseResult result=SendCmdParseEntity.qryFileListResult(json);
									if (result != null && result.getFileItemList() != null) {
										newsData = new FileEntity();
										FileItem fileItem = result.getFileItemList().get(result.getFileItemList().size()-1);
										Log.e("", "fileItem0:" + result.getFileItemList().get(0));
										Log.e("", "fileItem:" + fileItem);
										if ((fileItem.NAME.endsWith("MP4") || fileItem.NAME.endsWith("MOV"))
												&& (Util.isContainExactWord(fileItem.NAME, "MP4") || Util.isContainExactWord(fileItem.NAME, "MOV"))) {
											String url = fileItem.FPATH;
											url = url.replace("A:", "http://" + Util.getDeviceIP()).replace("\\", "/");
											newsData.setUrl(url);
											newsData.setName(fileItem.NAME);
											newsData.setPath(fileItem.FPATH);
											newsData.setTime(fileItem.TIME);
										}
										Log.e("", "ImageDownloaderTask newsData = "+ newsData);
									}
									
									
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											setLoading(false);
											Log.e("", "downFile newsData = " + newsData);
									        // The && terms bind first, so the toast shows when
									        // there is no entity, no name, or a name that contains
									        // none of MP4, mp4 or MOV.
									        if (newsData == null || newsData.getName() == null || !newsData.getName().contains("MP4")
									                && !newsData.getName().contains("mp4")
									                && !newsData.getName().contains("MOV")) {
									        	MyToast.makeText(mContext, "get file fail !");
									        } else {
									        	showConfirmDialog(newsData);
									        }
										}
									});
						            
								}
							}).start();
						}
			          }else{
			          	record_time.setVisibility(View.VISIBLE);
			          	record_time.setText("00:00:00");
			          	button_record.setImageResource(R.drawable.iv_video_stop);
			          	recordTimeTextView.setText(Util.getString(mContext, R.string.Recording));
			          }
				
			}
		});

    }
    /**
     * Posts to the UI thread, so workers call it directly. It shows or hides the video_loading
     * overlay and toggles the main controls through setClickable.
     */
    private void setLoading(final boolean isLoading){

    	runOnUiThread(new Runnable() {
					@Override
					public void run() {
                       if(isLoading){
                     	  findViewById(R.id.video_loading).setVisibility(View.VISIBLE);
                     	  setClickable(false);
                       }else {
                     	  findViewById(R.id.video_loading).setVisibility(View.INVISIBLE);
                     	  setClickable(true);
                       }
					}
				});
    }
    
    /**
     * The back, delay and resolution controls are not included here and stay clickable while
     * loading.
     */
    private void setClickable(boolean isClickable){
    	button_record.setClickable(isClickable);
    	button_album.setClickable(isClickable);
    	button_changeMode.setClickable(isClickable);
    	seekBar_MovieEV.setClickable(isClickable);
    	button_menu.setClickable(isClickable);
    }
    

    
    /**
     * Uses the shared psDialog. true shows "Connection Fail!!!" once, until a false call dismisses
     * it and clears isProcessing.
     */
    private void setProcessing(final boolean is){
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
                if(is){
                	if(!isProcessing){
                		isProcessing=true;
                		psDialog.setMessage("Connection Fail!!!");
                   	 	psDialog.setCancelable(false);
                    	psDialog.show();
                      }
	              }else {
	            	  isProcessing=false;
	            	  psDialog.dismiss();
	              }
			}
		});
    }
    
	/**
	 * Creates the LibVLC player and registers the surface callback; surfaceChanged later hands the
	 * surface to LibVLC. Player settings: 500 ms network caching, audio output closed, rate 2.4
	 * and hardware acceleration mode -1. A tap released on the video toggles the EV panel unless
	 * recording is on.
	 */
	private void setupView() {

    	mLoadingView = findViewById(R.id.video_loading);
    	video_loading_progress=(ProgressBar) findViewById(R.id.loading);
    	video_loading_text=(TextView) findViewById(R.id.video_loading_text);
    	video_root = (RelativeLayout) findViewById(R.id.video_root);
        mSurfaceView = (SurfaceView) findViewById(R.id.main_surface);
        try {
            mMediaPlayer = VLCInstance.getLibVlcInstance();
        } catch (LibVlcException e) {
            e.printStackTrace();
        }
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        mSurfaceHolder.addCallback(this);
        
        mMediaPlayer.setNetworkCaching(500);
        mMediaPlayer.closeAout();
        mMediaPlayer.setRate(2.4f);
        mMediaPlayer.setHardwareAcceleration(-1);
        mMediaPlayer.eventVideoPlayerActivityCreated(true);
        EventHandler em = EventHandler.getInstance();
        em.addHandler(mVlcHandler);
        
        
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
		        switch (action) {
		        case MotionEvent.ACTION_UP:
		                if(!isRecording){
		  				  if(hideEV){
		  					  hideEV=false;
		  					  ev_ll.setVisibility(View.VISIBLE);
		  				  }else{
		  					  hideEV=true;
		  					  ev_ll.setVisibility(View.INVISIBLE);
		  				  }
		  			  }else{
		  				  Toast.makeText(VideoActivity.this, Util.getString(mContext, R.string.recording_msg), Toast.LENGTH_SHORT).show(); 
		  			  }
		                break;
		        default:
		        	break;
		        }
				// Returning true consumes every touch on the surface.
				return true;
			}
		});

	}

    /**
     * Replays the last video geometry through setSurfaceSize, which posts HANDLER_SURFACE_SIZE so
     * the view is resized for the new screen dimensions.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
        super.onConfigurationChanged(newConfig);
    }
    
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	/**
	 * Each change reattaches the surface with this as the IVideoPlayer. A nonzero width is stored
	 * as the video size until LibVLC reports its own.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mSurfaceHolder = holder;

        if (mMediaPlayer != null) {
            mMediaPlayer.attachSurface(holder.getSurface(), this);
        }
        if (width > 0) {
            mVideoHeight = height;
            mVideoWidth = width;
        }
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        // Detach the surfaceView with Vlc
        if (mMediaPlayer != null) {
            mMediaPlayer.detachSurface();
        }
	}
	
    /**
     * Called by LibVLC with the decoded size and sample aspect ratio. The fields are stored and
     * the resize is posted; any pending resize is dropped first so that only the latest one is
     * applied.
     */
    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height,
                               int sar_num, int sar_den) {
    	
         mVideoHeight = height;
         mVideoWidth = width;
         mVideoVisibleHeight = visible_height;
         mVideoVisibleWidth  = visible_width;
         mSarNum = sar_num;
         mSarDen = sar_den;
         
        eventHandler.removeMessages(HANDLER_SURFACE_SIZE);
        eventHandler.sendEmptyMessage(HANDLER_SURFACE_SIZE);
    }

	/**
	 * Sizes the view from the screen and video aspect ratios. Nothing here reassigns mCurrentSize,
	 * so best fit applies. For a 1920x1080 screen (dar 1.78) and 640x480 video (ar 1.33), dar is
	 * not below ar, so the width becomes 1080 x 1.33 = 1440 and the view is 1440x1080. The buffer
	 * stays at the video size, and the view is then scaled vertically by 1/scaleY.
	 */
	private void changeSurfaceSize() {
		// get screen size
		int dw = getWindowManager().getDefaultDisplay().getWidth();
		int dh = getWindowManager().getDefaultDisplay().getHeight();
		double ar, dar;
		// get video size
		ar = (double) mVideoWidth / (double) mVideoHeight;
		dar = (double) dw / (double) dh;
		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh = (int) (dw / ar);
			break;
		case SURFACE_FIT_VERTICAL:
			dw = (int) (dh * ar);
			break;
        case SURFACE_16_9:
            ar = 16.0 / 9.0;
            if (dar < ar)
                dh = (int) (dw / ar);
            else
                dw = (int) (dh * ar);
            break;
        case SURFACE_4_3:
            ar = 4.0 / 3.0;
            if (dar < ar)
                dh = (int) (dw / ar);
            else
                dw = (int) (dh * ar);
            break;
        // Original mode uses the raw video size and ignores the screen.
        case SURFACE_ORIGINAL:
            dh = mVideoHeight;
            dw = mVideoWidth;
            break;

		}	
		mSurfaceView.setScaleY(1.0f/scaleY);

		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		mSurfaceView.setLayoutParams(lp);
		mSurfaceView.invalidate();
	}
	/**
	 * Undoes the registrations made in onCreate: both receivers and the LibVLC event handler. It
	 * also cancels the photo timer.
	 */
	@Override
	protected void onDestroy() {
        super.onDestroy();

		// unregister the receivers
        unregisterReceiver(receiver);
        unregisterReceiver(wifiSSReceiver);
        
        if (mMediaPlayer != null) {
            mMediaPlayer.eventVideoPlayerActivityCreated(false);
            
            EventHandler em = EventHandler.getInstance();
            em.removeHandler(mVlcHandler);
        }
        timer.cancel();
        
	}

	/**
	 * Dispatches on view id. Both option dialogs use request code 1, and setType tells their
	 * results apart in onActivityResult.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		
		case R.id.title_back:
			if (isRecording) {
				MyToast.makeText(mContext, MyResources.getString(mContext, R.string.recording));
			}
			else 
				finish();
			break;
		case R.id.button_menu:
			if (!isRecording) {
				intent.setClass(this, MenuActivity.class);
				// Passes the current LibVLC network caching on to MenuActivity.
				int networkCaching = mMediaPlayer.getNetworkCaching();
				intent.putExtra("networkCaching",networkCaching);
				startActivity(intent);
			}
			else {
				Toast.makeText(VideoActivity.this,Util.getString(mContext, R.string.recording_msg2), Toast.LENGTH_SHORT).show(); 
			}

			break;
		case R.id.textView_top_resolution: {
			setType = 1;
			Intent it = new Intent(mContext, DialogActivity.class);
			String option = resTextView.getText().toString();

			// Photo mode offers ProfileItem.list_capturesize; movie mode offers the labels built
			// from command 3030.
			if (mode==0) {
				it.putExtra(AppConstant.OPTION_NAME_KEY, MyResources.getString(mContext, R.string.photo_size));
				it.putExtra(AppConstant.OPTION_CURRENT_KEY, option);
				it.putExtra(AppConstant.SET_OPTION_KEY, ProfileItem.list_capturesize);
			} else {
				it.putExtra(AppConstant.OPTION_NAME_KEY, MyResources.getString(mContext, R.string.video_resolution));
				it.putExtra(AppConstant.OPTION_CURRENT_KEY, option);
				it.putExtra(AppConstant.SET_OPTION_KEY, movie_res_infoList);
			}

			startActivityForResult(it, 1);
			break;
		}
		case R.id.delay_btn: {
			setType = 2;
			Intent it = new Intent(mContext, DialogActivity.class);
			// The self-timer list is "off", "3 S", "5 S", "10 S", "15 S", with the current entry
			// picked by selfParam, so list position and array index match. Burst likewise gives
			// "off" and then "3 P" through "60 P".
			if (modeType == 5) {
				List<String> list = new ArrayList<String>();
				list.add("off");
				for (int i = 1; i < selfArr.length; i++) {
					list.add(selfArr[i]+" S");
				}
				it.putExtra(AppConstant.OPTION_NAME_KEY, MyResources.getString(mContext, R.string.setting_self_timer));
				it.putExtra(AppConstant.OPTION_CURRENT_KEY, list.get(selfParam));
				it.putExtra(AppConstant.SET_OPTION_KEY, (Serializable)list);
			}
			else if (modeType == 6) {
				List<String> list = new ArrayList<String>();
				list.add("off");
				for (int i = 1; i < burstArr.length; i++) {
					list.add(burstArr[i]+" P");
				}
				it.putExtra(AppConstant.OPTION_NAME_KEY, MyResources.getString(mContext, R.string.setting_photo_burst));
				it.putExtra(AppConstant.OPTION_CURRENT_KEY, list.get(burstParam));
				it.putExtra(AppConstant.SET_OPTION_KEY, (Serializable)list);
			}
			else {
				it.putExtra(AppConstant.OPTION_NAME_KEY, MyResources.getString(mContext, R.string.setting_video_loop));
				it.putExtra(AppConstant.OPTION_CURRENT_KEY, loopDuration);
				it.putExtra(AppConstant.SET_OPTION_KEY, ProfileItem.list_cyclic_rec);
				
			}
			startActivityForResult(it, 1);
			break;
		}
		case R.id.button_album:
			if (!isRecording) {
				Intent intent1 = new Intent(this,FileListActivity.class);
				startActivity(intent1);
			}
			else {
				Toast.makeText(VideoActivity.this,Util.getString(mContext, R.string.recording_msg3), Toast.LENGTH_SHORT).show(); 
			}
			break;

		// The record button. Movie mode starts or stops recording on a worker thread. Photo modes
		// take one shot, or start or cancel the self-timer or burst sequence.
		// collectOperationCollect records the press for upload first.
		case R.id.button_record:
			setLoading(true);
			collectOperationCollect();
			if(mode == 1){

				new Thread(new Runnable() {
					@Override
					public void run() {
						if(!isRecording){//Record Start
							// The stream is stopped before command 2001 par 1, the Record Start
							// request, and reopened 100 ms after this branch ends.
							mMediaPlayer.stop();
							// recordingTime is reset before the ticker starts, so the counter and
							// the mode 7 and 8 limits count from this press.
							isRecording=true;	recordingTime = 0;
							String cmd="http://192.168.1.254/?custom=1&cmd=2001&par=1";
							SendCmdParseEntity.sendCommand(cmd,2001);
							setLoading(false);
							sleep(100);
							setRecordUI();
							
							// The ticker sends one SHOW_RECORD_TIME per second while isRecording
							// is true; eventHandler shows the time and performs the automatic stop
							// for modes 7 and 8.
							new Thread(){

					            public void run() {
					                while (isRecording) {
	                    				Message sendMsg = eventHandler.obtainMessage();
	                    				sendMsg.what = SHOW_RECORD_TIME;
	                    				eventHandler.sendMessage(sendMsg);
	                    				try {
											sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
	                    				recordingTime++;
					                }
					            }
					        }.start();
							
						}else{//Record Stop
							// Mode 7 cannot be stopped by hand and ends only through the automatic
							// stop. Mode 8 refuses a manual stop before 30 seconds. Both returns
							// skip the stream reopening below.
							if(modeType == 7){
								setLoading(false);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(mContext, R.string.video_short_recording, Toast.LENGTH_SHORT).show();
										
									}
								});
								return;
							}
							else if(modeType == 8 && recordingTime < 30){
								setLoading(false);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(mContext, R.string.video_free_recording, Toast.LENGTH_LONG).show();
										
									}
								});
								return;
							}
							// A manual stop stops the player, sends command 2001 par 0 and then
							// clears the flag so the ticker ends. A mode 8 stop then enters
							// setRecordUI's edit flow.
							mMediaPlayer.stop();

							String cmd="http://192.168.1.254/?custom=1&cmd=2001&par="+0;
							ParseResult p=SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand(cmd,2001));
							if (p != null)
								p.getStatus();

							setLoading(false);
							isRecording=false;
							checkDeviceStatus();
							setRecordUI();

						}
						
						//setting when rec stop vlc play
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							// Play video if we got the url
							Log.e("", "===videoPlayForLiveView 0===");
							// Reopens the movie stream after both a start and a stop.
							if(!mMediaPlayer.isPlaying()){
								mMediaPlayer.playMRL(Util.movie_url);
							}
				       } catch (Exception e) {
		                       e.printStackTrace();

		                       Log.e("", "===exception0==="+e.getMessage());
		                 } 
						
					}
				}).start();

			}
			else {
				setLoading(false);
				// inThePhoto means a timer sequence is running, so this press cancels it and
				// restores the start icon.
				if (inThePhoto) {//burst off
					inThePhoto = false;
					button_record.setImageResource(R.drawable.iv_video_start);
					mLoadingView.setVisibility(View.GONE);
					video_loading_text.setText("");
					recordTimeTask.cancel();
					recordTimeTask = null;
				}
				else {//burst on
				video_loading_text.setText("");
				// For self-timer and burst, the overlay text shows the count with its progress bar
				// hidden; a single shot skips this.
				if (modeType == 5 || modeType == 6) {
					if (recordTimeTask != null) {
						recordTimeTask.cancel();
					}
					inThePhoto = true;
					video_loading_progress.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					button_record.setImageResource(R.drawable.iv_video_stop);
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The self-timer starts from selfArr[selfParam] and burst from 1, both
						// ticking every second after 500 ms. Any other modeType takes one photo at
						// once on this worker.
						switch (modeType) {
							case 5:
								daojishi = selfArr[selfParam];
								recordTimeTask = new TimerTask(){
									@Override
									public void run() {
										MyHandler.sendMessage(SHOW_RECORD_TIME_TASK, "", eventHandler);
									}};
								timer.schedule(recordTimeTask, 500, 1000);
								break;
							case 6:
								daojishi = 1;
								recordTimeTask = new TimerTask(){
									@Override
									public void run() {
										MyHandler.sendMessage(SHOW_RECORD_TIME_TASK, "", eventHandler);
									}};
								timer.schedule(recordTimeTask, 500, 1000);
								break;
							default:
								takePhoto();
								break;
						}
					}
				}).start();
				}
			}
			break;

		case R.id.button_mode_switch://select mode
			if (isRecording) {
				MyToast.makeText(mContext, MyResources.getString(mContext, R.string.recording));
			}
			else {
			intent = new Intent(this, SelectModeActivity.class);
			intent.putExtra("selectmode", modeType);
			startActivityForResult(intent, AppConstant.SELECT_MODE_CODE);		
			}	
			break;
		}

	}
	/**
	 * True from a self-timer or burst start until the sequence ends or is cancelled.
	 */
	private boolean inThePhoto = false;
	/** The timer's shots leave the UI thread, since takePhoto waits on the camera. */
	private Runnable takePhotoTask = new Runnable() {
		@Override
		public void run() {
			takePhoto();
		}
	};
	/**
	 * Sends command 1001 and waits for the reply; it is only called from worker threads. The free
	 * capture count in the reply is shown only for the cases listed below.
	 */
	private void takePhoto() {
		String cmd = "http://192.168.1.254/?custom=1&cmd=1001";
		String json=SendCmdParseEntity.sendCommand(cmd,1001);
		// Free-capture count is read after single shots, self-timer shots, and the last burst shot,
		// taken when daojishi has counted one past the burst count.
		if (modeType == 3
				|| modeType == 5
				|| (modeType == 6 && daojishi == burstArr[burstParam] + 1)) {
			final PhotoResultEntuty ent = SendCmdParseEntity.qryTakePhotoResult(json);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					free_capture_num = ent.getFreepicnum();
					recordTimeTextView.setText(free_capture_num);
				}
			});
		}
	}
	/**
	 * Runs only when CameraApplication.isOpenMsgUpload is set. modeType picks operType: 1 gives
	 * 101, 2 gives 203, 7 and 8 give 204, and photo modes keep 0. The record, with timestamp,
	 * resolution label, stored location and camera BSSID, is appended to ConnectActivity.upMsgC's
	 * list, which is created if null; any exception is printed and dropped.
	 */
	private void collectOperationCollect() {
		if (CameraApplication.isOpenMsgUpload) {
			int operType = 0;
			try {
					  switch (modeType) {
					    case 1:
					      operType = 101;
					      break;
					    case 2:
					      operType = 203;
					      break;
					    case 7:
					    case 8:
					    	operType = 204;
					    	break;
					    default:
					      break;
					  }
					  UploadOperationCollect uoc = new UploadOperationCollect();
					  String createTime = getCurrentTime();
					  uoc.setCreateTime(createTime);
					  uoc.setOperType(operType);
					  uoc.setPicSize(resTextView.getText().toString());
					  uoc.setPositionGPS(CameraApplication.BaiDuLocation);
					  uoc.setCameraMAC(ConnectActivity.curBSSID);
					  List<UploadOperationCollect> operatList = ConnectActivity.upMsgC.getUpOperationC();
					  if(operatList == null) {
					    operatList = new ArrayList<UploadOperationCollect>();
					  }
					  operatList.add(uoc);
					  ConnectActivity.upMsgC.setUpOperationC(operatList);
					} catch (Exception e) {
					  e.printStackTrace();
					}
		}
	}
	
    /**
     * Current local time in the yyyy-MM-dd HH:mm:ss form.
     */
    private String getCurrentTime() {
        return sDateFormat.format(new Date());
	}
  	/**
  	 * 1 for the resolution dialog and 2 for the delay dialog, set in onClick before each launch.
  	 */
  	private int setType;
	/**
	 * Handles two results: an option from DialogActivity (SELECT_OPTION_CODE) and a mode from
	 * SelectModeActivity (SELECT_MODE_CODE). Option results send a camera command on a worker and
	 * rerun onResumeTask. Mode results set modeType and the labels, then switch the camera mode
	 * when the new submode calls for it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == AppConstant.SELECT_OPTION_CODE) {
			final String option = data.getStringExtra(AppConstant.OPTION_KEY);
			// pos is the position chosen in the dialog and must line up with the list passed in
			// onClick.
			final int pos = data.getIntExtra(AppConstant.OPTION_INDEX, 0);
			setLoading(true);
			if (setType == 1) {
				if (mode == 0) { // change photo resolution
					new Thread(new Runnable(){
						@Override
						public void run() {

							// The photo size is sent as the list position itself; the label shown
							// is the option text.
							String cmd="http://192.168.1.254/?custom=1&cmd=1002&par="+pos;
							String json=SendCmdParseEntity.sendCommand(cmd,1002);
							ParseResult p=SendCmdParseEntity.qryResult(json);
							String result=p == null ? null : p.getStatus();
							
							if(result==null){
								Log.e("VideoActivity", "capturesize fail");
							}
							try {
								onResumeTask();
							} catch (Exception e) {
								e.printStackTrace();
							}
							setLoading(false);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									resTextView.setText(option);	
								}
							});
							
							
						}
					}).start();
				}
				else { // change movie resolution
					new Thread(new Runnable(){
						@Override
						public void run() {
							if (mMediaPlayer != null) {
								mMediaPlayer.stop();
							}
							// The movie size is sent as the camera index at the same position in
							// movie_res_indexList.
							NVTKitModel.setMovieRecordSize(movie_res_indexList.get(pos));
							// Waits 800 ms after the size change before reopening the stream, and
							// again before onResumeTask.
							sleep(800);
							if(mode == 1){
								if(!mMediaPlayer.isPlaying()){
									mMediaPlayer.playMRL(Util.movie_url);
								}
							} else if (mMediaPlayer != null){
								mMediaPlayer.playMRL(Util.photo_url);
							}
							
							sleep(800);
							
							
							try {
								onResumeTask();
							} catch (Exception e) {
								e.printStackTrace();
							}
							setLoading(false);
							runOnUiThread(new Runnable() {
								

								@Override
								public void run() {
									resTextView.setText(option);	
								}
							});
							
						}
					}).start();
				}
			} else if (setType == 2) {
				// Self-timer and burst choices are only stored in the static params, and no
				// command goes to the camera. Loop choices send command 2003 with the position.
				switch (modeType) {
					case 5:
						setLoading(false);
						selfParam = pos;
						if (selfParam>0)
							delay_text.setText(selfArr[selfParam]+" S");
						else {
							delay_text.setText(LanguageStringUtil.getRString(mContext, "off"));
						}
						break;
					case 6:
						setLoading(false);
						burstParam = pos;
						if (burstParam>0)
							delay_text.setText(burstArr[burstParam]+" P");
						else {
							delay_text.setText(LanguageStringUtil.getRString(mContext, "off"));
						}
						break;
					default:
						loopDuration = option;
						new Thread(new Runnable(){
							
							@Override
							public void run() {
								String cmd="http://192.168.1.254/?custom=1&cmd=2003&par="+pos;
								String json=SendCmdParseEntity.sendCommand(cmd,2003);
								ParseResult p=SendCmdParseEntity.qryResult(json);
								String result=p == null ? null : p.getStatus();
								
								if(result==null){
									Log.e("VideoActivity", "cyclic_rec fail");
								}
								try {
									onResumeTask();
								} catch (Exception e) {
									e.printStackTrace();
								}
								setLoading(false);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										String time = LanguageStringUtil.getRString(mContext, loopDuration);
										if(time.equals("")){
										delay_text.setText(loopDuration);
										}else{
											delay_text.setText(time);
										}
									}
								});
							}
						}).start();
						break;
				}
			}
		}
		if (resultCode == AppConstant.SELECT_MODE_CODE) {
			video_loading_text.setText("");
			int selectType = data.getIntExtra(AppConstant.MODE_KEY, 0);
			switch (selectType) {
				
			// Plain and timed movie modes hide the delay row. If loop recording is on, it is
			// turned off by sending entry 0 of list_cyclic_rec_index and showing entry 0 of
			// list_cyclic_rec.
			case 1:
			case 7:
			case 8:
				modeType = selectType;
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[modeType-1]));
				delay_status.setVisibility(View.GONE);
				if (loopDuration.equals("OFF") || loopDuration.equals("off"))
					break;
				setLoading(true);
				loopDuration = ProfileItem.list_cyclic_rec.get(0);
				new Thread(new Runnable(){
					@Override
					public void run() {
						String cmd="http://192.168.1.254/?custom=1&cmd=2003"
								+"&par="+ProfileItem.list_cyclic_rec_index.get(0);
						String json=SendCmdParseEntity.sendCommand(cmd,2003);
						
						ParseResult p=SendCmdParseEntity.qryResult(json);
						String result=p == null ? null : p.getStatus();
						
						if(result==null){
							Log.e("VideoActivity", "cyclic_rec fail");
						}
						try {
							onResumeTask();
						} catch (Exception e) {
							e.printStackTrace();
						}
						setLoading(false);
					}
				}).start();
				break;
			// Code 10 selects loop movie, stored as modeType 2. If loop is off, entry 1 of the
			// loop lists is applied as the starting duration.
			case 10:
				modeType = 2;
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[9]));
				delay_status.setVisibility(View.VISIBLE);
				if (loopDuration.equals("OFF") || loopDuration.equals("off")) {
					setLoading(true);
					loopDuration = ProfileItem.list_cyclic_rec.get(1);
					new Thread(new Runnable(){

						@Override
						public void run() {
							String cmd="http://192.168.1.254/?custom=1&cmd=2003&par="
							+ProfileItem.list_cyclic_rec_index.get(1);
							String json=SendCmdParseEntity.sendCommand(cmd,2003);

							ParseResult p=SendCmdParseEntity.qryResult(json);
							String result=p == null ? null : p.getStatus();

							if(result==null){
								Log.e("VideoActivity", "cyclic_rec fail");
							}
							try {
								onResumeTask();
							} catch (Exception e) {
								e.printStackTrace();
							}
							setLoading(false);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									String time = LanguageStringUtil.getRString(mContext, loopDuration);
									if(time.equals("")){
									delay_text.setText(loopDuration);
									}else{
										delay_text.setText(time);
									}
								}
							});
						}
					}).start();
				}
				break;
			// Photo submodes reset both timer params. Self-timer and burst start at index 1, shown
			// as "3 S" and "3 P".
			case 3:
				modeType = 3;
				selfParam = 0;
				burstParam = 0;
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[2]));
				delay_status.setVisibility(View.GONE);
				break;
			case 5:
				modeType = 5;
				selfParam = 1;
				burstParam = 0;
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[4]));
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(selfArr[selfParam]	+" S");
				break;
			case 6:
				modeType = 6;
				burstParam = 1;
				selfParam = 0;
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[5]));
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(burstArr[burstParam]	+" P");
				break;
			default:
				break;
			}
			Log.e("", "changeMode modeType = "+modeType);
			// The camera mode follows the new submode. 3 and 5 always call changeMode(0), and 6
			// does so only when the camera is in movie mode. The movie submodes call changeMode(1)
			// only from photo mode. Otherwise the movie stream is reopened if it is not playing.
			// Codes not handled above leave modeType as it was.
			if (modeType == 3 
					|| modeType == 5
					|| (modeType == 6 && mode == 1)) {
				setLoading(true);
				changeMode(0);
			}
			else if ((modeType == 7
					|| modeType == 1 
					|| modeType == 8
					|| modeType == 2) && mode == 0) {
				setLoading(true);
				changeMode(1);
							
			}else{
			    
			  if(!mMediaPlayer.isPlaying()){
				mMediaPlayer.playMRL(Util.movie_url);
			  }
			
			}
			
		}
	}
	
	/**
	 * "Yes" stops the stream, waits 200 ms on the UI thread and starts the download. "No" returns
	 * the camera to movie mode through onResumeTask.
	 */
	private void showConfirmDialog(final FileEntity entity) {
		Dialog dialog = new AlertDialog.Builder(mContext)
		.setTitle(R.string.hint_edit)
		.setMessage(R.string.msg_start_edit)
		.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				startDownload(entity);
			}
		})
		.setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mode = 1;
				try {
					onResumeTask();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("", "======1"+ e.getMessage());
				} 
			}
		})
		.create();
		dialog.show();
	}
	/**
	 * Camera file name of the clip being edited, set by startDownload and passed on by
	 * VIDEO_DEAL_COMPLETED.
	 */
	String fileName = null;
	/**
	 * Fixed when the activity instance is created, so every transcode in this instance writes the
	 * same output file.
	 */
	private String outPath = CameraApplication.Cpath + "/compress" + System.currentTimeMillis() + CameraApplication.fileAddMP4;
	/**
	 * The clip is saved under Util.local_movie_path with the camera's file name, and
	 * downloadingFilename later becomes the transcode input.
	 */
	public void startDownload(FileEntity entity) {
		fileName = entity.getName();
		downloadingFilename =  Util.local_movie_path + "/" + fileName;
		Log.e("", "startDownload downloadingFilename = " + downloadingFilename + ",fileName = " + fileName);
		new DownloadFileFromURL().execute(entity.getUrl(), entity.getName());
	}
	/**
	 * Accepts only a bare file name. It rejects null, empty, ".", "..", any slash or backslash,
	 * and any name that File.getName would change. "CLIP.MP4" passes; "../CLIP.MP4" throws, which
	 * doInBackground turns into a failed download.
	 */
	private static String checkLocalFileName(String name) throws IOException {
		if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\")
				|| name.equals(".") || name.equals("..")
				|| !new File(name).getName().equals(name)) {
			throw new IOException("Invalid file name: " + name);
		}
		return name;
	}
	/**
	 * Downloads the clip behind a horizontal progress dialog and, on success, starts the transcode
	 * for the current timed mode; any failure returns to movie live view.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
	    @Override
	    protected void onPreExecute() {
	         super.onPreExecute();
	         showProgressDialog(R.string.dialog_downloading_single);
	    }

	    @Override
	    protected String doInBackground(String... f_url) {
	         int count;
	         try {
	        	 // The name is checked before any connection is opened.
	        	 String file_name = checkLocalFileName(f_url[1]);
		         URL url = new URL(f_url[0]);
		         URLConnection connection = url.openConnection();
		         connection.connect();
		         // The first connection is used only for the content length; the data comes from a
		         // second stream opened on the same URL.
		         int lengthOfFile = connection.getContentLength();
		         connection.getInputStream().close();
		         InputStream input = new BufferedInputStream(url.openStream(), 8192);
		         OutputStream output = new FileOutputStream(Util.local_movie_path+"/"+ file_name);
	             byte data[] = new byte[1024];
	             long total = 0;
	             while ((count = input.read(data)) != -1) {
	                  total += count;
	                  // The percent comes from the bytes so far; for example, 512 KiB of 2048 KiB
	                  // gives 25. total is a long, so total*100 does not overflow for large files.
	                  publishProgress(""+(int)((total*100)/lengthOfFile));
	                  output.write(data, 0, count);
	             }
	             output.flush();
	             output.close();
	             input.close();
	         } catch (Exception e) {
	              Log.e("Error: ", "" + e.getMessage());
	              // Any result tells onPostExecute that the clip is not all here.
	              return "" + e;
	         }
	          // null is the success result, and any text means failure.
	          return null;
	         }
	         @Override
	         protected void onProgressUpdate(String... progress) {
	        	 progressDialog.setProgress(Integer.parseInt(progress[0]));
	         }

	         @Override
	         protected void onPostExecute(String file_url) {
	        	 progressDialog.dismiss();
	        	 // A failure toasts and sends CANCEL_VIDEO_DOWNLOAD_SUCCESS, which switches back
	        	 // to movie live view.
	        	 if (file_url != null) {
	        		 MyToast.makeText(mContext, "get file fail !");
	        		 eventHandler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null).sendToTarget();
	        		 return;
	        	 }
	        	 //start edit after download
	        	 showProgressDialog(R.string.video_deal_processing);
				// Mode 7 re-encodes the video with libx264; mode 8 passes "copy" as the video
				// codec.
				if (modeType == 7) {
					videoCompress(downloadingFilename, "libx264");
				}else if(modeType == 8){
					
					videoCompress(downloadingFilename, "copy");
				}
			}
	}	
	public void showProgressDialog(int id) {
		// Each call replaces progressDialog. Progress updates and dismissals always act on the newest
		// dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
	    progressDialog.setTitle(id);
	         // Deleting uses a spinner. Downloading and processing use a 0 to 100 bar, and only
	         // processing gets a cancel button.
	         if (id == R.string.dialog_deleting){
	        	 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	         }
	         else if (id == R.string.dialog_downloading_single){
	        	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	 			progressDialog.setProgress(0);
	           progressDialog.setMax(100);
	         }
	         else if (id == R.string.video_deal_processing) {
	        	 progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	           progressDialog.setProgress(0);
	           progressDialog.setMax(100);
			progressDialog.setButton(this.getResources().getString(R.string.gallery_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Cancel sets isCancelDeal first so the poll loop posts no completion, then kills
				// FFmpeg job "0" and returns to movie live view.
				isCancelDeal = true;
				UtilityAdapter.FFmpegKill("0");
				eventHandler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null).sendToTarget();
				}
			});
		}
	         progressDialog.show();
	}
	/**
	 * Reads the input's duration through FFmpegVideoGetInfo, starts FFmpeg job "0" with the
	 * command below and polls it from a thread every 200 ms. The same job id "0" is what the
	 * cancel button kills and what FFmpegIsRunning checks.
	 */
	private void videoCompress(String inputFile, String compressType) {
		isDeal = true;
		isCancelDeal = false;
		String videoInfo = UtilityAdapter.FFmpegVideoGetInfo(inputFile);
		JSONTokener jsonParser = new JSONTokener(videoInfo);
		try {
			JSONObject info = (JSONObject)jsonParser.nextValue();
			String time = info.getString("duration");
			// The duration value is multiplied by 1000, so "12.5" gives 12500. A JSON error keeps
			// the previous dealLenMax.
			dealLenMax = (int)(Float.valueOf(time)*1000.0);
		} catch (JSONException e2) {
		}
		cmd = "ffmpeg -i "+inputFile;
		cmd += " -strict -2 -vcodec "+compressType;
		// The output uses the ultrafast preset, CRF 24 and AAC audio at 44100 Hz, 2 channels and
		// 96k, with frames scaled to 640x352 and a 16:9 aspect flag, and is written to outPath.
		cmd += " -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s "+"640"+"x"+"352 -aspect 16:9 "+outPath;
        UtilityAdapter.FFmpegRun("0", cmd);
        // Poll the transcoding progress until FFmpeg finishes or is cancelled
        new Thread() {
			public void run() {
				super.run();
				while (isDeal && !isCancelDeal) {
					int re = UtilityAdapter.FFmpegVideoGetTransTime(0);
					// The percent is the reported transcode time divided by dealLenMax, times 100;
					// 6250 of 12500 gives 50. The float cast keeps integer division from
					// truncating it to 0.
					float num = (float) re / dealLenMax;
					int result = (int) (num * 100);
					eventHandler.obtainMessage(DOWNLOAD_VIDEO_PROGRESS_NOTIFY, result, 0).sendToTarget();
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The running state is read after each sleep, so the loop ends within about
					// 200 ms of FFmpeg finishing.
					isDeal = UtilityAdapter.FFmpegIsRunning("0");
				}
				// A cancelled job posts nothing here, because the cancel button has already posted
				// the return to live view.
				if (!isCancelDeal)
				eventHandler.obtainMessage(VIDEO_DEAL_COMPLETED, 0, 0).sendToTarget();
			}
		}.start();
	}
	/**
	 * Seconds since the record press, counted by the ticker thread. It is read for the display,
	 * the mode 7 and 8 limits, the 30-second minimum and the editor duration.
	 */
	private long recordingTime;
	/**
	 * Builds HH:MM:SS with zero padding below 10; 3725 gives 01:02:05. recordingTime % 3600 % 60
	 * equals recordingTime % 60, and hours above 99 print more digits.
	 */
	private void showRecordTime() {
		
		int hour = (int) (recordingTime / 3600);
		int minute = (int) (recordingTime % 3600 / 60);
		int second = (int) (recordingTime % 3600 % 60);
		String strH = "" + hour;
		String strM = "" + minute;
		String strS = "" + second;
		
		
		if (hour < 10)
			strH = "0" + hour;
		if (minute < 10)
			strM = "0" + minute;
		if (second < 10)
			strS = "0" + second;
		record_time.setText(strH + ":" + strM + ":" + strS);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Back opens the exit dialog. super is never called, and false is returned for every key.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {   
	    	showExitConfirmDialog();   
	    }   
	    return false;
	}
	
	/**
	 * OK finishes the activity; Cancel only closes the dialog.
	 */
	private void showExitConfirmDialog() {
		Dialog dialog = new AlertDialog.Builder(mContext)
		.setMessage(MyResources.getString(mContext, R.string.stop_camera_connect))
		.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create();
		dialog.show();
	}
	
	/** check the network */
	private class NetState extends BroadcastReceiver {
		/**
		 * Shows a dialog whose OK kills the whole process when the network looks lost. With no
		 * mobile network info, only Wi-Fi counts; with it, the dialog needs both mobile and Wi-Fi
		 * disconnected. The intent is never read, which is why initSetup can call this with null.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// get service instance
			ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// get mobile network state 
			NetworkInfo gprs = manager
			           .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// get wifi state 
			NetworkInfo wifi = manager
			           .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (gprs!=null) {
				if (!gprs.isConnected() && !wifi.isConnected()) {
					AlertDialog.Builder ab=new AlertDialog.Builder(mContext);
					//set information
					ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					//set positive button
					ab.setPositiveButton(MyResources.getString(mContext, R.string.ok), 
							new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							//Exit Application
							android.os.Process.killProcess(android.os.Process.myPid());
							}
					}).show();
				}
			}
			else {
				if (!wifi.isConnected()) {
					AlertDialog.Builder ab=new AlertDialog.Builder(mContext);
					//set information 
					ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					//set positive button 
					ab.setPositiveButton(MyResources.getString(mContext, R.string.ok), 
							new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							//Exit Application
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).show();
				}
			}
		}
	}

	
	
}
