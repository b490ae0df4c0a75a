package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RemoteTest extends AppTestBase {

	@Test
	public void partnersTalkThroughTheChatService() throws Exception {
		settings.save("rhlg", "en-US");
		settings.save("rhlgstr", "English(United States)");
		settings.save("rtshlg", "en");
		bandConnected();
		final RemoteV remote = Robolectric.buildActivity(RemoteV.class).setup().get();
		shadowOf(remote.getMainLooper()).idleFor(Duration.ofMillis(1100));
		answerDialog("Ann", "1001");
		waitFor("sign-in", new Callable<Boolean>() {
			public Boolean call() {
				return "1001".equals(EMClient.getInstance().getCurrentUser()) && settings.read("myself").equals("1001");
			}
		});

		remote.goSet(null);
		answerDialog("Bob", "2002");
		Cursor friend = DBHelper.getInstance(app).query_friend();
		assertEquals(1, friend.getCount());

		sendAs("2002", "1001", false, "buenos días mi amigo", "lg", "es", "myself", "2002", "myselfname", "Bob", "type", "1");
		final ListView rows = (ListView) remote.findViewById(R.id.spklist);
		waitFor("the partner's message", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1;
			}
		});
		SpkMode row = (SpkMode) rows.getItemAtPosition(0);
		assertEquals("buenos días mi amigo", row.getYtxt());
		assertTrue(row.getDtxt(), row.getDtxt().toLowerCase().contains("good morning"));
		assertTrue(((TextView) remote.findViewById(R.id.whotxt)).getText().toString().contains("Bob"));
		assertEquals(1, DBHelper.getInstance(app).query("2").getCount());

		speak("good morning my friend");
		touch(remote.findViewById(R.id.spk), MotionEvent.ACTION_DOWN);
		Thread.sleep(3000);
		touch(remote.findViewById(R.id.spk), MotionEvent.ACTION_UP);
		waitFor("one's own speech", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 2;
			}
		});
		assertEquals("[txt:\"good morning my friend\"]", sendAs("2002", null, false, null).toString());
	}
}
