/*
 * Plays a camera video: it registers itself with the application's instance, shows the intent's
 * "titlename" as the title and starts playing the intent's "url" link as soon as the views are
 * set.
 */
package com.tortetec.example;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.drarilor.supremo.R;
import com.dorderex.supremo.CameraApplication;

/**
 * Plays a video straight from the camera: extra "url" is its link, "titlename" its name.
 */
public class VideoViewBuffer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videobuffer);
		CameraApplication.getInstance().addActivity(this);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(getIntent().getStringExtra("titlename"));
		VideoView videoView = (VideoView) findViewById(R.id.videoview);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		// Playback is requested before the stream is prepared; VideoView holds the start and
		// begins once the stream is ready.
		videoView.start();
	}
}
