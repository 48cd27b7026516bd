/*
 * Builds one name list from two folder listings, photos first. photos.length is the split point
 * both for each row's icon and for sending a tap to the gallery or the player. Both arrays are
 * kept in fields because the adapter and the click listener index into them after onCreate
 * returns.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarilor.supremo.R;
import com.tortetec.util.Util;
import com.dorderex.supremo.CameraApplication;
import com.dorderex.supremo.edit.activity.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files downloaded from the camera: the photos of Util.local_photo_path, in the order of
 * File.list, then the movies of Util.local_movie_path. A photo opens in GalleryActivity, a movie
 * in VideoPlayerActivity.
 */
public class LocalFileActivity extends Activity {
	private String[] photos;
	private String[] movies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		CameraApplication.getInstance().addActivity(this);

		Util.checkLocalFolder();
		// File.list gives bare names in no guaranteed order; the list, the icons and the click
		// handler all use these same arrays, so they stay in step.
		photos = new File(Util.local_photo_path).list();
		movies = new File(Util.local_movie_path).list();
		final ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < photos.length; i++) {
			names.add(photos[i]);
		}
		for (int i = 0; i < movies.length; i++) {
			names.add(movies[i]);
		}

		ListView listView = (ListView) findViewById(R.id.custom_list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_row_layout, R.id.local_filename, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter puts the name into local_filename; only the icon is set here,
				// by position against the photo count: with 3 photos, rows 0 to 2 get file_image
				// and row 3 onward file_movie.
				View row = super.getView(position, convertView, parent);
				ImageView icon = (ImageView) row.findViewById(R.id.icon);
				icon.setImageResource(position < photos.length ? R.drawable.file_image : R.drawable.file_movie);
				return row;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				if (position < photos.length) {
					// The gallery's local branch pages through the same File.list order.
					intent.setClass(LocalFileActivity.this, GalleryActivity.class);
					intent.putExtra("name", photos[position]);
					intent.putExtra("url", Util.local_photo_path + "/" + photos[position]);
					// The row position equals the index in photos, because photos come first in
					// the list.
					intent.putExtra("position", position);
				} else {
					intent.setClass(LocalFileActivity.this, VideoPlayerActivity.class);
					// Movie rows follow the photos, so the index is shifted back: with 3 photos,
					// row 5 opens movies[2].
					intent.putExtra("path", Util.local_movie_path + "/" + movies[position - photos.length]);
				}
				startActivity(intent);
			}
		});
	}
}
