package com.dorderex.supremo.edit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.drarilor.supremo.R;
import com.dorderex.supremo.CameraApplication;

/**
 * Plays a local video file, extra "path": the cutter's result or a downloaded movie.
 */
public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		CameraApplication.getInstance().addActivity(this);

		VideoView videoView = (VideoView) findViewById(R.id.videoview);
		videoView.setVideoPath(getIntent().getStringExtra("path"));
		videoView.start();
	}
}
