package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RecordVTest extends AppTestBase {

	@Test
	public void chunksAreAppendedAndSavedAtTheEnd() throws Exception {
		englishToSpanish("y");
		bandConnected();
		speak("good morning my friend");
		RecordV screen = Robolectric.buildActivity(RecordV.class).setup().get();
		Button spk = (Button) screen.findViewById(R.id.spk);
		final EditText heard = (EditText) screen.findViewById(R.id.txtyuv);
		final EditText translated = (EditText) screen.findViewById(R.id.txtyiv);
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
		Cursor record = DBHelper.getInstance(app).query("3");
		assertEquals(1, record.getCount());
		record.moveToFirst();
		assertTrue(record.getString(1).contains("good morning my friend"));
		assertTrue(record.getString(2).toLowerCase().contains("amigo"));
	}
}
