/*
 * Writes two photos into the local photo folder, taps the second row of LocalFileActivity, and
 * checks the GalleryActivity intent it starts: the file's path under "url" and its index under
 * "position". The gallery built from that intent must show the full-size photo from disk.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarilor.supremo.R;
import com.tortetec.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import host.ShadowWifiAp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
public class LocalFileActivityTest {

	@Before
	public void setUp() {
		FileListActivityTest.clearLocalFolders();
	}

	@Test
	public void aDownloadedPhotoOpensInTheGalleryLocalBranch() throws Exception {
		File dir = new File(Util.local_photo_path);
		FileListActivityTest.photo(dir, "2026_1216_101500_001.JPG", 360, 0);
		FileListActivityTest.photo(dir, "2026_1216_101510_002.JPG", 640, 0);
		// File.list gives no set order, so the test takes whichever name comes second and derives
		// the expected height from it: a name ending 2.JPG is the 640-high photo, any other the
		// 360-high one.
		String name = dir.list()[1];
		int height = name.endsWith("2.JPG") ? 640 : 360;

		LocalFileActivity local = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
		ListView list = (ListView) local.findViewById(R.id.custom_list);
		// getView builds row 1's view so that performItemClick has a view to pass along with
		// position 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent started = shadowOf(local).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Util.local_photo_path + "/" + name, started.getStringExtra("url"));
		// The expected position is the name's index in a fresh listing of the same folder.
		assertEquals(Arrays.asList(dir.list()).indexOf(name), started.getIntExtra("position", -1));

		ImageView image = (ImageView) Robolectric.buildActivity(GalleryActivity.class, started).setup().get()
				.findViewById(R.id.imageView1);
		// The bitmap keeps the file's full height, 640 or 360, and not a 180 or 320 small version.
		assertEquals(height, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
	}
}
