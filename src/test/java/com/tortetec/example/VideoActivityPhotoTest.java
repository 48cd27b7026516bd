/*
 * Starts the live view before each test and selects a photo mode through SelectModeActivity, then
 * presses button_record. Results are read from the number of visible files in the host's photo
 * folder, the free-count text, the record button's icon and VideoActivity's static selfParam and
 * burstParam. tearDown stops the host in a finally block, so the host is stopped even when settle
 * fails.
 */
package com.tortetec.example;

import static com.tortetec.example.VideoActivityTest.LONG;
import static com.tortetec.example.VideoActivityTest.chooseMode;
import static com.tortetec.example.VideoActivityTest.files;
import static com.tortetec.example.VideoActivityTest.idle;
import static com.tortetec.example.VideoActivityTest.image;
import static com.tortetec.example.VideoActivityTest.launch;
import static com.tortetec.example.VideoActivityTest.pickOption;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dorderex.supremo.util.AppConstant;
import com.drarilor.supremo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import host.CameraHost;
import host.ShadowWifiAp;

/** The live view's photo modes: single shot, self-timer, burst, and their counts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
public class VideoActivityPhotoTest {
	private CameraHost host;
	private VideoActivity video;

	@Before
	public void setUp() throws Exception {
		VideoActivityTest.reset();
		host = new CameraHost();
		video = launch();
	}

	@After
	public void tearDown() throws Exception {
		try {
			VideoActivityTest.settle();
		} finally {
			host.stop();
		}
	}

	private String text(int id) {
		return VideoActivityTest.text(video, id);
	}

	/** The chosen photo mode, once the camera is in photo mode and the screen shows its free count. */
	private void choosePhotoMode(int icon) throws Exception {
		chooseMode(video, icon);
		// Photo mode is reached when the camera reports mode 0, loading is hidden, and the top
		// text is digits only: a photo count, not a movie time.
		CameraHost.waitFor("photo mode", LONG, () -> host.camera.getMode() == 0 && idle(video)
				&& text(R.id.textView_top_max_record_time).matches("\\d+"));
	}

	/**
	 * Hidden files are not counted, through VideoActivityTest.files.
	 */
	private int photos() {
		return files(host.photoFolder()).length;
	}

	@Test
	public void singleShotTakesAPhotoAndShowsTheFreeCount() throws Exception {
		choosePhotoMode(R.id.photo_iv);
		((TextView) video.findViewById(R.id.textView_top_max_record_time)).setText("");
		video.findViewById(R.id.button_record).performClick();
		CameraHost.waitFor("the photo", LONG, () -> photos() == 1 && text(R.id.textView_top_max_record_time).length() > 0);
		long free = host.card.getUsableSpace() / standin.CameraStandIn.BYTES_PER_PHOTO;
		long shown = Long.parseLong(text(R.id.textView_top_max_record_time));
		// The expected count is usable bytes / BYTES_PER_PHOTO, allowed to be off by free / 50 +
		// 1. For example, 1000 free photos accepts 979 to 1021.
		assertTrue(shown + " for " + free, Math.abs(shown - free) <= free / 50 + 1);
	}

	@Test
	public void selfTimerTakesThePhotoAfterItsCountdown() throws Exception {
		choosePhotoMode(R.id.self_timer_iv);
		// The self-timer label starts at "3 S".
		assertEquals("3 S", text(R.id.delay_text));
		long start = System.currentTimeMillis();
		video.findViewById(R.id.button_record).performClick();
		CameraHost.waitFor("the photo", LONG, () -> photos() == 1 && image(video, R.id.button_record) == R.drawable.iv_video_start);
		// At least 3000 ms from click to photo, matching the 3 s label; the countdown text ends at
		// "0".
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertEquals("0", text(R.id.video_loading_text));
	}

	@Test
	public void burstTakesItsCountOfPhotos() throws Exception {
		choosePhotoMode(R.id.photo_burst_iv);
		assertEquals("3 P", text(R.id.delay_text));
		video.findViewById(R.id.button_record).performClick();
		// The stop icon shows right after the click, while the burst is still running.
		assertEquals(R.drawable.iv_video_stop, image(video, R.id.button_record));
		// Waits for at least three photos and the start icon, then requires exactly three.
		CameraHost.waitFor("the burst", LONG, () -> photos() >= 3 && image(video, R.id.button_record) == R.drawable.iv_video_start);
		assertEquals(3, photos());
	}

	@Test
	public void selfTimerAndBurstCountsStayInTheApp() throws Exception {
		choosePhotoMode(R.id.self_timer_iv);
		Intent shown = pickOption(video, R.id.delay_btn, 2);
		// The option list goes to DialogActivity in the intent; row 2 is "5 S", stored as
		// selfParam 2.
		assertEquals(Arrays.asList("off", "3 S", "5 S", "10 S", "15 S"), shown.getSerializableExtra(AppConstant.SET_OPTION_KEY));
		assertEquals(2, VideoActivity.selfParam);
		assertEquals("5 S", text(R.id.delay_text));
		chooseMode(video, R.id.photo_burst_iv);
		pickOption(video, R.id.delay_btn, 3);
		assertEquals(3, VideoActivity.burstParam);
		// Switching to burst sets selfParam back to 0; burst row 3 reads "10 P".
		assertEquals(0, VideoActivity.selfParam);
		assertEquals("10 P", text(R.id.delay_text));
		CameraHost.waitFor("the live view", LONG, () -> idle(video));
		// The chosen counts did not reach the camera: settings 1004 and 2003 stay 0, and the
		// camera stays in mode 0.
		assertEquals(0, (int) host.camera.getSetting(1004));
		assertEquals(0, (int) host.camera.getSetting(2003));
		assertEquals(0, host.camera.getMode());
	}
}
