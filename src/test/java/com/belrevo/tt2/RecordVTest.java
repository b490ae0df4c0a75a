/*
 * Drives the RecordV screen, where the spk button toggles recording between "Start" and "End".
 * While recording, each chunk of speech is appended as heard text and as its translation. Ending
 * the session saves one record of type "3". The tests cover a normal session, ending before the
 * first chunk's translation has arrived, and recording going on when SCO audio is not available
 * off call.
 */
package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RecordVTest extends AppTestBase {

	/**
	 * The one record that ending the session saves, once it is there.
	 */
	private Cursor record() throws Exception {
		waitFor("the record", new Callable<Boolean>() {
			public Boolean call() {
				return DBHelper.getInstance(app).query("3").getCount() == 1;
			}
		});
		Cursor record = DBHelper.getInstance(app).query("3");
		record.moveToFirst();
		return record;
	}

	@Test
	public void chunksAreAppendedAndSavedAtTheEnd() throws Exception {
		englishToSpanish("y");
		bandConnected();
		speak("good morning my friend");
		RecordV screen = Robolectric.buildActivity(RecordV.class).setup().get();
		Button spk = (Button) screen.findViewById(R.id.spk);
		final EditText heard = (EditText) screen.findViewById(R.id.txtyuv);
		final EditText translated = (EditText) screen.findViewById(R.id.txtyiv);
		// Pressing spk starts a session, so the button now reads "End". Pressing it again below
		// ends the session and sets "Start" back.
		screen.opk(spk);
		assertEquals("End", spk.getText().toString());
		waitFor("the first chunk", new Callable<Boolean>() {
			public Boolean call() {
				return translated.getText().toString().toLowerCase().contains("amigo");
			}
		});
		assertTrue(heard.getText().toString().contains("good morning my friend"));

		screen.opk(spk);
		assertEquals("Start", spk.getText().toString());
		Cursor record = record();
		assertTrue(record.getString(1).contains("good morning my friend"));
		assertTrue(record.getString(2).toLowerCase().contains("amigo"));
	}

	@Test
	public void endingBeforeTheChunkIsInKeepsIt() throws Exception {
		englishToSpanish("y");
		bandConnected();
		speak("good morning my friend");
		RecordV screen = Robolectric.buildActivity(RecordV.class).setup().get();
		Button spk = (Button) screen.findViewById(R.id.spk);
		screen.opk(spk);
		// Three seconds of real time, without idling the main looper, so the session ends before
		// the chunk's result is shown. The saved record must still contain it.
		Thread.sleep(3000);
		screen.opk(spk);
		Cursor record = record();
		assertTrue(record.getString(1).contains("good morning my friend"));
		assertTrue(record.getString(2).toLowerCase().contains("amigo"));
	}

	@Test
	public void chunksGoOnWithoutBandAudio() throws Exception {
		englishToSpanish("y");
		bandConnected();
		// With SCO marked unavailable off call, recording is expected to go on and the lybzz
		// message to be shown.
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsBluetoothScoAvailableOffCall(false);
		speak("good morning my friend");
		RecordV screen = Robolectric.buildActivity(RecordV.class).setup().get();
		Button spk = (Button) screen.findViewById(R.id.spk);
		final EditText translated = (EditText) screen.findViewById(R.id.txtyiv);
		screen.opk(spk);
		waitFor("the first chunk", new Callable<Boolean>() {
			public Boolean call() {
				return translated.getText().toString().toLowerCase().contains("amigo");
			}
		});
		assertTrue(LtInstance.getInstance().isRecording());
		assertEquals(app.getString(R.string.lybzz), ShadowToast.getTextOfLatestToast());
		screen.opk(spk);
		record();
	}
}
