/*
 * Builds the launcher's activity and checks its first frame, then renders the whole window to a
 * PNG file. Native graphics mode and the fixed 360x640dp xhdpi qualifier make the drawing real and
 * the screenshot size fixed. The two tests differ only in whether bandConnected() runs before Home
 * is built. That choice flips textddl's visibility and switches the hxs background between
 * shape_hx and shape_lx.
 */
package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as a user taps the launcher icon: the manifest's launcher entry opens, the band state
 * and the screen's buttons show; Home opened again while the band is linked shows it linked. Also
 * README's start command: it saves target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensHome() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launch, 0);
		// Exactly one activity of the package may carry the launcher category; none or a second
		// one fails here.
		assertEquals(1, entries.size());
		launch.setClassName(app, entries.get(0).activityInfo.name);
		// The class comes from the manifest entry rather than naming Home, so the test follows
		// whatever activity the manifest marks as the launcher.
		Class<? extends Activity> entry = Class.forName(entries.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(entry, launch).setup().visible().get();
		// Runs posted work for 100 ms so that UI updates scheduled just after start land before
		// the views are read.
		shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(View.VISIBLE, home.findViewById(R.id.textddl).getVisibility());
		// Drawables are compared by constant state because getDrawable returns a new instance on
		// each call, while drawables from the same resource share that state.
		assertEquals(home.getDrawable(R.drawable.shape_hx).getConstantState(), home.findViewById(R.id.hxs).getBackground().getConstantState());
		assertTrue(home.findViewById(R.id.hxs).isShown());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.rstxt).getVisibility());

		View root = home.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target folder must already exist, or the FileOutputStream throws
		// FileNotFoundException.
		FileOutputStream out = new FileOutputStream(new File("target/home.png"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void reopenedWithBandLinkedShowsItLinked() {
		bandConnected();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.textddl).getVisibility());
		assertEquals(home.getDrawable(R.drawable.shape_lx).getConstantState(), home.findViewById(R.id.hxs).getBackground().getConstantState());
	}
}
