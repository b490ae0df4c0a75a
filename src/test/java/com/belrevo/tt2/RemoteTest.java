/*
 * Drives the remote-talk screen end to end against the in-process chat classes. A partner is added
 * through the settings dialog. A message from that partner's account then shows as a list row
 * holding the Spanish text and an English rendering. Speech entered on the talk button goes out as
 * a text body, and a later reply turns the loudspeaker on. Each step builds on the previous one:
 * the partner must be saved before the incoming rows can name Bob.
 */
package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.widget.ListView;
import android.widget.TextView;


import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RemoteTest extends AppTestBase {

	@Test
	public void partnersTalkThroughTheChatService() throws Exception {
		englishToSpanish("r");
		bandConnected();
		// setup() takes the activity through create, start and resume, so its views exist before
		// signing in.
		final RemoteV remote = Robolectric.buildActivity(RemoteV.class).setup().get();
		signInOn(remote);

		remote.goSet(null);
		answerDialog("Bob", "2002");
		Cursor friend = DBHelper.getInstance(app).query_friend();
		// Exactly one friend row, so the name and number from the dialog are stored once.
		assertEquals(1, friend.getCount());

		sendAs("2002", "1001", false, "buenos días mi amigo", "lg", "es", "myself", "2002", "myselfname", "Bob", "type", "1");
		final ListView rows = (ListView) remote.findViewById(R.id.spklist);
		// The row appears asynchronously, so the list is polled rather than checked right after
		// sendAs returns.
		waitFor("the partner's message", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1;
			}
		});
		SpkMode row = (SpkMode) rows.getItemAtPosition(0);
		assertEquals("buenos días mi amigo", row.getYtxt());
		// The translation is matched loosely, as a lowercase substring, and the actual text is the
		// failure message if it does not match.
		assertTrue(row.getDtxt(), row.getDtxt().toLowerCase().contains("good morning"));
		assertTrue(((TextView) remote.findViewById(R.id.whotxt)).getText().toString().contains("Bob"));
		assertEquals(1, DBHelper.getInstance(app).query("2").getCount());

		pushToTalk(remote.findViewById(R.id.spk), "good morning my friend");
		waitFor("one's own speech", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 2;
			}
		});
		// The expected string is one element in EMTextMessageBody's txt:"…" form, so exactly one
		// message carrying the spoken text is expected.
		assertEquals("[txt:\"good morning my friend\"]", sendAs("2002", null, false, null).toString());

		// Having spoken on the phone, the user hears the partner on its loudspeaker.
		sendAs("2002", "1001", false, "gracias", "lg", "es", "myself", "2002", "myselfname", "Bob", "type", "1");
		final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The speaker switch follows the incoming message asynchronously, so the test ends only
		// once it reads on.
		waitFor("the loudspeaker", new Callable<Boolean>() {
			public Boolean call() {
				return audio.isSpeakerphoneOn();
			}
		});
	}
}
