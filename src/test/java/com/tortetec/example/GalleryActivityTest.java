/*
 * Opens GalleryActivity by clicking the file list's first cell, then swipes between two photos on
 * the card. It tells which photo is shown from the bitmap's height and checks for the toasts at
 * either end. Set-up and tear-down match FileListActivityTest and use its static helpers.
 */
package com.tortetec.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.drarilor.supremo.R;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.CameraHost;
import host.ShadowWifiAp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
public class GalleryActivityTest {
	private CameraHost host;

	@Before
	public void setUp() throws Exception {
		FileListActivity.isFileList = false;
		FileListActivity.pbMode = FileListActivity.MODE_PLAYBACK;
		FileListActivityTest.clearLocalFolders();
		host = new CameraHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The shown picture's height: the camera's 320 px wide small JPEG of a 640x360 photo is 180 high, of a 640x640 one 320. */
	private static int shown(ImageView image) {
		// Returns -1 while no BitmapDrawable is set, so the waits keep polling instead of failing
		// on a cast.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() : -1;
	}

	private static void swipe(ImageView image, float from, float to) {
		// A down and then an up 10 ms later, both at y 100, so only x moves. From 50 to 250 is a
		// rightward swipe, which goes back one photo; from 250 to 50 goes forward.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, to, 100, 0));
	}

	@Test
	public void swipesMoveBetweenPhotosWithToastsAtTheEnds() throws Exception {
		long t = System.currentTimeMillis() - 60000;
		// The wide photo is dated ten seconds before the square one, so it is the first grid cell
		// and the first photo shown.
		final File wide = FileListActivityTest.photo(host.photoFolder(), "2026_1216_101500_001.JPG", 360, t);
		final File square = FileListActivityTest.photo(host.photoFolder(), "2026_1216_101510_002.JPG", 640, t + 10000);
		final FileListActivity list = Robolectric.buildActivity(FileListActivity.class).setup().get();
		final GridView grid = (GridView) list.findViewById(R.id.photo_wall);
		CameraHost.waitFor("the grid's thumbnails", 20000, () -> grid.getAdapter().getCount() == 2
				&& new File(Util.local_thumbnail_path, wide.getName()).isFile() && new File(Util.local_thumbnail_path, square.getName()).isFile());
		// no cache: the gallery fetches each photo it moves to
		new File(Util.local_thumbnail_path, wide.getName()).delete();
		new File(Util.local_thumbnail_path, square.getName()).delete();
		// Cell 0 is the wide photo, and the intent the list starts is built into the gallery
		// below.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent started = shadowOf(list).getNextStartedActivity();
		final ImageView image = (ImageView) Robolectric.buildActivity(GalleryActivity.class, started).setup().get()
				.findViewById(R.id.imageView1);
		// 180 is the wide photo's small JPEG height; 320 would be the square one.
		CameraHost.waitFor("the first photo", 10000, () -> shown(image) == 180);

		swipe(image, 50, 250);
		// A back swipe on the first photo stays there and shows the first_photo toast.
		assertTrue(ShadowToast.showedToast(list.getString(R.string.first_photo)));
		swipe(image, 250, 50);
		CameraHost.waitFor("the second photo", 10000, () -> shown(image) == 320);
		// Forward again from the second, last photo gives the last_photo toast; the next swipe
		// goes back to the wide one.
		swipe(image, 250, 50);
		assertTrue(ShadowToast.showedToast(list.getString(R.string.last_photo)));
		swipe(image, 50, 250);
		CameraHost.waitFor("the first photo again", 10000, () -> shown(image) == 180);
	}
}
