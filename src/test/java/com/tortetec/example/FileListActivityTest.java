/*
 * Drives the file list screen under Robolectric against a CameraHost that serves whatever files
 * the tests put into its photo and movie folders. Before each test, FileListActivity's static
 * flags are set back and the local photo, movie and thumbnail folders are emptied, so nothing from
 * an earlier test is counted; a new host is then started, and it is stopped after the test. The
 * first test checks the grid order, thumbnail fetching, downloading everything selected, deleting
 * a selection and the toast for an empty selection. The second checks that a pause and resume
 * clears the ticks.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import com.dorderex.supremo.entity.FileEntity;
import com.drarilor.supremo.R;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import host.CameraHost;
import host.ShadowWifiAp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
public class FileListActivityTest {
	private CameraHost host;

	@Before
	public void setUp() throws Exception {
		// Static fields outlive each test in the same JVM, so they are set back before any
		// activity reads them.
		FileListActivity.isFileList = false;
		FileListActivity.pbMode = FileListActivity.MODE_PLAYBACK;
		clearLocalFolders();
		host = new CameraHost();
	}

	/** Downloads and thumbnails of earlier tests go. */
	static void clearLocalFolders() {
		// listFiles returns null for a folder that does not exist, and the loop below would
		// dereference that null, so this call comes first.
		Util.checkLocalFolder();
		for (String dir : new String[] { Util.local_photo_path, Util.local_movie_path, Util.local_thumbnail_path }) {
			// Only plain files directly in each folder are removed; File.delete returns false on a
			// non-empty subfolder, and that result is not checked.
			for (File f : new File(dir).listFiles())
				f.delete();
		}
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** A JPEG on the card, dated t (the camera lists files oldest first). */
	static File photo(File dir, String name, int height, long t) throws Exception {
		File f = new File(dir, name);
		// Writes an all-black JPEG 640 wide; the heights used, 360 and 640, are what the gallery
		// tests later tell apart.
		ImageIO.write(new BufferedImage(640, height, BufferedImage.TYPE_INT_RGB), "jpg", f);
		// The host lists files by this date, so the values passed fix each file's place in the
		// grid.
		f.setLastModified(t);
		return f;
	}

	private File clip(String name, long t) throws Exception {
		File f = new File(host.movieFolder(), name);
		// Needs ffmpeg on the PATH. It writes a 2 s, 320x180, 30 fps test pattern with a sine tone
		// as H.264 with a keyframe every 30 frames plus AAC audio; -y overwrites an earlier file
		// and inheritIO sends ffmpeg's errors to the test output.
		Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
				"testsrc=duration=2:size=320x180:rate=30", "-f", "lavfi", "-i", "sine=duration=2", "-c:v", "libx264",
				"-preset", "ultrafast", "-g", "30", "-c:a", "aac", "-shortest", f.getPath()).inheritIO().start();
		// A non-zero exit fails the test here, before the broken clip can be listed.
		assertEquals(0, p.waitFor());
		f.setLastModified(t);
		return f;
	}

	private static String name(GridView grid, int i) {
		// The adapter holds FileEntity items; the name is what the asserts compare.
		return ((FileEntity) grid.getAdapter().getItem(i)).getName();
	}

	@Test
	public void listsPhotosFirstThenDownloadsAndDeletesTheSelection() throws Exception {
		// One minute back, so all four dates (t up to t+30000) lie in the past and rise in the
		// order the files are made.
		long t = System.currentTimeMillis() - 60000;
		File[] files = { clip("2026_1216_101500_001.MP4", t), photo(host.photoFolder(), "2026_1216_101510_002.JPG", 360, t + 10000),
				clip("2026_1216_101520_003.MP4", t + 20000), photo(host.photoFolder(), "2026_1216_101530_004.JPG", 360, t + 30000) };
		final FileListActivity list = Robolectric.buildActivity(FileListActivity.class).setup().get();
		final GridView grid = (GridView) list.findViewById(R.id.photo_wall);
		CameraHost.waitFor("the four files", 10000, () -> grid.getAdapter().getCount() == 4);
		// Photos come before clips, and each group is oldest first: 002 (t+10000), 004 (t+30000),
		// then 001 (t), 003 (t+20000).
		assertEquals(files[1].getName(), name(grid, 0));
		assertEquals(files[3].getName(), name(grid, 1));
		assertEquals(files[0].getName(), name(grid, 2));
		assertEquals(files[2].getName(), name(grid, 3));
		// Each thumbnail is saved under its source file's own name, clips included, so all four
		// names must exist as files.
		CameraHost.waitFor("the thumbnails", 20000, () -> {
			for (File f : files)
				if (!new File(Util.local_thumbnail_path, f.getName()).isFile())
					return false;
			return true;
		});

		// select_all is clicked twice here, as it is in the second test before that test sees a
		// tick.
		list.findViewById(R.id.select_all).performClick();
		list.findViewById(R.id.select_all).performClick();
		list.findViewById(R.id.downPhoto).performClick();
		// A download counts as done when the local copy has the card file's exact length; names
		// ending in JPG go to the photo folder and all others to the movie folder.
		CameraHost.waitFor("the downloads", 20000, () -> {
			for (File f : files) {
				String dir = f.getName().endsWith("JPG") ? Util.local_photo_path : Util.local_movie_path;
				if (new File(dir, f.getName()).length() != f.length())
					return false;
			}
			return true;
		});

		// the last file is kept: it moves into the first cell, which was selected
		shadowOf(grid).performItemClick(3);
		// With a selection, editToggle asks for confirmation. The positive button's text is
		// checked against setting_yes before it is clicked.
		list.findViewById(R.id.editToggle).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.setting_yes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Both the adapter count and the laid-out child count must drop to 1, and the card must
		// hold one clip and no photo, so three of the four files were deleted.
		CameraHost.waitFor("one file left on the card and in the grid", 10000, () -> grid.getAdapter().getCount() == 1
				&& grid.getChildCount() == 1 && host.movieFolder().list().length == 1 && host.photoFolder().list().length == 0);
		assertEquals(files[2].getName(), name(grid, 0));
		// The surviving clip now sits in the reused first cell, and that cell must not show the
		// selection background of the cell it replaced.
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.photo_bg).getVisibility());

		list.findViewById(R.id.downPhoto).performClick();
		// After the delete nothing is selected, so a download shows the no-selection toast instead
		// of starting.
		assertTrue(ShadowToast.showedToast(list.getString(R.string.gallery_no_file_selected)));
	}

	@Test
	public void aSelectionLeftByPausingShowsNoTicks() throws Exception {
		photo(host.photoFolder(), "2026_1216_101510_002.JPG", 360, System.currentTimeMillis());
		ActivityController<FileListActivity> screen = Robolectric.buildActivity(FileListActivity.class).setup();
		final FileListActivity list = screen.get();
		final GridView grid = (GridView) list.findViewById(R.id.photo_wall);
		// Waits for a laid-out child and not only for the adapter count, because the tick is read
		// from the child view.
		CameraHost.waitFor("the photo", 10000, () -> grid.getChildCount() == 1);
		list.findViewById(R.id.select_all).performClick();
		list.findViewById(R.id.select_all).performClick();
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.edit_icon).getVisibility());
		// The wait that follows needs the loading panel to be gone, so the list has been reloaded,
		// and the tick to be hidden on the new cell.
		screen.pause().resume();
		CameraHost.waitFor("the list again, with no tick", 10000, () -> list.findViewById(R.id.loadingPanel).getVisibility() == View.GONE
				&& grid.getChildAt(0).findViewById(R.id.edit_icon).getVisibility() == View.GONE);
	}
}
