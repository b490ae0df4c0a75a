/*
 * Checks the unread counters on Home and what each screen shows afterwards. Four messages are sent
 * while the app's user is away. Home must count two on rstxt, one on fstxt and one on mstxt, and
 * store the messages. It must clear the feedback count when feedback opens, where the Spanish
 * reply appears in English.
 */
package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Messages that arrive while Home is open are stored and counted; the screen they belong to shows
 * them when it opens.
 */
public class BadgeTest extends AppTestBase {

	@Test
	public void messagesAreCountedAndShownWhenTheirScreenOpens() throws Exception {
		// English for the tshlg key under each of the f, r and m prefixes.
		settings.save("ftshlg", "en");
		settings.save("rtshlg", "en");
		settings.save("mtshlg", "en");
		String group = bobsRoomWithAnn();
		// A Home made before (and gone with a rotation, say) counts nothing.
		Robolectric.buildActivity(Home.class).setup().pause().stop().destroy();
		ActivityController<Home> start = Robolectric.buildActivity(Home.class).setup();
		final Home home = start.get();
		// Feedback was opened and left before.
		Robolectric.buildActivity(FCBack.class).setup().get().back(null);
		// Home goes through pause and resume again after the feedback screen closes.
		start.pause().resume();
		sendAs("2002", "1001", false, "hola", "lg", "es", "myself", "2002", "myselfname", "Bob", "type", "1");
		// This sender gives no myself attribute and uses type 2, unlike Bob's type 1 messages.
		sendAs("88888888", "1001", false, "gracias amigo, a las 10:30", "lg", "es", "type", "2");
		sendAs("2002", group, true, "hola a todos", "lg", "es", "myself", "2002", "myselfname", "Bob",
				"groupname", "Room", "groupid", group);
		sendAs("2002", "1001", false, "hola otra vez", "lg", "es", "myself", "2002", "myselfname", "Bob", "type", "1");
		waitFor("the badges", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) home.findViewById(R.id.rstxt)).getText().toString().equals("2")
						&& ((TextView) home.findViewById(R.id.fstxt)).getText().toString().equals("1")
						&& ((TextView) home.findViewById(R.id.mstxt)).getText().toString().equals("1");
			}
		});
		assertEquals(View.VISIBLE, home.findViewById(R.id.fstxt).getVisibility());
		// Bob's two private messages make two msg rows, yet only one friend row is expected.
		assertEquals(2, DBHelper.getInstance(app).query_msg().getCount());
		assertEquals(1, DBHelper.getInstance(app).query_meet().getCount());
		assertEquals(1, DBHelper.getInstance(app).query_friend().getCount());

		// Opening feedback hides the count and resets it to "0".
		home.gofcack(null);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.fstxt).getVisibility());
		assertEquals("0", ((TextView) home.findViewById(R.id.fstxt)).getText().toString());
		FCBack feedback = Robolectric.buildActivity(FCBack.class).setup().get();
		final EditText talk = (EditText) feedback.findViewById(R.id.txtyuv);
		waitFor("the reply that came while away", new Callable<Boolean>() {
			public Boolean call() {
				// The stored Spanish text is shown translated, with the time kept.
				return talk.getText().toString().toLowerCase().contains("thank you");
			}
		});
		assertTrue(talk.getText().toString().contains("10:30"));
		// The stored feedback rows are gone once they have been shown.
		assertEquals(0, DBHelper.getInstance(app).query_fk().getCount());

		// So do the private and group messages, with who they came from.
		final TextView withWhom = (TextView) Robolectric.buildActivity(RemoteV.class).setup().get().findViewById(R.id.whotxt);
		final TextView room = (TextView) Robolectric.buildActivity(Meeting.class).setup().get().findViewById(R.id.whotxt);
		waitFor("who the messages came from", new Callable<Boolean>() {
			public Boolean call() {
				// Each screen names the sender or the group of the message that waited.
				return withWhom.getText().toString().contains("Bob") && room.getText().toString().contains("Room");
			}
		});
	}
}
