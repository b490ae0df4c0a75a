/*
 * Drives the Face speaking screen under Robolectric and checks what it shows, saves, plays and
 * registers. Before each test the language settings are set and a listener is added that adds up
 * the bytes written to any AudioTrack. Tests then compare that count before and after an action to
 * tell whether audio was played. Each test saves "mode" as "sj" and mostly simulates a band before
 * building the activity. They then check the list view, the database rows of type "1", toasts, the
 * speakerphone and the receivers waiting for SCO audio state.
 */
package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FaceTest extends AppTestBase {
	/**
	 * Counts bytes, not samples. JUnit 4 makes a new test instance for each test method, so the
	 * count starts at zero in every test.
	 */
	private final AtomicInteger played = new AtomicInteger();
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
		public void onAudioDataWritten(AudioTrack track, byte[] audio, AudioFormat format) {
			played.addAndGet(audio.length);
		}
	};

	@Before
	public void languages() {
		englishToSpanish("");
		// ShadowAudioTrack keeps its listeners statically, so the one added here must be removed
		// after each test. Otherwise listeners from earlier tests would pile up and keep counting.
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	@After
	public void noSpeaker() {
		ShadowAudioTrack.removeAudioDataListener(speaker);
	}

	private Cursor saved() {
		// Rows saved with type "1". As the assertions below read them, column 1 holds the spoken
		// text and column 2 its translation.
		return DBHelper.getInstance(app).query("1");
	}

	@Test
	public void speechIsTranslatedSavedListedAndRead() throws Exception {
		settings.save("mode", "sj");
		bandConnected();
		Face face = Robolectric.buildActivity(Face.class).setup().get();
		final ListView rows = (ListView) face.findViewById(R.id.spklist);
		pushToTalk(face.findViewById(R.id.spk), "good morning my friend");
		waitFor("the translated row", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1 && played.get() > 0;
			}
		});
		Cursor record = saved();
		record.moveToFirst();
		assertEquals("good morning my friend", record.getString(1));
		// The translation is passed as the failure message, so a failing run shows what came back.
		assertTrue(record.getString(2), record.getString(2).toLowerCase().contains("amigo"));

		// Tapping the row reads it again, the way it was read at first: not on the loudspeaker.
		final int once = played.get();
		// populateItems creates the row views, which performItemClick and the later getChildAt(0)
		// need.
		shadowOf(rows).populateItems();
		shadowOf(rows).performItemClick(0);
		waitFor("the row read again", new Callable<Boolean>() {
			public Boolean call() {
				return played.get() > once;
			}
		});
		assertFalse(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

		// A long press on the newest row edits it, and the edited text is translated instead.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.txtpsw)).setText("good night my friend");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the edited row", new Callable<Boolean>() {
			public Boolean call() {
				// The list is expected to keep one row while the database gains a second record
				// for the edited text.
				return rows.getCount() == 1 && saved().getCount() == 2;
			}
		});
		assertEquals("good night my friend", ((SpkMode) rows.getItemAtPosition(0)).getYtxt());
	}

	/**
	 * Counts the registered receivers whose filter includes ACTION_SCO_AUDIO_STATE_CHANGED. 0
	 * means nothing is waiting for band audio, and 1 means one wait is pending.
	 */
	private int scoWaits() {
		int waits = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.getIntentFilter().hasAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED)) {
				waits++;
			}
		}
		return waits;
	}

	@Test
	public void bandAudioWaitEndsWhenSwitchedOffOrLeft() throws Exception {
		settings.save("mode", "sj");
		bandConnected();
		speak(null);
		ActivityController<Face> face = Robolectric.buildActivity(Face.class).setup();
		Handler band = MySingleton.getInstance().bleHandler;
		// Message 1 with "id" is posted to the band handler. Idling the main looper for 100 ms
		// lets it be handled before the count is checked.
		band.obtainMessage(1, "id").sendToTarget();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, scoWaits());
		// The app's speak button switches band audio off.
		touch(face.get().findViewById(R.id.spk), MotionEvent.ACTION_DOWN);
		assertEquals(0, scoWaits());
		touch(face.get().findViewById(R.id.spk), MotionEvent.ACTION_UP);
		// The speech was set to null above, and as in silenceIsNotUnderstood that ends in the "did
		// not hear clearly" toast.
		waitFor("the message", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("did not hear clearly");
			}
		});
		// A second message, with "iu", is expected to start a new wait. Destroying the activity is
		// expected to unregister it.
		band.obtainMessage(1, "iu").sendToTarget();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, scoWaits());
		face.pause().stop().destroy();
		assertEquals(0, scoWaits());
	}

	@Test
	public void silenceIsNotUnderstood() throws Exception {
		settings.save("mode", "sj");
		bandConnected();
		Face face = Robolectric.buildActivity(Face.class).setup().get();
		pushToTalk(face.findViewById(R.id.spk), null);
		waitFor("the message", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("did not hear clearly");
			}
		});
		assertEquals(0, saved().getCount());
	}

	@Test
	public void noLanguagesOrNoBandGivesAMessage() {
		// No band is simulated here, so the first press gives the ttwej message. Once "glgstr" is
		// saved as "0", the next press gives qyuy instead.
		settings.save("mode", "sj");
		Face face = Robolectric.buildActivity(Face.class).setup().get();
		touch(face.findViewById(R.id.spk), MotionEvent.ACTION_DOWN);
		assertEquals(app.getString(R.string.ttwej), ShadowToast.getTextOfLatestToast());

		settings.save("glgstr", "0");
		touch(face.findViewById(R.id.spk), MotionEvent.ACTION_DOWN);
		assertEquals(app.getString(R.string.qyuy), ShadowToast.getTextOfLatestToast());
	}
}
