package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Messages that arrive while Home is open are stored and counted; the screen they belong to shows
 * them when it opens.
 */
public class BadgeTest extends AppTestBase {

	@Test
	public void messagesAreCountedAndShownWhenTheirScreenOpens() throws Exception {
		settings.save("ftshlg", "en");
		final Home home = Robolectric.buildActivity(Home.class).setup().get();
		signIn("Ann", "1001");
		sendAs("2002", "1001", false, "hola", "lg", "es", "myself", "2002", "myselfname", "Bob", "type", "1");
		sendAs("88888888", "1001", false, "gracias amigo", "lg", "es", "type", "2");
		sendAs("2002", "1001", false, "hola otra vez", "lg", "es", "myself", "2002", "myselfname", "Bob", "type", "1");
		waitFor("the badges", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) home.findViewById(R.id.rstxt)).getText().toString().equals("2")
						&& ((TextView) home.findViewById(R.id.fstxt)).getText().toString().equals("1");
			}
		});
		assertEquals(View.VISIBLE, home.findViewById(R.id.fstxt).getVisibility());
		assertEquals(2, DBHelper.getInstance(app).query_msg().getCount());
		assertEquals(1, DBHelper.getInstance(app).query_friend().getCount());

		home.gofcack(null);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.fstxt).getVisibility());
		assertEquals("0", ((TextView) home.findViewById(R.id.fstxt)).getText().toString());
		FCBack feedback = Robolectric.buildActivity(FCBack.class).setup().get();
		final EditText talk = (EditText) feedback.findViewById(R.id.txtyuv);
		waitFor("the reply that came while away", new Callable<Boolean>() {
			public Boolean call() {
				return talk.getText().toString().toLowerCase().contains("thank you");
			}
		});
		assertEquals(0, DBHelper.getInstance(app).query_fk().getCount());
	}
}
