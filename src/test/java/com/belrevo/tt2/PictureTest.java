/*
 * Exercises the Picture screen and its PicturePro crop screen with real bitmaps. A photo is drawn
 * and saved as JPEG into the file Picture asked the camera to fill. The result is delivered, and
 * the crop is confirmed unchanged. The recognised text is then translated and saved as a type "2"
 * record. Other tests cover re-translating edited text and typed text without a photo. They also
 * cover a language pair with no translation, a screen rebuilt from saved state while the camera is
 * open, and dragging the crop frame's edge.
 */
package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevo.tt2.pz.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode makes Canvas draw real pixels, so the JPEG written by photo() actually
 * contains the text.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest extends AppTestBase {

	@Before
	public void languages() {
		englishToSpanish("p");
	}

	/**
	 * Draws black 72-pixel text on a white 900×240 bitmap, with the baseline at y=150 from x=40.
	 * It writes the bitmap as JPEG at quality 95, overwriting the file.
	 */
	private static void photo(File file, String text) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(900, 240, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(72);
		paint.setAntiAlias(true);
		canvas.drawText(text, 40, 150, paint);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
	}

	/**
	 * Picture takes a photo of the text with the camera app, and the crop keeps all of it.
	 */
	private Picture photographed(String text) throws Exception {
		return photographed(text, false);
	}

	/**
	 * The same, and the system may close Picture while the camera app is open.
	 */
	private Picture photographed(String text, boolean closedMeanwhile) throws Exception {
		// Grants storage permission and reports external storage as mounted, both needed before
		// the camera intent is built.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The media store as an app with legacy storage (target 23) sees it: it takes a file path.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}
			public Uri insert(Uri uri, ContentValues values) {
				return ContentUris.withAppendedId(uri, 1);
			}
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}
			public String getType(Uri uri) {
				return null;
			}
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		ActivityController<Picture> screen = Robolectric.buildActivity(Picture.class).setup();
		Picture picture = screen.get();
		picture.goPker(null);
		// goPker must start an image-capture activity for result. The test keeps that intent to
		// send the result back later.
		Intent camera = shadowOf(picture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written to picture.tempFile, the file the camera was asked to fill.
		photo(picture.tempFile, text);
		if (closedMeanwhile) {
			Bundle state = new Bundle();
			// Saves the state, destroys the screen, then rebuilds it from that bundle. The new
			// instance must know which file to read without the old one.
			screen.saveInstanceState(state).pause().stop().destroy();
			picture = Robolectric.buildActivity(Picture.class).setup(state).get();
		}
		// The result data is null, so Picture can only find the photo through the file it chose
		// before the camera started.
		shadowOf(picture).receiveResult(camera, Activity.RESULT_OK, null);

		PicturePro crop = Robolectric.buildActivity(PicturePro.class, shadowOf(picture).getNextStartedActivity()).setup().get();
		// Confirming without moving the frame keeps the whole photo, as the crop test's full
		// 900-pixel width shows.
		crop.goOk(null);
		return picture;
	}

	@Test
	public void photoTextIsReadTranslatedAndSaved() throws Exception {
		Picture picture = photographed("good morning my friend");
		final TextView translation = (TextView) picture.findViewById(R.id.txtyiv);
		waitFor("the photo's translation", new Callable<Boolean>() {
			public Boolean call() {
				return translation.getText().toString().toLowerCase().contains("amigo");
			}
		});
		EditText text = (EditText) picture.findViewById(R.id.txtyuv);
		assertTrue(text.getText().toString(), text.getText().toString().contains("good morning my friend"));
		// One record of type "2" after the photo's translation, and one more after the edited text
		// is translated.
		assertEquals(1, DBHelper.getInstance(app).query("2").getCount());

		// The recognised text, edited, is translated again.
		text.setText("good night");
		picture.ppf(null);
		waitFor("the edited text's translation", new Callable<Boolean>() {
			public Boolean call() {
				return translation.getText().toString().toLowerCase().contains("noche");
			}
		});
		assertEquals(2, DBHelper.getInstance(app).query("2").getCount());
	}

	@Test
	public void photoIsTranslatedFromTheLanguageItIsIn() throws Exception {
		// With "ptsglg" as "en", the Spanish text in the photo is expected to come out in English.
		settings.save("ptsglg", "en");
		final TextView translation = (TextView) photographed("la casa es grande").findViewById(R.id.txtyiv);
		waitFor("the Spanish photo's translation", new Callable<Boolean>() {
			public Boolean call() {
				return translation.getText().toString().toLowerCase().contains("house");
			}
		});
	}

	@Test
	public void photoComesBackToAScreenTheSystemClosed() throws Exception {
		final TextView translation = (TextView) photographed("good morning my friend", true).findViewById(R.id.txtyiv);
		waitFor("the photo's translation", new Callable<Boolean>() {
			public Boolean call() {
				return translation.getText().toString().toLowerCase().contains("amigo");
			}
		});
	}

	@Test
	public void typedTextIsTranslatedWithoutAPhoto() throws Exception {
		Picture picture = Robolectric.buildActivity(Picture.class).setup().get();
		((EditText) picture.findViewById(R.id.txtyuv)).setText("my friend");
		picture.ppf(null);
		final TextView translation = (TextView) picture.findViewById(R.id.txtyiv);
		waitFor("the typed text's translation", new Callable<Boolean>() {
			public Boolean call() {
				return translation.getText().toString().toLowerCase().contains("amigo");
			}
		});
	}

	@Test
	public void untranslatablePairShowsTheReason() throws Exception {
		// No translation exists from en to de, so the reason is shown as a toast and nothing is
		// saved.
		settings.save("ptsglg", "de");
		Picture picture = Robolectric.buildActivity(Picture.class).setup().get();
		((EditText) picture.findViewById(R.id.txtyuv)).setText("my friend");
		picture.ppf(null);
		waitFor("the reason", new Callable<Boolean>() {
			public Boolean call() {
				return "No translation from en to de".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, DBHelper.getInstance(app).query("2").getCount());
	}

	@Test
	public void cropFrameDraggedByItsEdge() throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		photo(file, "crop");
		Intent intent = new Intent(app, PicturePro.class).putExtra("fph", file.getPath());
		PicturePro crop = Robolectric.buildActivity(PicturePro.class, intent).setup().visible().get();
		// visible() attaches the view, and 100 ms of idling lets layout give it a size and an
		// image matrix before touches are sent.
		shadowOf(crop.getMainLooper()).idleFor(Duration.ofMillis(100));
		CropImageView view = (CropImageView) crop.findViewById(R.id.cropImageView);
		assertEquals(900, view.getCroppedImage().getWidth());

		RectF shown = new RectF(0, 0, 900, 240);
		// Maps the image's 900×240 rectangle through the view's matrix to get where it is drawn on
		// screen.
		view.getImageMatrix().mapRect(shown);
		long now = android.os.SystemClock.uptimeMillis();
		// Pressing 2 pixels inside the left edge grabs that edge. Dragging it to the middle of the
		// shown image and releasing moves it halfway across, leaving about 450 of the 900 pixels
		// in width. The full 240-pixel height is kept.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.left + 2, shown.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, shown.centerX(), shown.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY(), 0));
		Bitmap cropped = view.getCroppedImage();
		// A tolerance of 2 pixels allows for rounding when screen positions are mapped back to
		// image pixels.
		assertEquals(450, cropped.getWidth(), 2);
		assertEquals(240, cropped.getHeight());
	}
}
