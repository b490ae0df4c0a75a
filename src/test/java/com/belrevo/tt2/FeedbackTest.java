/*
 * Tests the FCBack feedback screen after signing in. An empty entry is refused with a toast, and
 * sent text appears in the conversation box. A reply sent in Spanish appears there translated,
 * with English saved under "ftshlg". A second test signs in, logs out and deletes every app file.
 * It then answers the account dialog and checks that the account is refused and both identity
 * settings end as "0".
 */
package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.hyphenate.chat.EMClient;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTestBase {

	@Test
	public void feedbackIsSentAndRepliesTranslated() throws Exception {
		settings.save("ftshlg", "en");
		Robolectric.buildActivity(Home.class).setup();
		FCBack feedback = Robolectric.buildActivity(FCBack.class).setup().get();
		signInOn(feedback);

		// The text field is still empty here, so only the refusal toast is expected.
		feedback.ook(null);
		assertEquals("没有输入内容", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.et)).setText("the band is great");
		feedback.ook(null);
		final EditText talk = (EditText) feedback.findViewById(R.id.txtyuv);
		assertTrue(talk.getText().toString().contains("the band is great"));

		// The returned list is checked only after the wait. By then it holds the single text
		// message carrying the feedback.
		List<String> reply = sendAs("88888888", "1001", false, "gracias amigo", "lg", "es", "type", "2");
		waitFor("the translated reply", new Callable<Boolean>() {
			public Boolean call() {
				return talk.getText().toString().toLowerCase().contains("tt2:\nthank you");
			}
		});
		assertEquals("[txt:\"the band is great\"]", reply.toString());

		// A reply with a colon in it is translated whole.
		sendAs("88888888", "1001", false, "gracias, a las 10:30", "lg", "es", "type", "2");
		waitFor("the reply with a time", new Callable<Boolean>() {
			public Boolean call() {
				return talk.getText().toString().contains("10:30");
			}
		});
	}

	@Test
	public void anAccountIsKeptFromAnotherPhone() throws Exception {
		signInOn(Robolectric.buildActivity(FCBack.class).setup().get());
		EMClient.getInstance().logout(true);
		// Another phone: nothing of this one's settings.
		for (String name : app.fileList()) {
			app.deleteFile(name);
		}
		FCBack feedback = Robolectric.buildActivity(FCBack.class).setup().get();
		// Idles 1100 ms of main-looper time so the dialog the screen opens after a delay is
		// showing before it is answered.
		shadowOf(feedback.getMainLooper()).idleFor(Duration.ofMillis(1100));
		answerDialog("Ann", "1001");
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return settings.read("myself").equals("0");
			}
		});
		assertEquals(null, EMClient.getInstance().getCurrentUser());
		assertEquals("0", settings.read("myselfname"));
	}
}
