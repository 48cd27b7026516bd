/*
 * Shows and edits a camera's settings over HTTP commands sent to the camera's fixed command URL.
 * On every resume, initUI binds each row, then checkRecSizeList runs on a worker thread: it loads
 * the recording-size list and calls setDeviceStatus, which queries Wi-Fi name, capabilities,
 * current status, card state, free space and version and posts the results to the UI thread.
 * Changing a row starts its own thread that sends one command and closes the shared loading dialog
 * through setLoading. The isInitDone flag keeps checkbox listeners silent until the loaded states
 * are on screen. The self-timer, burst and network-cache rows change local values only.
 */
package com.tortetec.example;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.supremo.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ParseRecSizeResult;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;
import com.dorderex.supremo.CameraApplication;
import com.dorderex.supremo.entity.SendCmdParseEntity;
import com.dorderex.supremo.util.ui.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.util.VLCInstance;

/**
 * One menu screen whose fields are written both on the UI thread and on short-lived worker
 * threads. No field is synchronized; the UI is touched only through runOnUiThread or from
 * listeners.
 */
public class MenuActivity extends BaseActivity {
	
	private static final String TAG = "MenuActivity";
	/**
	 * Same object as this. Passed where a Context is needed for strings, adapters and toasts.
	 */
	private MenuActivity mContext;	
	/**
	 * The single progress dialog shown by setLoading; replaced each time the dialog opens.
	 */
	private ProgressDialog pausedialog;
	/**
	 * False from onResume until the last status post in setDeviceStatus, or until the load fails;
	 * the checkbox listeners return early while it is false.
	 */
	private boolean isInitDone = false;
	/**
	 * Public static flag set to true on every onResume; it is never cleared in this class.
	 */
	public static boolean isSet = false;
	private String device_mac;
	private WifiAPUtil mWifiAPUtil;
	
	/*Device setting states*/
	private boolean isAutoRecord = false;	
	/**
	 * These booleans mirror the device's last known on or off state for each checkbox row.
	 * setDeviceStatus loads them from the status reply, and each listener sends the opposite
	 * value, then flips its field whether or not the command succeeded.
	 */
	private boolean isMotionDetect = false;	
	private boolean isAudio = false;	
	private boolean isTime = false;	
	private boolean isWDR = false;
	/**
	 * Capability flags start true and are only ever set to false, by the capability bits in
	 * setDeviceStatus. While false, the G-sensor or TV-format row shows the not-supported text and
	 * ignores clicks.
	 */
	private boolean isSupGsensor = true;
	private boolean isTvFormat = true;
	/**
	 * Indexes into the matching ProfileItem lists, taken from the status reply. Labels are set
	 * only when the index is below the list size.
	 */
	private int selfTimeInt;
	private int cyclicRecord;
	private int powerOff;
	private int tvFormat;
	private int gSensor;
	
	/**
	 * Parallel lists filled by checkRecSizeList. Entry i of the index list is the value sent to
	 * the camera, and entry i of the info list is the label shown for it.
	 */
	private ArrayList<String> movie_res_indexList = new ArrayList<String>();
	private ArrayList<String> movie_res_infoList = new ArrayList<String>();
	
	private TextView textView_camera_info_SSID;
	private TextView textView_camera_info_pwd;
	private TextView textView_record_info_recSize;
	private TextView textView_adv_setting_auto_shotdown;
	private TextView textView_record_info_cyclicRecord;
	private TextView self_timer;
	private TextView textView_self_timer;
	private TextView textView_photo_burst;
	private TextView textView_adv_setting_Gsensor;
	private TextView textView_adv_setting_TVformat;
	private TextView textView_photo_info_photoSize;
	private TextView textView_card_format;
	private CheckBox checkBox_autoRecord;
	private CheckBox CheckBox_motionDetect;
	private CheckBox CheckBox_audio;
	private CheckBox CheckBox_time;
	private CheckBox CheckBox_WDR;
	private LibVLC mMediaPlayer;
	private TextView textView_network_cache; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initBg and findViewById can find views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		mContext = MenuActivity.this;
		
		initBg();
		
		/*Back button closes the menu*/
		ImageView exit = (ImageView) findViewById(R.id.title_back);
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Registers this activity with the application object, whose exit is called after an SSID
		// or password change.
		CameraApplication.getInstance().addActivity(this);
		
		// VLC Initilization
		try {
			// If this throws, mMediaPlayer stays null; initUI then returns before the
			// network-cache row and onPause skips stop.
			mMediaPlayer = VLCInstance.getLibVlcInstance();
		} catch (LibVlcException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Created before initUI reads the static ProfileItem lists that decide which rows are
		// hidden and what the adapters show.
		new ProfileItem();
		// The checkboxes take the reloaded states below before they send changes again.
		isInitDone = false;
		
		// Rebuilt on every resume.
		mWifiAPUtil = new WifiAPUtil(this);
		
		isSet = true;
		// initUI runs on every resume, so listeners and list adapters are recreated each time and
		// pick up the current ProfileItem lists.
		initUI();
		// The dialog opened here stays up until setDeviceStatus or the error path in
		// checkRecSizeList closes it.
		setLoading(true);
		// Must run after initUI, because the load posts text and checked states into the views
		// initUI looks up.
		checkRecSizeList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops LibVLC playback and closes any loading dialog when the screen leaves the
		// foreground.
		if(mMediaPlayer != null)
			mMediaPlayer.stop();
		setLoading(false);
	}
	
	/*Method for initialization UI and apply function to UI content*/
	private void initUI() {
		
		// A row is hidden when its option list in ProfileItem is empty, since there would be
		// nothing to choose. These checks run before the views are bound.
		if (ProfileItem.list_movie_gsensor_sens.size() == 0) 
			findViewById(R.id.RelativeLayout2).setVisibility(View.GONE);
	
		if (ProfileItem.list_set_auto_recording.size() == 0) 
			findViewById(R.id.RelativeLayout1).setVisibility(View.GONE);
		
		if (ProfileItem.list_dateimprint.size() == 0) 
			findViewById(R.id.RelativeLayout4).setVisibility(View.GONE);

		checkBox_autoRecord = (CheckBox) findViewById(R.id.checkBox_autoRecord);	
		CheckBox_motionDetect = (CheckBox) findViewById(R.id.CheckBox_motionDetect);
		CheckBox_audio = (CheckBox) findViewById(R.id.CheckBox_audio);
		CheckBox_time = (CheckBox) findViewById(R.id.CheckBox_time);
		CheckBox_WDR = (CheckBox) findViewById(R.id.CheckBox_WDR);
		
		textView_camera_info_SSID = (TextView) findViewById(R.id.textView_camera_info_SSID);	
		// Renaming the network takes two confirmations, then sends the new name, sends a second
		// command and ends the app.
		textView_camera_info_SSID.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder editDialog = new AlertDialog.Builder(MenuActivity.this);  
				editDialog.setTitle(Util.getString(mContext, R.string.input_new_name));
				
				final EditText editText = new EditText(MenuActivity.this);  
				// Starts from the name currently shown, which setDeviceStatus sets to the phone's
				// connected network name.
				editText.setText(textView_camera_info_SSID.getText());
				editDialog.setView(editText);
				editDialog.setPositiveButton(Util.getString(mContext, R.string.ok),  
				    new DialogInterface.OnClickListener() {  
				        public void onClick(DialogInterface dialog, int which) {  
				        	
				        	AlertDialog.Builder eDialog = new AlertDialog.Builder(MenuActivity.this); 
				        	eDialog.setMessage(Util.getString(mContext, R.string.input_new_wifi_hint));

				        	eDialog.setPositiveButton(Util.getString(mContext, R.string.ok),  
							    new DialogInterface.OnClickListener() {  
							        public void onClick(DialogInterface dialog, int which) {
							        	// The network call runs off the UI thread. The dialog
							        	// opened here is closed by setLoading(false) on the
							        	// worker.
							        	setLoading(true);
							        	new Thread(new Runnable(){
										    public void run(){
										    	
										    	String jsonString;
										    	String result;
										    	
										    	//Need Consider ONLY [A-Z] [a-z] [0-9] can be input.
										    	jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3003&str="+editText.getText().toString(), 3003);
												// A null parse or null status is only logged. The
												// flow continues to the second command and the exit
												// either way.
												ParseResult p = SendCmdParseEntity.qryResult(jsonString);
												
												result = null;
												if(p != null)
													result = p.getStatus();
												if(result == null)
													Log.e(TAG, "set_ssid fail");
												Log.e(TAG, "set_ssid result" + result);
												
												//Restart Device
												jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3018", 3018);
												
												sleep(1500);
												setLoading(false);
												// exit must run on the UI thread because it affects
												// activities. It runs whether or not the rename
												// succeeded.
												runOnUiThread(new Runnable(){

													@Override
													public void run() {
														CameraApplication.getInstance().exit();		
													}							
												});
										    }
										}).start();
							        }  
							    });  
							
							eDialog.setNegativeButton(Util.getString(mContext, R.string.cancel),  
								    new DialogInterface.OnClickListener() {  
								        public void onClick(DialogInterface dialog, int which) {
								        	//Do Nothing
								        }  
								    });
							eDialog.show();  
				        }  
				    });
				
				editDialog.setNegativeButton(Util.getString(mContext, R.string.cancel),
					    new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	//Do Nothing
					        }
					    });
				editDialog.show();
			}
		});
		
		textView_camera_info_pwd = (TextView) findViewById(R.id.textView_camera_info_pwd);
		textView_camera_info_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder editDialog = new AlertDialog.Builder(MenuActivity.this);  
				editDialog.setTitle(Util.getString(mContext, R.string.input_new_password));
				final EditText editText = new EditText(MenuActivity.this);  
				// Starts empty, because the label only ever shows a mask and not the real
				// passphrase.
				editText.setText("");
				editDialog.setView(editText);
				editDialog.setPositiveButton(Util.getString(mContext, R.string.ok),  
				    new DialogInterface.OnClickListener() {  
				        public void onClick(DialogInterface dialog, int which) {  
				        	
				        	String newPass = editText.getText().toString();
				        	// Accepts lengths from 8 to 16 inclusive. For example, a 7-character
				        	// entry shows the limit toast and sends nothing, while 8 characters go
				        	// to the confirm dialog.
				        	if (newPass.length() <= 16 && newPass.length() >= 8) {
				        		AlertDialog.Builder eDialog = new AlertDialog.Builder(MenuActivity.this); 
					        	eDialog.setMessage(Util.getString(mContext, R.string.input_new_wifi_hint));
		
					        	eDialog.setPositiveButton(Util.getString(mContext, R.string.ok),  
								    new DialogInterface.OnClickListener() {  
								        public void onClick(DialogInterface dialog, int which) {
								        	setLoading(true);
								        	new Thread(new Runnable(){
											    public void run(){
											    	
											    	String jsonString;
											    	String result;
											    	
											    	//Need Consider ONLY [A-Z] [a-z] [0-9] can be input.
											    	jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3004&str="+editText.getText().toString(), 3004);
													// As with the SSID, a failure is only logged. The
													// second command and the app exit follow regardless.
													ParseResult p = SendCmdParseEntity.qryResult(jsonString);
													
													result = null;
													if(p != null)
														result = p.getStatus();
													if(result == null)
														Log.e(TAG, "set_passphrase fail");
													
													//Restart Device
													jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3018", 3018);
													
													sleep(1500);
													setLoading(false);
													runOnUiThread(new Runnable(){

														@Override
														public void run() {
															CameraApplication.getInstance().exit();																
														}														
													});
													
											    }
											}).start();
								        }  
								    });  
								
								eDialog.setNegativeButton(Util.getString(mContext, R.string.cancel),  
									    new DialogInterface.OnClickListener() {  
									        public void onClick(DialogInterface dialog, int which) {
									        	//Do Nothing
									        }  
									    });
								eDialog.show();  				        		
				        	}
				        	else {
				        		//Toast password Limit 
				        		Toast.makeText(mContext, R.string.password_limit_ntk, Toast.LENGTH_LONG).show();
				        	}				        	
				        }  
				    });  
				
				editDialog.setNegativeButton(Util.getString(mContext, R.string.cancel),  
					    new DialogInterface.OnClickListener() {  
					        public void onClick(DialogInterface dialog, int which) {
					        	//Do Nothing
					        }  
					    });
				editDialog.show();
			}
		});
		
		checkBox_autoRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The guard drops changes made before setDeviceStatus sets isInitDone. That keeps
				// the setChecked calls it posts from being sent back to the device, since the
				// flag is set on the UI thread after they run.
				if (!isInitDone)
					return;
				
				setLoading(true);
				// Network work runs on a new thread for each click. Two quick clicks start two
				// threads that read and flip isAutoRecord without coordination.
				new Thread(new Runnable(){
				    public void run(){
				    	String jsonString;
				    	String result = "";
				    	ParseResult p;
				    	
				    	// Sends the opposite of the stored state, not isChecked. For example, with
				    	// isAutoRecord true, par=0 is sent and the field becomes false, matching a
				    	// box the user just cleared.
				    	if(isAutoRecord) {				    		
				    		jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2012&par=0", 2012);
				    		p = SendCmdParseEntity.qryResult(jsonString);
							result = p == null ? null : p.getStatus();
							isAutoRecord = false;		    		
				    	}
				    	else {				    		
				    		jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2012&par=1", 2012);
				    		p = SendCmdParseEntity.qryResult(jsonString);
							result = p == null ? null : p.getStatus();
							isAutoRecord = true;
				    	}

						Log.e(TAG, "Menu set_auto_recording result" + result);
						if(result == null)
							Log.e(TAG, "set_auto_recording fail");
						setLoading(false);
						
				    }
				}).start();	
			}
		});
		
		// Same toggle pattern as auto-record, applied to motion detection with command 2006 and
		// the isMotionDetect field.
		CheckBox_motionDetect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (!isInitDone)
					return;
				
				setLoading(true);
				new Thread(new Runnable() {
					public void run() {
						String jsonString;
						String result = "";
						ParseResult p;

						if (isMotionDetect) {
							jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2006&par=0", 2012);
							p = SendCmdParseEntity.qryResult(jsonString);
							result = p == null ? null : p.getStatus();
							isMotionDetect = false;
						} else {				    		
				    		jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2006&par=1", 2012);
				    		p = SendCmdParseEntity.qryResult(jsonString);
							result = p == null ? null : p.getStatus();
							isMotionDetect = true;
						}

						Log.e(TAG, "Menu motion_detect result" + result);
						if(result == null)
							Log.e(TAG, "motion_detect fail");
						setLoading(false);
					}
				}).start();	
			}
		});
		
		// Same toggle pattern, for command 2007 and isAudio.
		CheckBox_audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isInitDone)
					return;
				
				setLoading(true);
				new Thread(new Runnable() {
					public void run() {
						String jsonString;
						String result = "";
						ParseResult p;

						if (isAudio) {
							jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2007&par=0", 2012);
				    		p = SendCmdParseEntity.qryResult(jsonString);
							result = p == null ? null : p.getStatus();
							isAudio = false;
						} else {							
				    		jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2007&par=1", 2012);
				    		p = SendCmdParseEntity.qryResult(jsonString);
							result = p == null ? null : p.getStatus();
							isAudio = true;
						}
						if(result == null)
							Log.e(TAG, "movie_audio fail");
						setLoading(false);
					}
				}).start();	
			}
		});
		
		// Same toggle pattern, for command 2008 and isTime.
		CheckBox_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (!isInitDone)
					return;
				
				setLoading(true);
				new Thread(new Runnable() {
					public void run() {
						String jsonString;
						String result = "";
						ParseResult p;

						if (isTime) {
							jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2008&par=0", 2012);
				    		p = SendCmdParseEntity.qryResult(jsonString);
							result = p == null ? null : p.getStatus();
							isTime = false;
						} else {
				    		jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2008&par=1", 2012);
				    		p = SendCmdParseEntity.qryResult(jsonString);
							result = p == null ? null : p.getStatus();
							isTime = true;
						}

						if(result == null)
							Log.e(TAG, "dateimprint fail");
						setLoading(false);
					}
				}).start();	
				
			}
		});
		
		// Same toggle pattern, for command 2004 and isWDR.
		CheckBox_WDR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (!isInitDone)
					return;
				
				setLoading(true);
				new Thread(new Runnable() {
					public void run() {
						String jsonString;
						String result = "";
						ParseResult p;

						if (isWDR) {
							jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2004&par=0", 2012);
				    		p = SendCmdParseEntity.qryResult(jsonString);
							result = p == null ? null : p.getStatus();
							isWDR = false;
						} else {
				    		jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2004&par=1", 2012);
				    		p = SendCmdParseEntity.qryResult(jsonString);
							result = p == null ? null : p.getStatus();
							isWDR = true;
						}

						if(result == null)
							Log.e(TAG, "movie_hdr fail");
						setLoading(false);
					}
				}).start();	
				
			}
		});
		
		textView_adv_setting_auto_shotdown = (TextView) findViewById(R.id.textView_adv_setting_auto_shotdown);
		// Built once per initUI from the list as it was then. The power-off choices shown in the
		// dialog come from this snapshot.
		NtkMenuAdapter adapter_PowerOff = new NtkMenuAdapter(mContext, ProfileItem.list_auto_power_off);
		textView_adv_setting_auto_shotdown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				new AlertDialog.Builder(MenuActivity.this)
				.setTitle(Util.getString(mContext, R.string.power_off))
				.setAdapter(adapter_PowerOff, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						
						//Send to device  
						setLoading(true);
						//Set UI first
						textView_adv_setting_auto_shotdown.setText(ProfileItem.list_auto_power_off.get(which));
						new Thread(new Runnable() {
							public void run() {
								// Sends the device value at the same position in
								// list_auto_power_off_index, not the position itself.
								// Integer.valueOf throws if that entry is not numeric. The label
								// was already changed on the UI thread before the request.
								String jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3007&par="
										+ Integer.valueOf(ProfileItem.list_auto_power_off_index.get(which)), 3007);
								ParseResult p = SendCmdParseEntity.qryResult(jsonString);
								String result = p == null ? null : p.getStatus();
								if(result == null)
									Log.e(TAG, "setPowerOffTime fail");
								setLoading(false);
							}
						}).start();
						dialog.dismiss();
					}
				})
				.create().show();
			}
		});
				
		textView_record_info_cyclicRecord = (TextView) findViewById(R.id.textView_record_info_cyclicRecord);		
		NtkMenuAdapter adapter_CyclicRecord = new NtkMenuAdapter(mContext, ProfileItem.list_cyclic_rec);
		textView_record_info_cyclicRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MenuActivity.this)
				.setTitle(Util.getString(mContext, R.string.cyclic_record))
				.setAdapter(adapter_CyclicRecord, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, final int which) {											
						// Send to device 
						setLoading(true);						
						textView_record_info_cyclicRecord.setText(ProfileItem.list_cyclic_rec.get(which));
						new Thread(new Runnable() {
							public void run() {
								// Unlike power-off, the list position is sent directly as the
								// parameter. For example, picking the third entry sends par=2.
								String jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2003&par=" + which, 2003);
								ParseResult p = SendCmdParseEntity.qryResult(jsonString);
								String result = p == null ? null : p.getStatus();
								if(result == null)
									Log.e(TAG, "cyclic_rec fail");
								setLoading(false);
							}
						}).start();	
						dialog.dismiss();
					}
				})
				.create().show();
			}
		});
		
		self_timer = (TextView) findViewById(R.id.self_timer);		
		// Device-side self-timer row (command 1004). It is separate from textView_self_timer
		// below, which only changes a local value in VideoActivity.
		NtkMenuAdapter adapter_self_timer = new NtkMenuAdapter(mContext, ProfileItem.list_self_time);
		self_timer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(MenuActivity.this)
				.setTitle(Util.getString(mContext, R.string.setting_self_timer))
				.setAdapter(adapter_self_timer, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						
						//Send to device  
						setLoading(true);
						new Thread(new Runnable() {
							public void run() {
								// Sends the device value at the chosen position. The label changes
								// only after the request returns, and it changes even if the reply
								// was not parsed.
								String jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1004&par="
										+ ProfileItem.list_self_time_index.get(which), 1004);
								SendCmdParseEntity.qryResult(jsonString);
								setLoading(false);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										self_timer.setText(ProfileItem.list_self_time.get(which));
									}
								});
								
							}
						}).start();
						dialog.dismiss();
					}
				})
				.create().show();
			}
		});
		
		textView_record_info_recSize = (TextView) findViewById(R.id.textView_record_info_recSize);		
		textView_record_info_recSize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Built on each click so the dialog reflects the sizes from the latest
				// checkRecSizeList run.
				NtkMenuAdapter adapter_RecSize = new NtkMenuAdapter(mContext, movie_res_infoList);
				new AlertDialog.Builder(MenuActivity.this)
				.setTitle(Util.getString(mContext, R.string.rec_size))
				.setAdapter(adapter_RecSize, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						// Send to device 
						setLoading(true);							
						new Thread(new Runnable() {
							public void run() {
								// Passes the device index string at the chosen position, not the
								// display label. Both lists share positions, so which selects the
								// matching pair.
								NVTKitModel.setMovieRecordSize( movie_res_indexList.get(which));	
								setLoading(false);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										textView_record_info_recSize.setText(movie_res_infoList.get(which));
									}
								});									
							}							
						}).start();
						dialog.dismiss();
					}	
				})			
				.create().show();
			}
		});
		
		textView_photo_info_photoSize = (TextView) findViewById(R.id.textView_photo_info_photoSize);			
		textView_photo_info_photoSize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				NtkMenuAdapter adapter_PhotoSize = new NtkMenuAdapter(mContext, ProfileItem.list_capturesize);
				new AlertDialog.Builder(MenuActivity.this)
				.setTitle(Util.getString(mContext, R.string.photo_size))
				.setAdapter(adapter_PhotoSize, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, final int which) {						
						
						// Send to device 
						setLoading(true);							
						new Thread(new Runnable() {
							public void run() {
								
								Log.e("", "aaa which = " + which);
								Log.e("", "aaa ProfileItem.list_capturesize = " + ProfileItem.list_capturesize);
								
								// Sends the device value at the chosen position of
								// list_capturesize_index. The label is updated on the UI thread
								// after the request.
								String jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1002&par="
										+ Integer.valueOf(ProfileItem.list_capturesize_index.get(which)), 1002);							
								ParseResult p = SendCmdParseEntity.qryResult(jsonString);
								String result = p == null ? null : p.getStatus();
								if(result == null)
									Log.e(TAG, "cyclic_rec fail");
								if(result == null)
									Log.e(TAG, "capturesize fail");
								setLoading(false);
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										textView_photo_info_photoSize.setText(ProfileItem.list_capturesize.get(which));
									}
								});								
							}
						}).start();
						dialog.dismiss();
					}	
				})			
				.create().show();
			}
		});
		
		textView_self_timer = (TextView) findViewById(R.id.textView_self_timer);	
		// A value of 0 means off. Any other value indexes VideoActivity.selfArr, whose entry 0 is
		// never shown.
		if (VideoActivity.selfParam == 0) {
			textView_self_timer.setText("OFF");
		} else {
			textView_self_timer.setText(VideoActivity.selfArr[VideoActivity.selfParam] + " S");
		}
		textView_self_timer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Position 0 is "OFF" and positions 1 onward mirror selfArr, so which is a direct
				// index into selfArr. For example, with four entries in selfArr, picking the third
				// row gives selfParam 2 and the label selfArr[2] + " S".
				List<String> list = new ArrayList<String>();
				list.add("OFF");
				for (int i = 1; i < VideoActivity.selfArr.length; i++) {
					list.add(VideoActivity.selfArr[i] + " S");
				}
				
				NtkMenuAdapter adapter_SelfTimerList = new NtkMenuAdapter(mContext, list);
				new AlertDialog.Builder(MenuActivity.this)
				.setTitle(Util.getString(mContext, R.string.setting_self_timer))
				.setAdapter(adapter_SelfTimerList, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						
						// No command is sent. Only the static value in VideoActivity and the
						// labels change.
						VideoActivity.selfParam = which;
						// Self-timer and burst exclude each other. A non-zero timer resets
						// burstParam to 0 and shows burst as OFF; the burst handler below does the
						// reverse.
						if (VideoActivity.selfParam > 0) {
							VideoActivity.burstParam = 0;
							textView_photo_burst.setText("OFF");
							textView_self_timer.setText(VideoActivity.selfArr[VideoActivity.selfParam] + " S");
						}
						else {
							textView_self_timer.setText("OFF");
						}
						dialog.dismiss();
					}
				})
				.create().show();
			}
		});
		
		textView_photo_burst = (TextView) findViewById(R.id.textView_photo_burst);			
		// Same encoding as the self-timer: 0 shows OFF, and n shows burstArr[n] + " P".
		if (VideoActivity.burstParam == 0) {
			textView_photo_burst.setText("OFF");
		} else {
			textView_photo_burst.setText(VideoActivity.burstArr[VideoActivity.burstParam] + " P");
		}
		textView_photo_burst.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				List<String> list = new ArrayList<String>();
				list.add("OFF");
				for (int i = 1; i < VideoActivity.burstArr.length; i++) {
					list.add(VideoActivity.burstArr[i] + " P");
				}
				
				NtkMenuAdapter adapter_BurstList = new NtkMenuAdapter(mContext, list);
				new AlertDialog.Builder(MenuActivity.this)
				.setTitle(Util.getString(mContext, R.string.setting_photo_burst))
				.setAdapter(adapter_BurstList, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						
						// A non-zero burst clears the self-timer value and its label.
						VideoActivity.burstParam = which;
						if (VideoActivity.burstParam > 0) {
							VideoActivity.selfParam = 0;
							textView_self_timer.setText("OFF");
							textView_photo_burst.setText(VideoActivity.burstArr[VideoActivity.burstParam] + " P");
						}
						else {
							textView_photo_burst.setText("OFF");
						}
						dialog.dismiss();
					}
				})
				.create().show();
			}
		});
		
		textView_adv_setting_Gsensor = (TextView) findViewById(R.id.textView_adv_setting_Gsensor);		
		NtkMenuAdapter adapter_Gsensor = new NtkMenuAdapter(mContext, ProfileItem.list_movie_gsensor_sens);
		textView_adv_setting_Gsensor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the capability bit has cleared isSupGsensor, clicks open nothing.
				if (isSupGsensor) {
					new AlertDialog.Builder(MenuActivity.this)
					.setTitle(Util.getString(mContext, R.string.g_sensor))
					.setAdapter(adapter_Gsensor, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, final int which) {					
													
							//Send to device  
							setLoading(true);
							//Set UI first
							textView_adv_setting_Gsensor.setText(ProfileItem.list_movie_gsensor_sens.get(which));
							new Thread(new Runnable() {
								public void run() {
									// Sends the device value at the chosen position of
									// list_movie_gsensor_sens_index.
									String jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2011&par="
											+ Integer.valueOf(ProfileItem.list_movie_gsensor_sens_index.get(which)), 2011);
									ParseResult p = SendCmdParseEntity.qryResult(jsonString);
									String result = p == null ? null : p.getStatus();
									if(result == null)
										Log.e(TAG, "movie_gsensor_sens fail");
									setLoading(false);									
								}
								
							}).start();
							dialog.dismiss();						
						}
					})
					.create().show();
				}
			}
		});
		
		textView_adv_setting_TVformat = (TextView) findViewById(R.id.textView_adv_setting_TVformat);		
		NtkMenuAdapter adapter_TVformat = new NtkMenuAdapter(mContext, ProfileItem.list_tvformat);
		textView_adv_setting_TVformat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the capability bit has cleared isTvFormat, clicks open nothing.
				if (isTvFormat) {
					new AlertDialog.Builder(MenuActivity.this)
					.setTitle(Util.getString(mContext, R.string.tv_format))
					.setAdapter(adapter_TVformat, new DialogInterface.OnClickListener() {	
						
						@Override
						public void onClick(DialogInterface dialog, final int which) {				
							
							//Send to device  							
							setLoading(true);
							//Set UI first							
							textView_adv_setting_TVformat.setText(ProfileItem.list_tvformat.get(which));
							new Thread(new Runnable() {
								public void run() {
									// The list position itself is the parameter, as with cyclic
									// record.
									String jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3009&par="
											+ which, 3009);							
									ParseResult p = SendCmdParseEntity.qryResult(jsonString);
									String result = p == null ? null : p.getStatus();
									if(result == null)
										Log.e(TAG, "tvformat fail");
									setLoading(false);									
								}
							}).start();
							dialog.dismiss();
						}
					})
					.create().show();
				}				
			}
		});
		
		textView_card_format = (TextView) findViewById(R.id.textView_card_format);
		textView_card_format.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder editDialog = new AlertDialog.Builder(MenuActivity.this);  
				editDialog.setTitle(Util.getString(mContext, R.string.sd_format_msg));
				
				editDialog.setPositiveButton(Util.getString(mContext, R.string.ok),  
					new DialogInterface.OnClickListener() {  
				        public void onClick(DialogInterface dialog, int which) {  
				        	
				        	//Send to device  							
							setLoading(true);
							new Thread(new Runnable() {
								public void run() {
									// The reply is not parsed. Loading ends as soon as the request
									// returns.
									SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3010&par=1", 3010);							
									setLoading(false);									
								}
							}).start();
				        }  
				    });  
				
				editDialog.setNegativeButton(Util.getString(mContext, R.string.cancel),
					    new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	//Do Nothing
					        }
					    });
				editDialog.show();
			}
		});
		
		textView_network_cache = (TextView) findViewById(R.id.textView_network_cache);		
		// Without a player (getLibVlcInstance threw in onCreate) there is no cache to show or set.
		if (mMediaPlayer == null)
			return;
		// Shows LibVLC's current network caching value with " ms" appended.
		textView_network_cache.setText(mMediaPlayer.getNetworkCaching() + " ms");	
		textView_network_cache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder editDialog = new AlertDialog.Builder(MenuActivity.this);  
				editDialog.setTitle(Util.getString(mContext, R.string.network_cache));
				final EditText editText = new EditText(MenuActivity.this);
				// Asks for a numeric keyboard. Integer.valueOf below still decides what is
				// accepted.
				editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
				editDialog.setView(editText);
				
				editDialog.setPositiveButton(Util.getString(mContext, R.string.ok),  
					new DialogInterface.OnClickListener() {  
				        public void onClick(DialogInterface dialog, int which) {  
				        	try {
				        		mMediaPlayer.setNetworkCaching(Integer.valueOf(editText.getText().toString()));
				        	} catch (NumberFormatException e) {
				        		// Empty or out-of-range input keeps the current value
				        	}
				        	// Re-reads the value from LibVLC so the label shows what LibVLC holds,
				        	// including when the input was rejected.
				        	textView_network_cache.setText(mMediaPlayer.getNetworkCaching() + " ms");  	
				        }  
				    });  
				
				editDialog.setNegativeButton(Util.getString(mContext, R.string.cancel),
					    new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	//Do Nothing
					        }
					    });
				editDialog.show();
            }
		
		});
	}
	
	/**
	 * Runs on the worker thread from checkRecSizeList and makes its network queries one after
	 * another, posting each group of UI updates as its data arrives. It must follow the
	 * recording-size load, because the "2002" case looks up values in movie_res_indexList. Any
	 * exception here ends the rest of the load early and goes to the caller's catch.
	 */
	private void setDeviceStatus() {
		Map<String, String> wifiMap = new HashMap<String, String>();
		String wifiMsg = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3029", 3029);	
		// If this returns null, getSSID throws and the load stops in the caller's catch.
		ParseResult wifiResult = SendCmdParseEntity.qryWifiResult(wifiMsg);	
		wifiMap.put("ssid", wifiResult.getSSID());
		wifiMap.put("passphrase", wifiResult.getPASSPHRASE());
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Read on the worker and used later in the posted runnable, hence final.
		final WifiInfo info = wifiManager.getConnectionInfo();        
		
		runOnUiThread(new Runnable() {				
			@Override
			public void run() {	
				textView_camera_info_SSID.setText(wifiMap.get("ssid")
						.toString());
				// The label ends up showing the phone's connected network name. Android's getSSID
				// wraps a UTF-8 name in double quotes, which subSequence strips: a value of "Cam"
				// in quotes becomes Cam.
				textView_camera_info_SSID.setText(info.getSSID().subSequence(1, info.getSSID().length() - 1));
				
				textView_camera_info_pwd.setText(wifiMap.get("passphrase")
						.toString());
				// The label ends up showing a fixed mask rather than the passphrase.
				textView_camera_info_pwd.setText("********");
			}
		});

		// The capability reply is an integer string whose bits are tested below. Integer.parseInt
		// throws on anything non-numeric.
		String DeviceCapForTVOut = SendCmdParseEntity.qryResultValue(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3022",
				3022)).getValue();	
		
		//Parse Device Cap For TVOut
		if((Integer.parseInt(DeviceCapForTVOut) & 0x01)==0)
			isTvFormat = false;			
		// Bit 0x01 clear turns off the TV-format row and bit 0x10 clear turns off the G-sensor
		// row. For example, 17 (0x11) keeps both rows and 16 (0x10) disables only TV format. A
		// cleared flag is not set back to true on a later reload.
		if((Integer.parseInt(DeviceCapForTVOut) & 0x10)==0)
			isSupGsensor = false;
		int supGsensorBits = (Integer.parseInt(DeviceCapForTVOut) & 0x10);
		
		// Status entries are keyed by command code. If a code appears twice, the later entry wins.
		Map<String, String> statusMap = new HashMap<String, String>();
		String jsonString = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3014", 3014);
		List<ParseResult> p = SendCmdParseEntity.qryDeviceStatusListResult(jsonString);
				
		// Throws if the parse returned null, which ends the load in the caller's catch.
		for (int i = 0; i < p.size(); i++) {
			ParseResult pr = p.get(i);
			statusMap.put(pr.getCmd(), pr.getStatus());
		}
		Iterator<Map.Entry<String, String>> iter = statusMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			final String key = entry.getKey();
			final String val = entry.getValue();
			
			// Each status code updates its own field or label, so the unspecified HashMap order
			// does not matter. Codes not listed here are ignored.
			switch (key) {

			// Only the string "1" counts as on. Any other value, including "0", means off.
			case "2012":
				isAutoRecord = val.equals("1");
				break;
			case "2006":
				isMotionDetect = val.equals("1");
				break;
			case "2007":
				isAudio = val.equals("1");
				break;
			case "2008":
				isTime = val.equals("1");
				break;
			case "2004":
				isWDR = val.equals("1");
				break;	
			case "3007":
				// Integer.valueOf throws on a non-numeric status value, which ends the load.
				powerOff = Integer.valueOf(val);
				break;
			case "3009":
				tvFormat = Integer.valueOf(val);
				break;
				
			case "2011":
				gSensor = Integer.valueOf(val);
				break;
				
			case "1004":
				selfTimeInt = Integer.valueOf(val);
				break;
			case "2003":
				cyclicRecord = Integer.valueOf(val);
				break;
				
			// Finds the device's current recording size among the loaded indexes and shows the
			// label at the same position. If no index matches, the label keeps its previous text.
			case "2002":
				int i = 0;
				if(movie_res_indexList != null){
	 				for(; i < movie_res_indexList.size(); i++){
	 					if (val.equals(movie_res_indexList.get(i))) {
	 						final int index = i;
	 						runOnUiThread(new Runnable() {
	 							@Override
	 							public void run() {
	 								textView_record_info_recSize.setText(movie_res_infoList.get(index));
	 							}
	 						});	 						
	 						// Leaves only the for loop, at the first match. The outer break below
	 						// then ends the case.
	 						break;
	 					}				
	 				}
	 			}							
				break;				
			case "1002":
				// val is final, so the runnable can read it later on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						// An in-range value shows the photo-size label at that position.
						if (Integer.valueOf(val) < ProfileItem.list_capturesize.size()) {
							textView_photo_info_photoSize.setText(ProfileItem.list_capturesize.get(Integer.valueOf(val)));	
						} else {
							textView_photo_info_photoSize.setText(ProfileItem.list_capturesize.get(3));							
						}
					}
				});
				break;
			}
		}

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		
		// Checked states are posted before isInitDone becomes true in a later post. The listeners
		// therefore see the flag still false and do not send these states back to the device.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkBox_autoRecord.setChecked(isAutoRecord);
				CheckBox_motionDetect.setChecked(isMotionDetect);
				CheckBox_audio.setChecked(isAudio);
				CheckBox_time.setChecked(isTime);
				CheckBox_WDR.setChecked(isWDR);

				// Each label is set only when its stored index fits its list. Otherwise it keeps
				// its old text.
				if (cyclicRecord < ProfileItem.list_cyclic_rec.size()) {
					textView_record_info_cyclicRecord
							.setText(ProfileItem.list_cyclic_rec
									.get(cyclicRecord));
				}
				if (selfTimeInt < ProfileItem.list_self_time.size()) {
					self_timer.setText(ProfileItem.list_self_time
							.get(selfTimeInt));
				}
				if (powerOff < ProfileItem.list_auto_power_off.size()) {
					textView_adv_setting_auto_shotdown
							.setText(ProfileItem.list_auto_power_off
									.get(powerOff));
				}

				// Without the capability, the row shows the not-supported string instead of a
				// sensitivity label.
				if (!isSupGsensor)
					textView_adv_setting_Gsensor
							.setText(Util
									.getString(mContext, R.string.not_support));
				else if (gSensor < ProfileItem.list_movie_gsensor_sens.size()) {
					textView_adv_setting_Gsensor
							.setText(ProfileItem.list_movie_gsensor_sens
									.get(gSensor));
				}
				if (!isTvFormat)
					textView_adv_setting_TVformat
							.setText(Util
									.getString(mContext, R.string.not_support));
				else if (tvFormat < ProfileItem.list_tvformat.size()) {
					textView_adv_setting_TVformat
							.setText(ProfileItem.list_tvformat.get(tvFormat));
				}
			}
		});
		
		// The card-state reply is matched as a string in the switch below.
		String sdState =SendCmdParseEntity.qryResultValue(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3024",
				3024)).getValue();
		
		runOnUiThread(new Runnable() {
			@Override			
			public void run() {			
				TextView textView_card_info_state = (TextView) findViewById(R.id.textView_card_info_state);	
				// A value matching none of these cases leaves the card-state label unchanged.
				switch(sdState){
					case "0":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_removed));
						break;
					case "1":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_inserted));
						break;
					case "2":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_locked));
						break;
					case "3024":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_diskerror));
						break;
					case "3025":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_unknownformat));
						break;
					case "3026":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_unformatted));
						break;
					case "3027":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_notinit));
						break;
					case "3028":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_initOK));
						break;
					case "3029":
						textView_card_info_state.setText(Util.getString(mContext, R.string.sd_numFull));
						break;
				}			
			}
		});		
		
		// The free-space value is treated as bytes and reduced by 1024 three times.
		// Double.parseDouble throws on a non-numeric reply.
		String value = SendCmdParseEntity.qryResultValue(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3017",
		3017)).getValue();
		Double space_in_kb = Double.parseDouble(value) / 1024;
		Double space_in_mb = space_in_kb / 1024;
		Double space_in_gb = space_in_mb / 1024;
		
		final String final_value;
		// Picks the largest unit whose value is at least 1, with up to two decimals. For example,
		// 1610612736 gives 1.5 GB, and 524288 gives 0.5 MB, which falls back to 512 KB.
		if (space_in_gb < 1) {
			if (space_in_mb < 1) {
				final_value = new DecimalFormat("#.##").format(space_in_kb) + " KB";
			} else {
				final_value = new DecimalFormat("#.##").format(space_in_mb) + " MB";
			}
		} else {
			final_value = new DecimalFormat("#.##").format(space_in_gb) + " GB";
		}
		
		runOnUiThread(new Runnable() {
			@Override			
			public void run() {			
				TextView textView_card_info_space = (TextView) findViewById(R.id.textView_card_info_space);	
				textView_card_info_space.setText(final_value);
			}
		});		
		
		// The version query is the last one, so its runnable is the final post of the load.
		final String systemVersion = SendCmdParseEntity.qryResultString(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3012",
				3012)).getString();
		
		runOnUiThread(new Runnable() {
			@Override			
			public void run() {			
				TextView textView_system_version = (TextView) findViewById(R.id.textView_system_version);	
				textView_system_version.setText(systemVersion);
				setLoading(false);
				// Set only after every status query has returned, on the UI thread after the
				// posted setChecked calls. Until then the checkbox listeners ignore changes.
				isInitDone = true;
			}
		});	
	}
	
	private void checkRecSizeList() {
		// The camera queries block, so they run off the UI thread. On success, setDeviceStatus
		// clears the loading dialog and sets isInitDone.
		new Thread(new Runnable() {
				public void run() {
					// Any exception in the query or in setDeviceStatus is printed, then the loading
					// dialog closes and the settings take changes, as after a full load.
					try {
						String jsonString = SendCmdParseEntity.sendCommand(
								"http://192.168.1.254/?custom=1&cmd=3030",
								3030);
						// Throws if the parse returned null, which leads to the catch below.
						List<ParseRecSizeResult> p = SendCmdParseEntity.qryRecSizeListResult(jsonString);
						// Cleared before refilling, so a reload on a later resume does not append
						// duplicates. Both lists stay the same length.
						movie_res_indexList.clear();
						movie_res_infoList.clear();
						String name;
						
						for (int i = 0; i < p.size(); i++) {
							ParseRecSizeResult result = p.get(i);
							movie_res_indexList.add(result.getIndex());
							name = result.getName();
							// Six names get fixed short labels. Any other name keeps only the part
							// after the first "x" and adds spaces and "fps".
							if (name.equals("2880x2160P24")) {
								name = "4K 24fps";
							} else if (name.equals("2560x1440P30")) {
								name = "2K 30fps";
							} else if (name.equals("848x480P30")) {
								name = "WVGA P30";
							} else if (name.equals("640x480P240")) {
								name = "VGA P240";
							} else if (name.equals("640x480P30")) {
								name = "VGA P30";
							} else if (name.equals("320x240P30")) {
								name = "QVGA P30";
							} else {
								// For example, 1920x1080P30 becomes 1080P30 here and then 1080P
								// 30fps. Every "P" is replaced. A name with no "x" is kept whole,
								// because indexOf returns -1 and substring(0) returns the full
								// string.
								name = name.substring(name.indexOf("x") + 1);
								name = name.replace("P", "P ") + "fps";
							}
							movie_res_infoList.add(name);
						}
						// Runs only after both lists are filled, so the "2002" lookup in
						// setDeviceStatus can find the current size.
						setDeviceStatus();						
					} catch (Exception e) {						
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setLoading(false);
								isInitDone = true;
							}
						});
					}
				}
			}).start();
	}
	
	/**
	 * Callable from any thread, because the dialog work is posted to the UI thread. All operations
	 * share one dialog: opening while one is already shown does nothing, and the first close
	 * dismisses it even if other requests are still running.
	 */
	private void setLoading(final boolean isOpen) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isOpen) {
					// The guard stops stacked dialogs when several operations open loading before
					// any of them closes.
					if (!isLoading) {
						pausedialog = ProgressDialog.show(MenuActivity.this, 
								Util.getString(mContext, R.string.processing),
								Util.getString(mContext, R.string.please_wait),
								true);
						isLoading = true;
					}					
				} else {
					isLoading = false;
					pausedialog.dismiss();
				}
			}
		});		
	}
	
	/**
	 * True while pausedialog is showing. It is read and written only inside the runnables posted
	 * by setLoading.
	 */
	private boolean isLoading = false;
	
	private void setClickable(final boolean isClickable) {

		textView_camera_info_SSID.setClickable(isClickable);
		textView_camera_info_pwd.setClickable(isClickable);
		textView_record_info_recSize.setClickable(isClickable);
		textView_adv_setting_auto_shotdown.setClickable(isClickable);
		textView_record_info_cyclicRecord.setClickable(isClickable);
		self_timer.setClickable(isClickable);
		textView_adv_setting_Gsensor.setClickable(isClickable);
		textView_adv_setting_TVformat.setClickable(isClickable);
		textView_photo_info_photoSize.setClickable(isClickable);
		textView_card_format.setClickable(isClickable);
		
		checkBox_autoRecord.setClickable(isClickable);	
		CheckBox_motionDetect.setClickable(isClickable);
		CheckBox_audio.setClickable(isClickable);
		CheckBox_time.setClickable(isClickable);
		CheckBox_WDR.setClickable(isClickable);
	}
	
}
