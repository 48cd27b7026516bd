/*
 * Holds the live view tests and the helpers that the other VideoActivity test classes import:
 * reset, launch, chooseMode, pickOption, settle and small readers for views and folders. reset
 * records the threads already running and clears static state. launch goes from ConnectActivity's
 * connect button to a VideoActivity that is showing its state and playing. tearDown runs settle,
 * so no thread of the app outlives the test, then stops the host in a finally block. Tests act
 * through clicks and check both the host's camera state and the screen.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorderex.supremo.ConnectActivity;
import com.dorderex.supremo.DialogActivity;
import com.dorderex.supremo.edit.activity.MediaPreviewActivity;
import com.dorderex.supremo.util.AppConstant;
import com.drarilor.supremo.R;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.util.VLCInstance;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import host.CameraHost;
import host.ShadowWifiAp;
import standin.CameraStandIn;

/** The live view: labels, recording, the short clip, mode, resolution, delay and EV choices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
public class VideoActivityTest {
	/**
	 * Timeout in ms for most waits in this class and in the classes that import it.
	 */
	static final long LONG = 30000;
	private CameraHost host;
	private VideoActivity video;

	@Before
	public void setUp() throws Exception {
		reset();
		host = new CameraHost();
	}

	@After
	public void tearDown() throws Exception {
		try {
			settle();
		} finally {
			host.stop();
		}
	}

	/** Threads that ran before this test (left by a failed one, say), which settle() ignores. */
	private static Set<Thread> older;

	static void reset() throws Exception {
		// Taken in setUp on the test's own thread, so that thread is in the set, and settle does
		// not wait on its own stack, which runs code of this package.
		older = Thread.getAllStackTraces().keySet();
		// Stopped, so that the isPlaying check in launch can only pass once this test's live view
		// plays.
		VLCInstance.getLibVlcInstance().stop();
		VideoActivity.selfParam = 0;
		VideoActivity.burstParam = 0;
		FileListActivity.isFileList = false;
		MenuActivity.isSet = false;
		// Both URLs are nulled along with the flags above.
		Util.movie_url = null;
		Util.photo_url = null;
	}

	/** The Connect tap, the live view it starts, and the camera's answers on it. */
	static VideoActivity launch() throws Exception {
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		// The click starts the live view asynchronously; peek waits for the intent without taking
		// it off the queue.
		connect.findViewById(R.id.wifi_connect).performClick();
		CameraHost.waitFor("the live view to start", LONG, () -> shadowOf(connect).peekNextStartedActivity() != null);
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(connect).getNextStartedActivity()).setup().get();
		// Ready means the top text is filled, loading is hidden and VLC is playing; all three must
		// hold at once.
		CameraHost.waitFor("the live view", LONG, () -> text(video, R.id.textView_top_max_record_time).length() > 0
				&& idle(video) && VLCInstance.getLibVlcInstance().isPlaying());
		return video;
	}

	/** The mode button, SelectModeActivity started with its intent, a tap on one icon, its result back. */
	static void chooseMode(VideoActivity video, int icon) {
		video.findViewById(R.id.button_mode_switch).performClick();
		// The intent the mode button started is used to build SelectModeActivity, and the icon's
		// click sets that activity's result.
		Intent started = shadowOf(video).getNextStartedActivity();
		SelectModeActivity select = Robolectric.buildActivity(SelectModeActivity.class, started).setup().get();
		select.findViewById(icon).performClick();
		// receiveResult hands the result back to the live view, matched to the started intent, as
		// a returning activity would.
		shadowOf(video).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** A click on view, the DialogActivity it starts, a tap on row, its result back; the started intent. */
	static Intent pickOption(VideoActivity video, int view, int row) {
		video.findViewById(view).performClick();
		Intent started = shadowOf(video).getNextStartedActivity();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started).setup().get();
		// The row is clicked by position on the DialogActivity's set_list; its result then goes
		// back to the live view.
		shadowOf((ListView) dialog.findViewById(R.id.set_list)).performItemClick(row);
		shadowOf(video).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return started;
	}

	/** Waits until no thread of this test runs the app's code (the camera's event listener waits in its own class). */
	static void settle() throws Exception {
		CameraHost.waitFor("the app's threads to end", LONG, () -> {
			// Every thread's stack is read. Any thread not in the older set that has a frame in
			// either app package keeps the wait going, up to LONG.
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement f : t.getValue()) {
					if (!older.contains(t.getKey()) && (f.getClassName().startsWith("com.tortetec.example.")
							|| f.getClassName().startsWith("com.dorderex.")))
						return false;
				}
			}
			return true;
		});
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean idle(VideoActivity video) {
		// Idle means the loading view is GONE or INVISIBLE.
		return video.findViewById(R.id.video_loading).getVisibility() != View.VISIBLE;
	}

	static int image(Activity activity, int id) {
		// The drawable resource id the image was created from, which the asserts compare with
		// R.drawable values.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static File[] files(File folder) {
		// Names starting with "." are skipped, so hidden files on the card are not counted.
		return folder.listFiles((dir, name) -> !name.startsWith("."));
	}

	private void send(int cmd, int par) throws Exception {
		// Sends the command straight to the host's port, bypassing the app; opening and closing
		// the stream makes the request.
		new URL("http://127.0.0.1:" + host.port + "/?custom=1&cmd=" + cmd + "&par=" + par).openStream().close();
	}

	private String text(int id) {
		return text(video, id);
	}

	@Test
	public void liveViewShowsTheCamerasState() throws Exception {
		// Cmd 2003 par 2 is set before the launch; delay_text must then show list_cyclic_rec index
		// 2 with the loop-recording label.
		send(2003, 2);
		video = launch();
		assertEquals("1080P 30fps", text(R.id.textView_top_resolution));
		String time = text(R.id.textView_top_max_record_time);
		assertTrue(time, time.matches("\\d{2,}:[0-5]\\d:[0-5]\\d"));
		String[] part = time.split(":");
		// Converts hh:mm:ss to seconds; for example, "01:02:03" is 3723.
		long shown = Long.parseLong(part[0]) * 3600 + Integer.parseInt(part[1]) * 60 + Integer.parseInt(part[2]);
		long free = host.card.getUsableSpace() / CameraStandIn.BYTES_PER_SECOND;
		// Free seconds are usable bytes / BYTES_PER_SECOND, allowed to be off by free / 50 + 1.
		// For example, 3600 s accepts 3527 to 3673.
		assertTrue(time + " for " + free + " s", Math.abs(shown - free) <= free / 50 + 1);
		assertEquals(R.drawable.battery_3_nor, image(video, R.id.imageView_battery));
		assertEquals(ProfileItem.list_cyclic_rec.get(2), text(R.id.delay_text));
		assertEquals(video.getString(R.string.loop_recording), text(R.id.current_modle));
		assertEquals(View.VISIBLE, video.findViewById(R.id.delay_status).getVisibility());
		assertEquals(3, ((SeekBar) video.findViewById(R.id.seekBar_MovieEV)).getProgress());
		// VLC must play the host's RTSP live view on the host's own port.
		assertEquals("rtsp://127.0.0.1:" + host.port + "/liveview", VLCInstance.getLibVlcInstance().getMRL());
	}

	@Test
	public void recordButtonStartsAndStopsAClip() throws Exception {
		video = launch();
		View record = video.findViewById(R.id.button_record);
		TextView recordTime = (TextView) video.findViewById(R.id.record_time);
		record.performClick();
		CameraHost.waitFor("the record time to run", LONG, () -> host.camera.isRecording()
				&& recordTime.getVisibility() == View.VISIBLE && recordTime.getText().toString().compareTo("00:00:01") >= 0);
		assertEquals(video.getString(R.string.Recording), text(R.id.textView_top_max_record_time));
		record.performClick();
		// After the stop there is exactly one clip, the record time is hidden, and the top text is
		// a time again.
		CameraHost.waitFor("the clip", LONG, () -> !host.camera.isRecording() && files(host.movieFolder()).length == 1
				&& recordTime.getVisibility() != View.VISIBLE && text(R.id.textView_top_max_record_time).contains(":") && idle(video));
		assertEquals(R.drawable.iv_video_start, image(video, R.id.button_record));
	}

	@Test
	public void whileRecordingTheOtherControlsRefuse() throws Exception {
		video = launch();
		View record = video.findViewById(R.id.button_record);
		record.performClick();
		CameraHost.waitFor("recording", LONG, () -> host.camera.isRecording() && video.findViewById(R.id.record_time).getVisibility() == View.VISIBLE);
		SeekBar ev = (SeekBar) video.findViewById(R.id.seekBar_MovieEV);
		// An EV release while recording is refused with the recording_msg1 toast.
		ev.setProgress(5);
		shadowOf(ev).getOnSeekBarChangeListener().onStopTrackingTouch(ev);
		assertEquals(video.getString(R.string.recording_msg1), ShadowToast.getTextOfLatestToast());
		// Pairs of a control and the toast it must show while recording; none of them may start an
		// activity or end the live view.
		int[][] refusals = { { R.id.button_mode_switch, R.string.recording }, { R.id.button_menu, R.string.recording_msg2 },
				{ R.id.button_album, R.string.recording_msg3 }, { R.id.title_back, R.string.recording } };
		for (int[] r : refusals) {
			video.findViewById(r[0]).performClick();
			assertEquals(video.getString(r[1]), ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(video).getNextStartedActivity());
		assertFalse(video.isFinishing());
		record.performClick();
		CameraHost.waitFor("the clip", LONG, () -> !host.camera.isRecording() && files(host.movieFolder()).length == 1
				&& text(R.id.textView_top_max_record_time).contains(":") && idle(video));
		// Setting 2005 is still 3, so the refused EV of 5 never reached the camera.
		assertEquals(3, (int) host.camera.getSetting(2005));
	}

	@Test
	public void shortClipStopsAtTenSecondsAndIsCompressed() throws Exception {
		File old = new File(host.movieFolder(), "2020_0101_000000_001.MP4");
		// An older one-byte clip on the card, so the new clip is not the only file and has to be
		// picked out below.
		Files.write(old.toPath(), new byte[] { 0 });
		old.setLastModified(1577836800000L);
		video = launch();
		chooseMode(video, R.id.edit_iv);
		assertEquals(video.getString(R.string.mode_edit), text(R.id.current_modle));
		View record = video.findViewById(R.id.button_record);
		record.performClick();
		CameraHost.waitFor("recording", LONG, () -> host.camera.isRecording());
		long start = System.currentTimeMillis();
		// A stop right after the start is refused with the video_short_recording toast, and the
		// recording ends by itself; the edit offer comes at least 9000 ms after this click.
		record.performClick();
		String refused = video.getString(R.string.video_short_recording);
		CameraHost.waitFor("the refused stop", LONG, () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		CameraHost.waitFor("the edit offer", LONG, this::editOffered);
		assertTrue(System.currentTimeMillis() - start >= 9000);
		assertFalse(host.camera.isRecording());
		File[] clips = files(host.movieFolder());
		assertEquals(2, clips.length);
		// The new clip is whichever of the two is not the old file.
		File clip = clips[0].equals(old) ? clips[1] : clips[0];
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Up to 60 s for the preview to start after the edit offer is accepted.
		CameraHost.waitFor("the preview", 60000, () -> shadowOf(video).peekNextStartedActivity() != null);
		Intent preview = shadowOf(video).getNextStartedActivity();
		assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The local copy must match the card clip's length, and the preview's path must name a
		// non-empty file.
		assertEquals(clip.length(), new File(Util.local_movie_path, clip.getName()).length());
		assertTrue(new File(preview.getStringExtra("path")).length() > 0);
	}

	private boolean editOffered() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into "null", which never matches, so a dialog
		// without a message does not count.
		return dialog != null && video.getString(R.string.msg_start_edit).equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	@Test
	public void aShortClipNotListedLastIsRefused() throws Exception {
		// A photo dated an hour ahead, so it, and not the new clip, lists last on the card. The
		// app must then show "get file fail !" instead of the edit offer.
		FileListActivityTest.photo(host.photoFolder(), "2026_1216_235900_009.JPG", 360, System.currentTimeMillis() + 3600000);
		video = launch();
		chooseMode(video, R.id.edit_iv);
		video.findViewById(R.id.button_record).performClick();
		CameraHost.waitFor("the refusal", LONG, () -> ShadowToast.showedToast("get file fail !"));
		assertFalse(editOffered());
	}

	@Test
	public void aShortClipThatCannotBeFetchedIsNotOpened() throws Exception {
		video = launch();
		chooseMode(video, R.id.edit_iv);
		video.findViewById(R.id.button_record).performClick();
		CameraHost.waitFor("the edit offer", LONG, this::editOffered);
		// The host stops after the offer but before it is accepted, so the clip cannot be fetched.
		host.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Either a fail toast or a started activity ends the wait; only the toast passes the
		// assertNull below.
		CameraHost.waitFor("the end of the download", LONG, () -> ShadowToast.showedToast("get file fail !")
				|| shadowOf(video).peekNextStartedActivity() != null);
		assertNull(shadowOf(video).getNextStartedActivity());
	}

	@Test
	public void aSilentCameraAtTheStopStillEndsTheRecording() throws Exception {
		video = launch();
		View record = video.findViewById(R.id.button_record);
		record.performClick();
		CameraHost.waitFor("recording", LONG, () -> host.camera.isRecording() && video.findViewById(R.id.record_time).getVisibility() == View.VISIBLE);
		// The host stops while recording, yet the stop click must still hide the record time, end
		// loading and show the start icon.
		host.stop();
		record.performClick();
		CameraHost.waitFor("the stop", LONG, () -> video.findViewById(R.id.record_time).getVisibility() != View.VISIBLE && idle(video));
		assertEquals(R.drawable.iv_video_start, image(video, R.id.button_record));
	}

	@Test
	public void modeChoiceSwitchesTheCameraAndItsLoop() throws Exception {
		video = launch();
		chooseMode(video, R.id.loop_iv);
		String loop = video.getString(R.string.loop_recording);
		// loop_iv sets 2003 to 1 and shows list_cyclic_rec index 1; video_iv sets it back to 0.
		CameraHost.waitFor("loop on", LONG, () -> host.camera.getSetting(2003) == 1 && idle(video)
				&& ProfileItem.list_cyclic_rec.get(1).equals(text(R.id.delay_text)) && loop.equals(text(R.id.current_modle)));
		chooseMode(video, R.id.video_iv);
		String plain = video.getString(R.string.mode_video);
		CameraHost.waitFor("loop off", LONG, () -> host.camera.getSetting(2003) == 0 && idle(video)
				&& plain.equals(text(R.id.current_modle)));
		chooseMode(video, R.id.photo_iv);
		CameraHost.waitFor("photo mode", LONG, () -> host.camera.getMode() == 0 && idle(video)
				&& text(R.id.textView_top_max_record_time).matches("\\d+"));
		chooseMode(video, R.id.edit_iv);
		// Edit mode takes the camera back to mode 1 with a time in the top text, and 2003 stays 0.
		CameraHost.waitFor("movie mode", LONG, () -> host.camera.getMode() == 1 && idle(video)
				&& text(R.id.textView_top_max_record_time).contains(":"));
		assertEquals(0, (int) host.camera.getSetting(2003));
	}

	@Test
	public void resolutionChoiceGoesToTheCamera() throws Exception {
		video = launch();
		Intent shown = pickOption(video, R.id.textView_top_resolution, 3);
		// Row 3 is "WVGA P30", which must set 2002 to 3. In photo mode the label reads "12M", and
		// row 2 is "8M", which sets 1002 to 2.
		assertEquals(Arrays.asList("1080P 30fps", "720P 60fps", "720P 30fps", "WVGA P30"), shown.getSerializableExtra(AppConstant.SET_OPTION_KEY));
		CameraHost.waitFor("the movie size", LONG, () -> host.camera.getSetting(2002) == 3 && idle(video)
				&& "WVGA P30".equals(text(R.id.textView_top_resolution)));
		chooseMode(video, R.id.photo_iv);
		CameraHost.waitFor("photo mode", LONG, () -> host.camera.getMode() == 0 && idle(video)
				&& "12M".equals(text(R.id.textView_top_resolution)));
		pickOption(video, R.id.textView_top_resolution, 2);
		CameraHost.waitFor("the photo size", LONG, () -> host.camera.getSetting(1002) == 2 && idle(video)
				&& "8M".equals(text(R.id.textView_top_resolution)));
		// The photo size change leaves the movie size at 3.
		assertEquals(3, (int) host.camera.getSetting(2002));
	}

	@Test
	public void delayChoiceInMovieModeSetsTheLoopLength() throws Exception {
		video = launch();
		Intent shown = pickOption(video, R.id.delay_btn, 2);
		// In movie mode, the delay options are list_cyclic_rec itself; row 2 sets 2003 to 2 and
		// shows the loop-recording label.
		assertEquals(ProfileItem.list_cyclic_rec, shown.getSerializableExtra(AppConstant.SET_OPTION_KEY));
		String loop = video.getString(R.string.loop_recording);
		CameraHost.waitFor("the loop length", LONG, () -> host.camera.getSetting(2003) == 2 && idle(video)
				&& ProfileItem.list_cyclic_rec.get(2).equals(text(R.id.delay_text)) && loop.equals(text(R.id.current_modle)));
	}

	@Test
	public void evReleaseSendsTheValue() throws Exception {
		video = launch();
		SeekBar ev = (SeekBar) video.findViewById(R.id.seekBar_MovieEV);
		ev.setProgress(5);
		// setProgress does not report a release, so the listener's onStopTrackingTouch is called
		// directly, as it would be when the thumb is let go.
		shadowOf(ev).getOnSeekBarChangeListener().onStopTrackingTouch(ev);
		CameraHost.waitFor("the exposure", LONG, () -> host.camera.getSetting(2005) == 5);
	}
}
