/*
 * Robolectric tests of VideoNewCutActivity, the clip cutter. clip makes a real test clip with
 * ffmpeg. open starts the cutter on it and waits until its 10-second window is a third of the
 * screen wide. The tests then mark parts with edit_trim, drag the window, and load the cut with
 * edit_load. The joined output's length is measured with ffprobe, so both tools must be on the
 * PATH of the machine that runs the tests.
 */
package com.dorderex.supremo.edit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drarilor.supremo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.CameraHost;
import host.ShadowWifiAp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
public class VideoNewCutActivityTest {

	private static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Output is read to the end before waitFor, so a tool that fills the pipe cannot block
		// while the test waits on it.
		String out = new String(p.getInputStream().readAllBytes()).trim();
		// A non-zero exit fails the test here, at the ffmpeg or ffprobe call that failed.
		assertEquals(0, p.waitFor());
		return out;
	}

	private static void touch(View v, int action, float x) {
		// Only x varies, because the window moves sideways; y stays at 10 and both times are 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	/** A camera clip of this many seconds, with a key frame a second. */
	private static File clip(int seconds) throws Exception {
		// The cutter's output, checked in the first test, is this name with _out before the
		// extension.
		File clip = new File(Files.createTempDirectory("clip").toFile(), "2026_1216_101500_001.MP4");
		// -g 30 at rate 30 puts a key frame every second; -shortest ends the file with the shorter
		// of the video and tone streams.
		run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x180:rate=30", "-f", "lavfi",
				"-i", "sine=duration=" + seconds, "-c:v", "libx264", "-preset", "ultrafast", "-g", "30", "-c:a", "aac", "-shortest", clip.getPath());
		return clip;
	}

	/** The cutter as VideoActivity opens it, once its 10 s window is sized. */
	private static VideoNewCutActivity open(File clip, long millis) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoNewCutActivity.class)
				.putExtra("file_path", clip.getName()).putExtra("path", clip.getPath()).putExtra("file_duration", millis);
		final VideoNewCutActivity cut = Robolectric.buildActivity(VideoNewCutActivity.class, intent).setup().get();
		final View window = cut.findViewById(R.id.video_new_cut_relative1);
		final int width = cut.getWindowManager().getDefaultDisplay().getWidth();
		// The window is ready once layout sets it to width / 3, e.g. 106 px on a 320 px screen.
		CameraHost.waitFor("the 10 s window", 10000, () -> window.getLayoutParams().width == width / 3);
		return cut;
	}

	@Test
	public void twoWindowsLoadIntoOneClipThatThePlayerOpens() throws Exception {
		File clip = clip(30);
		File out = new File(Environment.getExternalStorageDirectory(), "DCIM/supremo/2026_1216_101500_001_out.MP4");
		out.getParentFile().mkdirs();
		// Deleting any earlier output makes sure the file checked below was written by this run.
		out.delete();
		final VideoNewCutActivity cut = open(clip, 30000L);
		final View window = cut.findViewById(R.id.video_new_cut_relative1);
		final int width = cut.getWindowManager().getDefaultDisplay().getWidth();

		// Each edit_trim tap marks the window's current span as a part: this one marks it before
		// the drag, the next one after.
		cut.findViewById(R.id.edit_trim).performClick();
		// the second window starts between the clip's key frames (one a second): 14.06 s on a 320 px screen
		touch(window, MotionEvent.ACTION_DOWN, 10);
		touch(window, MotionEvent.ACTION_MOVE, 10 + width * 15 / 32);
		touch(window, MotionEvent.ACTION_UP, 10 + width * 15 / 32);
		// The left margin must equal the drag distance exactly, so the window follows the finger
		// one to one.
		assertEquals(width * 15 / 32, ((RelativeLayout.LayoutParams) window.getLayoutParams()).leftMargin);
		cut.findViewById(R.id.edit_trim).performClick();
		cut.findViewById(R.id.edit_load).performClick();
		// The cut runs off the main thread; up to 60 s is allowed for it to join the parts.
		CameraHost.waitFor("the player", 60000, () -> shadowOf(cut).peekNextStartedActivity() != null);

		Intent player = shadowOf(cut).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(out.getPath(), player.getStringExtra("path"));
		// On success, the player opens on the output path and the cutter finishes.
		assertTrue(cut.isFinishing());
		// ffprobe prints the container duration in seconds. Two windows of width / 3 px on a 320
		// px screen give 2 * 106 * 30 / 320 = 19.875 s, and the one-second tolerance allows for
		// cuts that snap to key frames.
		double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.getPath()));
		// each window is a third of the screen, which spans 30 s
		assertEquals(2 * (width / 3) * 30.0 / width, seconds, 1.0);
	}

	@Test
	public void aMarkedPartKeepsItsPlaceInTheClipWhenTheStripScrolls() throws Exception {
		final VideoNewCutActivity cut = open(clip(60), 60000L);
		final RecyclerView strip = (RecyclerView) cut.findViewById(R.id.recyclerview_horizontal);
		// A 60 s clip makes the thumbnail strip longer than the screen, and requiring over 100 px
		// of spare range lets scrollBy(100, 0) move the full 100 px.
		CameraHost.waitFor("the thumbnails past the screen", 10000, () -> strip.computeHorizontalScrollRange() > strip.getWidth() + 100);
		cut.findViewById(R.id.edit_trim).performClick();
		strip.scrollBy(100, 0);
		ViewGroup parts = (ViewGroup) cut.findViewById(R.id.relativeLayout8);
		// The last child of the parts layer is the part just marked.
		View part = parts.getChildAt(parts.getChildCount() - 1);
		// Scrolling the strip 100 px shifts the part's margin by -100, so it stays over the same
		// frames.
		assertEquals(-100, ((RelativeLayout.LayoutParams) part.getLayoutParams()).leftMargin);
	}

	@Test
	public void aCutThatFailsGoesBackToMarkingWithoutThePlayer() throws Exception {
		File clip = clip(30);
		final VideoNewCutActivity cut = open(clip, 30000L);
		cut.findViewById(R.id.edit_trim).performClick();
		// Deleting the clip after marking makes the cut fail when load runs.
		clip.delete();
		cut.findViewById(R.id.edit_load).performClick();
		// Waiting for either outcome means a player that opens by mistake fails the asserts below
		// instead of timing out.
		CameraHost.waitFor("the end of the cut", 60000, () -> ShadowToast.showedToast("cut fail !") || shadowOf(cut).peekNextStartedActivity() != null);
		assertNull(shadowOf(cut).getNextStartedActivity());
		assertFalse(cut.isFinishing());
		// The parts layer stays visible, so the screen is back in marking.
		assertEquals(View.VISIBLE, cut.findViewById(R.id.relativeLayout8).getVisibility());
	}
}
