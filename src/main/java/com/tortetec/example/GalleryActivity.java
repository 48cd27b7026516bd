/*
 * Shows one photo and lets the user swipe left or right to step through neighbouring photos. The
 * intent extras give the starting name, path or URL, and position. When Util.isContainExactWord
 * finds "http" in the path, a cached thumbnail with that name is shown if present, otherwise
 * ImageDownloaderTask loads it, and swipes walk the serialized FileEntity list. Otherwise the path
 * is decoded directly and swipes walk the names in the local photo directory. Both branches share
 * the position field, moving it by one before each load.
 */
package com.tortetec.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarilor.supremo.R;
import com.tortetec.album.GestureListener;
import com.tortetec.album.ImageDownloaderTask;
import com.tortetec.util.Util;
import com.dorderex.supremo.CameraApplication;
import com.dorderex.supremo.entity.FileEntity;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends Activity {
	private static final String TAG = "GalleryActivity";
	
	String imagePath;
	String name;
	/**
	 * Index of the photo on screen within whichever list is being browsed; starts from the
	 * "position" extra.
	 */
	int position;
	private GalleryActivity mContext;
	/**
	 * X coordinate saved on ACTION_DOWN and compared with the ACTION_UP X to find the swipe
	 * direction.
	 */
	float DownX = 0;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		 
		mContext = this;
		CameraApplication.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		imagePath = bundle.getString("url");
		position = bundle.getInt("position");
		final ImageView imageView = (ImageView) findViewById(R.id.imageView1);
        if(Util.isContainExactWord(imagePath, "http")){
			
	        // Thumbnails are cached under the photo's name, so an existing file skips the
	        // download.
	        File f = new File(Util.local_thumbnail_path +"/"+name);
	        if(!f.exists()) {
	        	new ImageDownloaderTask(imageView).execute(imagePath,name,"4002");
	        }else {
	        		Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
	                imageView.setImageBitmap(myBitmap);
	        	
	        }
	        
	        // Only the remote branch uses this list, and position indexes into it.
	        final ArrayList<FileEntity> listData = (ArrayList<FileEntity>) bundle.getSerializable("listData");

			imageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						DownX = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						// A swipe needs more than 100 pixels of horizontal travel: down at 400 and
						// up at 250 gives 150, which moves to the next photo, while up at 350
						// gives 50 and is ignored.
						if (event.getX() < DownX && DownX - event.getX() > 100) {
							Log.e("", "===left=== ");

							// At the last index the position stays put and a toast is shown
							// instead of loading.
							if (position < listData.size() -1) {
								position++;
								Log.e("", "===position = " + position);
								Log.e("", "===name = " + listData.get(position).getName());
								File f = new File(Util.local_thumbnail_path+ "/" +listData.get(position).getName());
					        	if(f.exists()) {
									Bitmap myBitmap = BitmapFactory.decodeFile(f.toString());
									imageView.setImageBitmap(myBitmap);
					        	}else {
					        		// A missing thumbnail is fetched using this entry's URL and
					        		// name, so it is cached for later swipes.
					        		new ImageDownloaderTask(imageView).execute(listData.get(position).getUrl(),listData.get(position).getName(),"4002");
					        	}
								
							} else {
								Toast.makeText(GalleryActivity.this, Util.getString(mContext,R.string.last_photo), Toast.LENGTH_SHORT).show();
							}
						} else if (event.getX() > DownX && event.getX() - DownX > 100) {

							// Stops at index 0 so the list is never read at a negative position.
							if (position > 0) {
								position--;
								
								File f = new File(Util.local_thumbnail_path +"/"+listData.get(position).getName());
					        	if(f.exists()) {
									Bitmap myBitmap = BitmapFactory.decodeFile(f.toString());
									imageView.setImageBitmap(myBitmap);
					        	}else {
					        		new ImageDownloaderTask(imageView).execute(listData.get(position).getUrl(),listData.get(position).getName(),"4002");
					        	}
								
							} else {
								Toast.makeText(GalleryActivity.this, Util.getString(mContext,R.string.first_photo), Toast.LENGTH_SHORT).show();
							}
						}

						break;
					default:
						break;
					}
					// Returning true consumes every event, which keeps ACTION_UP coming to this
					// listener after ACTION_DOWN.
					return true;
					
				}
			});
		}else {

			final File file = new File(Util.local_photo_path);
			// Neighbours are found by position in this array, so browsing follows the order
			// File.list returns.
			final String[] list = file.list();
			Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
			imageView.setImageBitmap(myBitmap);
			imageView.setLongClickable(true);
			imageView.setOnTouchListener(new GestureListener(this){
				
				@Override
				public boolean left() {
					if (position < list.length - 1) {
						position++;
						File f = new File(Util.local_thumbnail_path + "/" + list[position]);
						if (f.exists()) {
							Bitmap myBitmap = BitmapFactory.decodeFile(f.toString());
							imageView.setImageBitmap(myBitmap);
						} else {
							// Without a thumbnail, the full-size file of the same name in the
							// photo directory is decoded instead.
							Bitmap myBitmap = BitmapFactory.decodeFile(file.toString()+"/"+list[position]);
							imageView.setImageBitmap(myBitmap);
						}
					} else {
						Toast.makeText(GalleryActivity.this, Util.getString(mContext,R.string.last_photo), Toast.LENGTH_SHORT).show();
					}
					
					// Handles navigation first, then returns whatever the parent listener returns.
					return super.left();
				}

				@Override
				public boolean right() {
					if (position > 0) {
						position--;
						File f = new File(Util.local_thumbnail_path + "/" + list[position]);
						if (f.exists()) {
							Bitmap myBitmap = BitmapFactory.decodeFile(f.toString());
							imageView.setImageBitmap(myBitmap);
						} else {
							Bitmap myBitmap = BitmapFactory.decodeFile(file.toString()+"/"+list[position]);
							imageView.setImageBitmap(myBitmap);
						}
					} else {
						Toast.makeText(GalleryActivity.this, Util.getString(mContext,R.string.first_photo), Toast.LENGTH_SHORT).show();
					}
					return super.right();
				}
				
				
				
			});
		}
		
		
	}

}
