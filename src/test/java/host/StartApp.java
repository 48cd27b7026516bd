/*
 * Drives the app end to end under Robolectric with native graphics: CameraHost serves the camera's
 * replies on loopback, the connect screen is built and Connect is tapped, and the activity it asks
 * for is built as the live view. Each screen is saved as a PNG under target/, and the finally
 * block stops the camera even when a wait fails.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.dorderex.supremo.ConnectActivity;
import com.drarilor.supremo.R;
import com.tortetec.example.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: the camera stand-in, the connect screen, a tap on Connect, the live view;
 * a PNG of each screen under target/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiAp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CameraHost host = new CameraHost();
		try {
			final ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
			screenshot(connect, "screen-connect.png");
			connect.findViewById(R.id.wifi_connect).performClick();
			// waitFor idles the main looper between checks so that posted work can run.
			// Robolectric only records the started intent and does not launch it, which is why the
			// live view is built by hand below.
			CameraHost.waitFor("the live view to start", 20000, () -> shadowOf(connect).peekNextStartedActivity() != null);
			Intent intent = shadowOf(connect).getNextStartedActivity();
			final VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
			final TextView res = (TextView) video.findViewById(R.id.textView_top_resolution);
			final TextView time = (TextView) video.findViewById(R.id.textView_top_max_record_time);
			// The live view counts as ready when both top labels have text and the loading view is
			// no longer visible.
			CameraHost.waitFor("the camera's answers on the live view", 20000, () -> res.getText().length() > 0
					&& time.getText().length() > 0 && video.findViewById(R.id.video_loading).getVisibility() != View.VISIBLE);
			screenshot(video, "screen-liveview.png");
		} finally {
			host.stop();
		}
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out by setup(); a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file);
	}
}
