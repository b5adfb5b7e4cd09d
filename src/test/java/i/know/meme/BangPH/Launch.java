package i.know.meme.BangPH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: the host's part of running the app under Robolectric. It starts the activity that
 * the manifest's MAIN/LAUNCHER intent names, as Android does, and writes target/screen.png.
 * Run it with `mvn -B test -Dtest=Launch`; `mvn -B test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// Robolectric's media player knows no media until it is told to take any as playable.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + "; screen written to target/screen.png");
	}
}
