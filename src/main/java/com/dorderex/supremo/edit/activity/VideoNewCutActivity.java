/*
 * Lets a user mark up to 13 fixed-length parts of a video on a scrolling thumbnail strip, then
 * joins them into one MP4 with ffmpeg. initGetData reads the source path and duration from the
 * intent and picks how many windows fit across the screen. It then loads a poster frame and
 * thumbnails on background threads that post back to the handler. Dragging the selection window
 * and scrolling the strip give a pixel position that msPerPixel turns into milliseconds, and the
 * trim button records the current window in four parallel lists. Loading runs trim, ts and concat
 * commands on one thread while a second thread polls progress; the handler then opens the player
 * on the result, or restores the editor on failure.
 */
package com.dorderex.supremo.edit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.drarilor.supremo.R;
import com.dorderex.supremo.CameraApplication;
import com.dorderex.supremo.edit.model.Bean;
import com.dorderex.supremo.edit.util.Log;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoNewCutActivity extends BaseActivity {

	public static final int MIN_TIME = 1 * 1000;
	/**
	 * Not final: timeDivid10 overwrites it with the span of the whole screen in ms (30 to 60 s)
	 * before init divides it by the screen width. Being static, the value set for one video stays
	 * until the next call.
	 */
	public static int MAX_TIME = 10 * 1000;
	private VideoView videoView;
	private ImageView imageView;
	private ImageView img_bg;
	private ImageView img_left;
	private ImageView img_right;
	private RelativeLayout relative, relative1;
	private MyRecyclerView recyclerView;
	private VideoNewCutAdapter adapter;
	private Bitmap bitmap0;
	private ArrayList<Bitmap> list;
	private ArrayList<String> tempList;
	private ViewNewSelectBean bean;
	/**
	 * Milliseconds of video per screen pixel, MAX_TIME / width; 30000 ms over a 1080 px screen
	 * gives 27.78. Every pixel-to-time mapping in this class multiplies by it.
	 */
	private float msPerPixel = 0;
	private RelativeLayout.LayoutParams layoutParams_progress;
	private RelativeLayout.LayoutParams layoutParams_yin;
	private TextView txt_time;
	private boolean isThread = false;
	private float DownX;
	/**
	 * Number of selection windows that fit across the screen; the window is width / timeDivid
	 * pixels wide.
	 */
	private int timeDivid = 3;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private int width;
	private int width_progress = 0, width1_progress = 0;
	private int Margin_progress = 0;
	private int right_margin = 0;
	/**
	 * Scroll_length is how far the strip has scrolled in pixels (clamped at 0), and left_length is
	 * the current width of img_left; their sum is the pixel position of the window's start in the
	 * video.
	 */
	private int img_widthAll = 0, last_length = 0, left_length = 0,
			Scroll_length = 0;
	/**
	 * Seconds of video per thumbnail, also the step between sampled frames.
	 */
	private float secondsPerThumb;
	private int timeLimit;
	private String fileName;
	private VideoNewCutActivity mContext;
	private long file_duration;
	private boolean isTrimOver;
	private ImageView edit_back;
	private ImageView edit_trim;
	private ImageView edit_load;
	private TextView edit_load_text;
	private TextView result_hint;
	private String inputFile = "";
	private String savePath = "";
	List<Bean> data = new ArrayList<>();
	private ProgressBar uploadbar;
	private TextView resultView;
	private boolean isDeal;
	/**
	 * rlList, lmList, timeList and reList run in parallel, one entry per marked part in marking
	 * order, and back removes the last index from all four together. reList holds the part's
	 * absolute pixel position (margin plus scroll). lmList starts at -1 until the first scroll
	 * copies reList in. timeList holds a single-entry map of start ms to end ms.
	 */
	List<RelativeLayout> rlList = new ArrayList<RelativeLayout>();
	List<Integer> lmList = new ArrayList<Integer>();
	List<HashMap<Long, Long>> timeList = new ArrayList<HashMap<Long, Long>>();
	List<Integer> reList = new ArrayList<Integer>();
	int dealLenMax;
	/**
	 * Maximum number of parts; reaching it locks marking and makes the overlays seek on click.
	 */
	private int cut_num = 13;
	RelativeLayout relativeLayout8;
	int dealIndex;
	/**
	 * Written by the ffmpeg worker thread and read by the progress thread, hence volatile.
	 * isDealTrim stays true until the concat returns, and isDealFail turns true if any command
	 * returns nonzero.
	 */
	volatile boolean isDealTrim;
	volatile boolean isDealFail;
	/**
	 * Progress total reached before the running ffmpeg command, snapshot whenever the native
	 * transfer time reads 0.
	 */
	int tempIndex;
	LinearLayout ll_progress;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_video_new_cut;
	}

	@Override
	protected void findViews() {
		mContext = VideoNewCutActivity.this;
		sharedPreferences = getSharedPreferences("thieyefirstrun", 0);
		editor = sharedPreferences.edit();

		edit_back = (ImageView) findViewById(R.id.edit_back);
		edit_trim = (ImageView) findViewById(R.id.edit_trim);
		edit_load = (ImageView) findViewById(R.id.edit_load);
		edit_load_text = (TextView) findViewById(R.id.edit_load_text);
		recyclerView = (MyRecyclerView) findViewById(R.id.recyclerview_horizontal);
		videoView = (VideoView) findViewById(R.id.video_new_cut_videoview);
		imageView = (ImageView) findViewById(R.id.video_new_cut_imageview);
		img_bg = (ImageView) findViewById(R.id.video_new_cut_img_bg);
		img_left = (ImageView) findViewById(R.id.video_new_cut_img_left);
		img_right = (ImageView) findViewById(R.id.video_new_cut_img_right);
		relative = (RelativeLayout) findViewById(R.id.video_new_cut_relative);
		txt_time = (TextView) findViewById(R.id.video_new_cut_txt_time);
		relative1 = (RelativeLayout) findViewById(R.id.video_new_cut_relative1);
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		uploadbar = (ProgressBar) findViewById(R.id.uploadbar);
		resultView = (TextView) findViewById(R.id.result);
		result_hint = (TextView) findViewById(R.id.result_hint);
		relativeLayout8 = (RelativeLayout) findViewById(R.id.relativeLayout8);
		
		// Screen width in pixels; the whole time mapping assumes the strip spans this width.
		width = getWindowManager().getDefaultDisplay().getWidth();

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		list = new ArrayList<Bitmap>();
		adapter = new VideoNewCutAdapter(list);
		tempList = new ArrayList<String>();

		// 剪辑按钮
		edit_trim.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// isDeal is true from the start of loading until a failure resets it, so no part
				// can be added while ffmpeg runs.
				if (isDeal) {
					Toast.makeText(
							VideoNewCutActivity.this,
							mContext.getString(R.string.edit_deal_hint), 100)
							.show();
				} else {
					if (rlList.size() < cut_num) {// 总的数量
						int distance = 0;
						RelativeLayout.LayoutParams layoutParams_current = (RelativeLayout.LayoutParams) relative1
								.getLayoutParams();
						// Window position in strip pixels, the same space as the reList entries.
						distance = layoutParams_current.leftMargin
								+ Scroll_length;
						int widthWhiteProgress = width / timeDivid;
						// Refuses a new part whose start lies less than one window width from an
						// existing one, so parts cannot overlap: with a 360 px window and a part
						// at 500, any start between 140 and 860 is refused.
						for (int i = 0; i < reList.size(); i++) {
							int temp = reList.get(i);
							if (widthWhiteProgress + temp > distance
									&& distance > temp - widthWhiteProgress) {
								Toast.makeText(
										VideoNewCutActivity.this,
										mContext.getString(R.string.edit_repeat_trim),
										100).show();
								return;
							}
						}

						// The overlay copies the window's width and current margin; onChange later
						// recomputes its margin from reList so it stays over the same frames.
						RelativeLayout relative = new RelativeLayout(
								VideoNewCutActivity.this);
						RelativeLayout.LayoutParams layoutParams_progress2 = new RelativeLayout.LayoutParams(
								layoutParams_current.width,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						layoutParams_progress2.leftMargin = layoutParams_current.leftMargin;
						relative.setLayoutParams(layoutParams_progress2);
						relative.setBackgroundResource(R.drawable.img_video_new_progress_bg_orange);
						TextView et = new TextView(VideoNewCutActivity.this);
						RelativeLayout.LayoutParams layoutParams_progress3 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams_progress3.addRule(
								RelativeLayout.CENTER_IN_PARENT,
								RelativeLayout.TRUE);
						et.setLayoutParams(layoutParams_progress3);

						// Numbered in marking order, which is also the order the parts are joined.
						et.setText("" + (rlList.size() + 1));
						et.setTextColor(getResources().getColor(R.color.orange));
						et.setBackgroundColor(getResources().getColor(R.color.black_70));
						relative.addView(et);

						reList.add(layoutParams_current.leftMargin
								+ Scroll_length);
						rlList.add(relative);

						// Placeholder that onChange replaces with the reList value the first time
						// the strip scrolls.
						lmList.add(-1);
						relativeLayout8.addView(relative);
						layoutParams_progress = (RelativeLayout.LayoutParams) relative1
								.getLayoutParams();
						// Times come from scroll offset plus left_length (the width of img_left),
						// times ms per pixel: offset 0, left_length 300 and a 360 px window at
						// 27.78 ms/px give 8333 to 18333 ms.
						long startTime = (long) ((Scroll_length + left_length) * msPerPixel);
						long endTime = (long) ((Scroll_length + left_length + layoutParams_progress.width)
								* msPerPixel);
						HashMap<Long, Long> map = new HashMap<Long, Long>();
						map.put(startTime, endTime);
						timeList.add(map);

						// At cut_num parts the window is hidden and each overlay becomes
						// clickable, seeking to its part's start.
						if (rlList.size() == cut_num) {// 总的数量控制
							isTrimOver = true;
							isTrimClick(true);
							relative1.setVisibility(View.GONE);
							// 控制可点击
							trimClick();
						}
					} else {
						Toast.makeText(VideoNewCutActivity.this,
								mContext.getString(R.string.edit_trim_limit), 100).show();
					}
				}
			}
		});

	}

	/**
	 * Turns click handling on or off for every overlay; back passes false so overlays stop seeking
	 * while parts can be added again.
	 */
	private void isTrimClick(boolean isClick) {
		RelativeLayout rl = null;
		for (int i = 0; i < rlList.size(); i++) {
			rl = rlList.get(i);
			rl.setClickable(isClick);
		}
	}

	/**
	 * Gives each overlay a listener bound to its own index, which reads that part's start time
	 * from timeList.
	 */
	private void trimClick() {
		// 给rl进行点击监听吧
		for (int i = 0; i < rlList.size(); i++) {
			RelativeLayout rl = rlList.get(i);
			final int index = i;
			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isTrimOver = true) {
						HashMap<Long, Long> map = timeList.get(index);
						long startTime = 0;
						// The map holds one entry, so the loop leaves that entry's key as the
						// start time.
						Iterator<Map.Entry<Long, Long>> iter = map.entrySet()
								.iterator();
						while (iter.hasNext()) {
							Map.Entry<Long, Long> entry = iter.next();
							startTime = entry.getKey();
							long endTime = entry.getValue();
						}
						sendVideoTo((int) startTime);// 跳转到开始时间
					}
				}
			});
		}
	}

	@Override
	protected void initGetData() {
		super.initGetData();
		CameraApplication.getInstance().addActivity(this);
		Intent it = getIntent();
		// file_path only names the output file; path is the video that is read and trimmed.
		fileName = it.getStringExtra("file_path");
		inputFile = it.getStringExtra("path");
		file_duration = it.getLongExtra("file_duration", 0);

		timeLimit = (int) (file_duration / 4);

		// 设置保存路径
		String frontName = "";
		// Strips the extension so the output is the source name plus _out.MP4 under DCIM/supremo.
		if (fileName.endsWith(CameraApplication.fileAddMov)) {
			int index = fileName.indexOf(CameraApplication.fileAddMov);
			frontName = fileName.substring(0, index);
		} else if (fileName.endsWith(CameraApplication.fileAddMP4)) {
			int index = fileName.indexOf(CameraApplication.fileAddMP4);
			frontName = fileName.substring(0, index);
		}
		savePath = Environment.getExternalStorageDirectory().toString()
				+ "/DCIM/supremo/" + frontName + "_out.MP4";
		Log.e("", "-------getBitmapFromVideo inputFile = " + inputFile);
		getBitmapFromVideo(inputFile);

		// 设定时间数
		timeDivid10();// timeDivid为3,4,5,6

		videoPlayer();
	}

	private void timeDivid10() {
		// timeDivid windows fill the screen and the screen spans timeDivid * 10 s, so each window
		// is always 10 s. MAX_TIME is static and must be set here before init() computes msPerPixel.
		// Durations above 240 s share the 240 s settings.
		if (file_duration <= 2 * 60 * 1000) {//120s
			timeDivid = 3;
			MAX_TIME = 3 * 10 * 1000;//30s
		} else if (file_duration <= (2 * 60 * 1000 + 40 * 1000)) {//160s
			timeDivid = 4;
			MAX_TIME = 4 * 10 * 1000;//40s
		} else if (file_duration <= (2 * 60 * 1000 + 80 * 1000)) {//200s
			timeDivid = 5;
			MAX_TIME = 5 * 10 * 1000;//50s
		} else if (file_duration <= (2 * 60 * 1000 + 120 * 1000)) {//240s
			timeDivid = 6;
			MAX_TIME = 6 * 10 * 1000;//60s
		} else {
			timeDivid = 6;
			MAX_TIME = 6 * 10 * 1000;//60s
		}
	}

	/**
	 * Attaches the adapter before thumbnails arrive so notifyItemInserted has a target, and points
	 * the VideoView at the file without starting it.
	 */
	private void videoPlayer() {
		bean = new ViewNewSelectBean();
		bean.setPath(inputFile);
		bean.setDuration(file_duration);

		recyclerView.setAdapter(adapter);
		videoView.setVideoPath(bean.getPath());
		videoView.requestFocus();

		init();
	}

	private void init() {
		Log.e("", "init MAX_TIME = " + MAX_TIME + ",timeDivid = " + timeDivid);
		msPerPixel = MAX_TIME / (float) width;
		// Screen seconds divided by the number of 60 dp slots across the screen: if 60 dp is 180
		// px, 1080 / 180 = 6 slots, so 30 / 6 = 5 s each, which is 180 px at 27.78 ms/px.
		secondsPerThumb = MAX_TIME / 1000f / (width / (float) DisplayUtil.dip2px(this, 60));
		Log.e("", "secondsPerThumb = " + secondsPerThumb);

		getBitmapsFromVideo(bean.getPath(), (int) bean.getDuration());
	}

	/**
	 * 获取第一帧图片
	 * 
	 * @param dataPath
	 */
	public void getBitmapFromVideo(final String dataPath) {
		// Runs off the UI thread; bitmap0 is written here and read by the handler on message 1010.
		new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(dataPath);
				// Tries 1 to 99 microseconds and keeps the first non-null frame; if all fail,
				// bitmap0 ends null and 1010 is still sent.
				for (int i = 1; i < 100; i++) {
					Log.e("", "getBitmapFromVideo i = " + i);
					bitmap0 = retriever.getFrameAtTime(i,
							MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					if (bitmap0 != null) {
						break;
					}
				}
				try {
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = 1010;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取视频帧缩略图列表
	 * 
	 * @param dataPath
	 * @param length
	 */
	public void getBitmapsFromVideo(final String dataPath, final int length) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(dataPath);
				// length is in ms, so seconds holds tenths of a second: 60000 ms gives 600, and
				// seconds / 10 is back in seconds for the loop bound.
				int seconds = (int) Math.round((float) length / (double) (10 * 10));
				 
				Message message = handler.obtainMessage();
				// Sent before any thumbnail so the handler sizes the window before the strip
				// fills.
				message.what = 2;
				message.arg1 = seconds;
				handler.sendMessage(message);
				
				int index = 0;
				// Sampling starts at secondsPerThumb, not at 0, and getFrameAtTime takes microseconds.
				// isThread ends the loop when loading starts or the activity is destroyed.
				for (float i = secondsPerThumb; i <= seconds / (float) 10; i += secondsPerThumb) {
					Log.e("", "---------获取视频帧图片----------");
					if (isThread) {
						break;
					}
					// With 5 s per thumbnail and a 60 s video, frames come from about 5, 10, ...,
					// 60 s, twelve thumbnails.
					Bitmap bitmap = retriever
							.getFrameAtTime(
									(long) (i * 1000 * 1000),
									MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

					// Shrinks each frame before it goes to the UI thread; arg1 tells the handler
					// the insert position.
					bitmap = comp(bitmap);
					try {
						Message message1 = handler.obtainMessage();
						message1.what = 1;
						message1.arg1 = index;
						message1.obj = bitmap;
						handler.sendMessage(message1);
						index++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}).start();
	}

	/**
	 * 控件的事件监听
	 */
	@Override
	protected void widgetListener() {
		adapter.setOnClickListener(new VideoNewCutAdapter.MyItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The first thumbnail is taken at secondsPerThumb rather than 0, so item n seeks to (n +
				// 1) thumbnail widths.
				sendVideo((position + 1) * view.getWidth());
			}
		});

		// 点击返回
		edit_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDeal) {
					Toast.makeText(
							VideoNewCutActivity.this,
							mContext.getString(R.string.edit_deal_hint), 100)
							.show();
				} else {
					// Back first undoes the last part, showing the window again and making
					// overlays unclickable; only with no parts does it close the activity.
					if (timeList.size() > 0) {
						isTrimOver = false;
						isTrimClick(false);
						relative1.setVisibility(View.VISIBLE);
						int index = timeList.size() - 1;
						relativeLayout8.removeView(rlList.get(index));
						rlList.remove(index);
						reList.remove(index);
						lmList.remove(index);
						timeList.remove(index);

					} else {
						finish();
					}
				}
			}
		});

		// 载入
		edit_load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDeal) {
					Toast.makeText(
							VideoNewCutActivity.this,
							mContext.getString(R.string.edit_deal_hint), 100)
							.show();
				} else {
					// Stops thumbnail loading as soon as load is tapped, even when no part exists.
					isThread = true;
					if (timeList.size() < 1) {
						Toast.makeText(VideoNewCutActivity.this, mContext.getString(R.string.edit_no_trim),
								100).show();
					} else {
						// isDeal blocks trim, back and load until 223 resets it or 222 finishes
						// the activity.
						isDeal = true;
						// 不可编辑状态
						relativeLayout8.setVisibility(View.GONE);
						txt_time.setVisibility(View.GONE);
						ll_progress.setVisibility(View.VISIBLE);

						resultView.setText("");

						dealVideo();
					}
				}
			}
		});

		// Tapping the preview toggles play and pause; on play, runnable is scheduled to pause
		// after the window's length plus 500 ms, e.g. 360 px × 27.78 ms/px + 500 = 10500 ms.
		relative.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					DownX = event.getRawX();
					break;
				case MotionEvent.ACTION_UP:

					// The poster frame shows until the first tap, then the live video replaces it.
					if (imageView.getVisibility() == View.VISIBLE) {// 如果看得到就切换一下
						imageView.setVisibility(View.GONE);
						videoView.setVisibility(View.VISIBLE);
					}

					if (videoView.isPlaying()) {
						img_bg.setVisibility(View.VISIBLE);
						videoView.pause();
						handler.removeCallbacks(runnable);
					} else {
						img_bg.setVisibility(View.GONE);
						videoView.start();

						if (bean != null) {
							layoutParams_progress = (RelativeLayout.LayoutParams) relative1
									.getLayoutParams();
							handler.postDelayed(
									runnable,
									(long) (layoutParams_progress.width * msPerPixel) + 500);

						}
					}
					break;
				}
				return true;
			}
		});

		relative1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					// Snapshots the window's width and margin and img_left's width, so moves apply
					// relative to where the drag began.
					DownX = event.getRawX();
					layoutParams_progress = (RelativeLayout.LayoutParams) relative1
							.getLayoutParams();
					layoutParams_yin = (RelativeLayout.LayoutParams) img_left
							.getLayoutParams();
					width_progress = layoutParams_progress.width;
					Margin_progress = layoutParams_progress.leftMargin;
					width1_progress = layoutParams_yin.width;
					break;
				case MotionEvent.ACTION_MOVE:
					// Once the window's right edge (its width plus left_length) passes the screen
					// width, only leftward moves are passed on.
					if (width_progress + left_length <= width) {
						leftMoveLayout(event.getRawX() - DownX, event.getRawX());
					} else {
						// 已到右边界时只允许向左移动
						if (event.getRawX() <= DownX) {
							leftMoveLayout(event.getRawX() - DownX,
									event.getRawX());
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// Seeks to the window's new start when the finger lifts.
					sendVideo();
					// Clearing these makes leftMoveLayout do nothing until the next ACTION_DOWN
					// sets them again.
					layoutParams_progress = null;
					layoutParams_yin = null;
					break;
				}
				return true;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Shows the pause overlay at end of playback and cancels any pending auto-pause.
				img_bg.setVisibility(View.VISIBLE);
				handler.removeCallbacks(runnable);
			}
		});

		recyclerView.setOnItemScrollChangeListener(new MyRecyclerView.OnItemScrollChangeListener() {

					@Override
					public void onChange(View view, int position) {
						// Pixel scroll from the reported item's width, position and left edge:
						// width 180, position 2 and left -50 give 410.
						Scroll_length = view.getWidth() * position
								- view.getLeft();
						if (Scroll_length <= 0) {
							Scroll_length = 0;
						}
						for (int i = 0; i < rlList.size(); i++) {
							RelativeLayout relative = rlList.get(i);

							RelativeLayout.LayoutParams layoutParams_progress = (RelativeLayout.LayoutParams) relative
									.getLayoutParams();
							RelativeLayout.LayoutParams layoutParams_progress2 = new RelativeLayout.LayoutParams(
									layoutParams_progress.width,
									RelativeLayout.LayoutParams.MATCH_PARENT);
							if(lmList.get(i) == -1){
								lmList.set(i, reList.get(i));
							}
							// Each overlay sits at its absolute position minus the scroll, so it
							// moves with the thumbnails: a part at 500 with scroll 410 sits at
							// margin 90.
							layoutParams_progress2.leftMargin = lmList.get(i)
									- Scroll_length;
							relative.setLayoutParams(layoutParams_progress2);
							relative.setBackgroundResource(R.drawable.img_video_new_progress_bg_orange);
						}
					}

					@Override
					public void onChangeState(int state) {
						// Seeks to the window's start when the reported scroll state is 0.
						if (state == 0) {
							sendVideo();
						}
					}
				});
	}

	/**
	 * Resets progress state and sizes the bar, then starts a poller that reports progress and the
	 * final result, and a worker that runs all ffmpeg commands in order. Load calls it only with
	 * at least one part, which the concat string relies on.
	 */
	private void dealVideo() {
		dealIndex = 0;
		dealLenMax = 0;
		result_hint.setText(mContext.getString(R.string.edit_dealing));
		resultView.setText(mContext.getString(R.string.edit_wait));
		uploadbar.setProgress(dealIndex);
		isDealTrim = true;
		isDealFail = false;
		long allTime = 0;
		for (int i = 0; i < timeList.size(); i++) {
			HashMap<Long, Long> map = timeList.get(i);
			long startTime = 0;
			long  endTime = 0;
			Iterator<Map.Entry<Long, Long>> iter = map.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Long, Long> entry = iter.next();
				startTime = entry.getKey();
				endTime = entry.getValue();
			}
			allTime = allTime + endTime - startTime;// 毫秒
			
		}
		// Three times the marked milliseconds plus 3000, one share per pass (trim, ts, concat):
		// two 10 s parts give 63000.
		dealLenMax = (int) (allTime * 3) + 3000;
		uploadbar.setMax(dealLenMax);
		Log.e("", "=====dealLenMax=====" + dealLenMax);

		new Thread() {
			@Override
			public void run() {
				super.run();
				// Polls every 200 ms until the worker thread clears isDealTrim after the concat,
				// then sends 222, which opens the player on savePath and finishes, or 223 when a
				// command failed; clearing the flag any earlier would open an unfinished file.
				while(isDealTrim){
				// Native progress of the running command; a 0 marks a new command, so tempIndex
				// keeps the total so far and the bar keeps rising across commands.
				int transTime = UtilityAdapter.FFmpegVideoGetTransTime(0);
				if (transTime == 0) {
					tempIndex = dealIndex;
				}
				dealIndex = tempIndex + transTime;
				Message msg = new Message();
				msg.what = 22;
				msg.getData().putInt("size", dealIndex);
				handler.sendMessage(msg);
				try {
					sleep(200);// 线程暂停200毫秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.e("", "=====dealIndex=====" + dealIndex);
				}
				Message msg = handler.obtainMessage();
				msg.what = isDealFail ? 223 : 222;
				msg.obj = savePath;
				handler.sendMessage(msg);
				
			}
		}.start();

		new Thread() {
			public void run() {
				// 从手机视频中创建视频段
				for (int i = 0; i < timeList.size(); i++) {
					String hint = mContext.getString(R.string.edit_trim_head) + (i + 1) + mContext.getString(R.string.edit_trim_tail);
					Message msg = handler.obtainMessage();
					msg.what = 1122;
					msg.getData().putString("hint", hint);
					handler.sendMessage(msg);
					
					HashMap<Long, Long> map = timeList.get(i);
					long startTime = 0;
					long endTime = 0;
					Iterator<Map.Entry<Long, Long>> iter = map.entrySet()
							.iterator();
					while (iter.hasNext()) {
						Map.Entry<Long, Long> entry = iter.next();
						startTime = entry.getKey();
						endTime = entry.getValue();
					}

					// Each trimmed part gets a millisecond-stamped name in Vpath and is listed in
					// tempList, so onDestroy deletes it.
					String trimPath = CameraApplication.Vpath + "/"
							+ System.currentTimeMillis()
							+ CameraApplication.fileAddMP4;
					tempList.add(trimPath);
					// Start and end are passed in seconds, and -ss before -i seeks the input;
					// stream copy means no re-encoding.
					String cmd = "ffmpeg -ss "
							+ (startTime / (double) 1000) + " -to "
							+ (endTime / (double) 1000) + " -i " + bean.getPath()
							+ " -vcodec copy -acodec copy "
							+ trimPath;
					int res = UtilityAdapter.FFmpegRun("", cmd);
					Log.e("", "=====res=====" + res);
					// A failed command does not stop the loop; later commands still run, and the
					// poller reports 223 at the end.
					if (res != 0)
						isDealFail = true;

					// data collects parts in marking order for the ts pass; 223 clears it so a
					// retry does not join old parts.
					Bean bean = new Bean("" + (data.size() + 1),
							trimPath, endTime - startTime);
					data.add(bean);
				}
				
				String hint = mContext.getString(R.string.edit_appending);
				Message msg = handler.obtainMessage();
				msg.what = 1122;
				msg.getData().putString("hint", hint);
				handler.sendMessage(msg);
				
				String appendStr = "";
			
				// 把多段视频转成ts
				for (int i = 0; i < data.size(); i++) {
					// Named by index, so a retry overwrites earlier ts files; the bitstream filter
					// puts H.264 into the Annex B form used in MPEG-TS.
					String tsPath = CameraApplication.Vpath + "/" + i + ".ts";
					Bean bean = data.get(i);
					String cmd = "ffmpeg -i " + bean.name
							+ " -vcodec copy -acodec copy -vbsf h264_mp4toannexb " +tsPath;
					int res = UtilityAdapter.FFmpegRun("", cmd);
					Log.e("", "=====res=====" + res);
					if (res != 0)
						isDealFail = true;
					// '|' separates inputs for ffmpeg's concat protocol; the trailing one is cut
					// below.
					appendStr = appendStr + tsPath + "|";
					tempList.add(tsPath);
				}
				appendStr = appendStr.substring(0, appendStr.length() - 1);// 去掉最后一个"|"
				Log.e("", "=====appendStr=====" + appendStr);

				
				// 合并为一个视频
				String cmd3 = "ffmpeg -i \"concat:"
						+ appendStr
						+ "\" -acodec copy -vcodec copy -absf aac_adtstoasc "
						+ savePath;
				int res = UtilityAdapter.FFmpegRun("", cmd3);
				Log.e("", "=====res=====" + res);
				if (res != 0)
					isDealFail = true;
			
				// 结束进度线程，随后播放生成的视频
				isDealTrim = false;
			};
		}.start();
	}

	/** 左边的进度条移动多少 */
	private void leftMoveLayout(float moveX, float X) {
		// Acts only during a drag (both params set) and only while the new margin stays above 0,
		// which keeps the window off the left edge.
		if ((layoutParams_progress != null && layoutParams_yin != null)
				&& Margin_progress + (int) moveX > 0) {
			layoutParams_progress.leftMargin = Margin_progress + (int) moveX;// 进度条

			// img_left grows by the same amount the window moves, and its width becomes left_length
			// for the time mapping.
			layoutParams_yin.width = width1_progress + (int) moveX;// 控制层
			img_left.setLayoutParams(layoutParams_yin);

			left_length = layoutParams_yin.width;
		}

	}

	/*
	 * 跳转视频
	 */
	private void sendVideo() {
		// Pauses, shows the overlay, cancels auto-pause, then seeks to the window's start: scroll
		// 410 plus left_length 300 at 27.78 ms/px is about 19722 ms.
		if (videoView.isPlaying()) {
			videoView.pause();
		}

		if (!img_bg.isShown()) {
			img_bg.setVisibility(View.VISIBLE);
		}
		handler.removeCallbacks(runnable);

		videoView.seekTo((int) ((Scroll_length + left_length) * msPerPixel));

	}

	/**
	 * Like sendVideo() but seeks to a pixel offset given by the caller, converted with msPerPixel.
	 */
	private void sendVideo(int length) {
		if (videoView.isPlaying()) {
			videoView.pause();
		}

		if (!img_bg.isShown()) {
			img_bg.setVisibility(View.VISIBLE);
		}
		handler.removeCallbacks(runnable);

		videoView.seekTo((int) ((length) * msPerPixel));

	}

	/**
	 * Seeks straight to a time in ms, used by the overlays with their recorded start.
	 */
	private void sendVideoTo(int index) {
		if (videoView.isPlaying()) {
			videoView.pause();
		}

		if (!img_bg.isShown()) {
			img_bg.setVisibility(View.VISIBLE);
		}
		handler.removeCallbacks(runnable);

		videoView.seekTo(index);

	}

	/**
	 * 处理后台线程发来的消息
	 */
	public Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			Intent it = new Intent();
			switch (msg.what) {
			case 222:
				// Shows full progress, opens the player on the joined file and finishes; savePath
				// is not in tempList, so onDestroy keeps it.
				uploadbar.setProgress(dealLenMax);
				resultView.setText("100%");
				it.setClass(VideoNewCutActivity.this, VideoPlayerActivity.class);
				it.putExtra("path", savePath);
				startActivity(it);
				finish();
				break;
			case 223:
				// A failed command leaves the marked parts for another try or for back.
				Toast.makeText(mContext, "cut fail !", Toast.LENGTH_SHORT).show();
				data.clear();
				isDeal = false;
				relativeLayout8.setVisibility(View.VISIBLE);
				txt_time.setVisibility(View.VISIBLE);
				ll_progress.setVisibility(View.GONE);
				break;
			case 22:
				// 发送过来要设置的进度值
				int size1 = msg.getData().getInt("size");
				uploadbar.setProgress(size1);

				// Percent of the bar: 31500 of 63000 shows 50%.
				float num = (float) uploadbar.getProgress()
						/ (float) uploadbar.getMax();
				int result = (int) (num * 100);
				resultView.setText(result + "%");
				break;
			case 1010:
				imageView.setImageBitmap(bitmap0);
				break;
			case 1234:
				relative1.setVisibility(View.GONE);
				break;
			case 1122:
				//显示剪辑中
				String hint = msg.getData().getString("hint");
				result_hint.setText(hint);
				resultView.setText("");
				break;

			}
			// Appends a thumbnail at its index; when the first arrives, the video seeks one 60 dp
			// slot in, the time of that first frame.
			if (msg.what == 1) {
				list.add((Bitmap) msg.obj);
				adapter.notifyItemInserted(msg.arg1);
				if (msg.arg1 == 0) {
					sendVideo(DisplayUtil.dip2px(VideoNewCutActivity.this, 60));
				}
			} else if (msg.what == 2) {
				// Strip width of the whole video in pixels (duration ms / msPerPixel), with
				// last_length as pixels per second; img_widthAll is then overwritten with the
				// screen width, since timeDivid is set to 3 to 6.
				img_widthAll = (int) (msg.arg1 * 100 / msPerPixel);
				last_length = (int) (1000 / msPerPixel);
				if (timeDivid > 0) {
					img_widthAll = width;
					layoutParams_progress = (RelativeLayout.LayoutParams) relative1
							.getLayoutParams();
					layoutParams_progress.width = width / timeDivid;
					relative1.setLayoutParams(layoutParams_progress);
					// Seconds per window, MAX_TIME / timeDivid / 1000, which is 10 for every
					// timeDivid set in timeDivid10.
					txt_time.setText(MAX_TIME / timeDivid/1000+ mContext.getString(R.string.edit_each));
				}
			}
		}

	};
	/** 到时暂停播放的runnable */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Posted on play and cancelled on seek or completion, so it only pauses playback that
			// ran the full window.
			if (!img_bg.isShown()) {
				img_bg.setVisibility(View.VISIBLE);
			}
			if (videoView.isPlaying()) {
				videoView.pause();
			}

		}
	};

	/**
	 * 把图片压缩成缩略图
	 * **/
	private Bitmap comp(Bitmap image) {
		// Re-encodes the frame as JPEG, reads only its bounds, then decodes again in RGB_565 with
		// a sample size of the longer side over 120: a 1920×1080 frame gives 16. Square frames
		// keep a size of 1, since neither branch applies.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			if (baos.toByteArray().length / 1024 > 1024) { // 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
				baos.reset();// 重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			float hh = 120f;
			float ww = 120f;
			int be = 1;
			if (w > h && w > ww) {
				be = (int) (newOpts.outWidth / ww);
			} else if (w < h && h > hh) {
				be = (int) (newOpts.outHeight / hh);
			}
			if (be <= 0) {
				be = 1;
			}
			newOpts.inSampleSize = be;
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			isBm = new ByteArrayInputStream(baos.toByteArray());
			bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

			return bitmap;
		} catch (Exception e) {
			// On any exception, including a null frame, the input is returned unchanged.
			e.printStackTrace();
		}
		return image;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the thumbnail loop; deleteFile removes trimmed and ts files but not the output.
		isThread = true;
		deleteFile();
		this.finish();
	}

	/** 删除临时文件 */
	private void deleteFile() {
		// Drops the thumbnail references; listed files are deleted only if they exist.
		list.clear();

		for (int i = 0; i < tempList.size(); i++) {
			File file = new File(tempList.get(i));
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
}
