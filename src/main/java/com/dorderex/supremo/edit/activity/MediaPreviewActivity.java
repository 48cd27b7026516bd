package com.dorderex.supremo.edit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.drarilor.supremo.R;
import com.dorderex.supremo.CameraApplication;

/**
 * Plays the compressed short clip: extra "path" is the clip, "file_name" the camera file it came
 * from.
 */
public class MediaPreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_preview);
		CameraApplication.getInstance().addActivity(this);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(getIntent().getStringExtra("file_name"));
		VideoView videoView = (VideoView) findViewById(R.id.videoview);
		videoView.setVideoPath(getIntent().getStringExtra("path"));
		videoView.start();
	}
}
