package com.tortetec.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.tortetec.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a small JPEG of a camera file, run as execute(url, name, cmd): url + "?custom=1&cmd=" +
 * cmd (4002 for the screennail). The picture is saved as Util.local_thumbnail_path/name and then
 * shown in the ImageView.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = "ImageDownloaderTask";
	private ImageView imageView;

	public ImageDownloaderTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			InputStream input = new URL(params[0] + "?custom=1&cmd=" + params[2]).openStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte data[] = new byte[8192];
			int count;
			while ((count = input.read(data)) != -1) {
				bytes.write(data, 0, count);
			}
			input.close();
			FileOutputStream output = new FileOutputStream(Util.local_thumbnail_path + "/" + params[1]);
			output.write(bytes.toByteArray());
			output.close();
			return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
		} catch (Exception e) {
			Log.e(TAG, "download " + params[0] + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
