/*
 * Walks a meeting room through its life on the Meeting screen. In the main test the room is
 * created through two dialogs and its id is read from "groupid". Bob is invited through MeetPo, a
 * Spanish message from him in the group appears translated, and one's own speech adds a second
 * row. Dissolving then resets "groupid" to "0". Other tests show that creation while not signed in
 * on this run leaves no room, and that a participant receives the room from a message and may
 * leave it.
 */
package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;



import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeetingTest extends AppTestBase {

	@Test
	public void roomIsCreatedJoinedTalkedInAndDissolved() throws Exception {
		englishToSpanish("m");
		bandConnected();
		final Meeting meeting = Robolectric.buildActivity(Meeting.class).setup().get();
		signInOn(meeting);

		// goSet opens a dialog whose positive button leads, after 100 ms of idling, to the dialog
		// answered with the room's name and topic.
		meeting.goSet(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(meeting.getMainLooper()).idleFor(Duration.ofMillis(100));
		answerDialog("Room", "Weekly talk");
		waitFor("the new room", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("创建会议室成功");
			}
		});
		// The room id is saved only once creation succeeds. It is then reused for the invitation
		// and as the group of Bob's message.
		final String group = settings.read("groupid");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent invite = shadowOf(meeting).getNextStartedActivity();
		assertEquals(group, invite.getStringExtra("groupid"));

		final MeetPo meetPo = Robolectric.buildActivity(MeetPo.class, invite).setup().get();
		((EditText) meetPo.findViewById(R.id.mname)).setText("Bob");
		((EditText) meetPo.findViewById(R.id.mphone)).setText("2002");
		// goOk with Bob's name and number sends the invitation. The screen finishes and shows
		// "Invited".
		meetPo.goOk(null);
		waitFor("the invitation", new Callable<Boolean>() {
			public Boolean call() {
				return meetPo.isFinishing();
			}
		});
		assertEquals("Invited", ShadowToast.getTextOfLatestToast());

		// The trailing arguments are key/value pairs sent with the message. They name the sender,
		// the room and the language.
		sendAs("2002", group, true, "buenos días a las 10:30", "lg", "es", "myself", "2002", "myselfname", "Bob",
				"groupname", "Room", "groupid", group, "type", "2");
		final ListView rows = (ListView) meeting.findViewById(R.id.spklist);
		waitFor("Bob's words", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1;
			}
		});
		assertTrue(((SpkMode) rows.getItemAtPosition(0)).getDtxt().toLowerCase().contains("good"));
		// The translated text must keep the time "10:30" intact.
		assertTrue(((SpkMode) rows.getItemAtPosition(0)).getDtxt().contains("10:30"));

		pushToTalk(meeting.findViewById(R.id.spk), "good morning my friend");
		waitFor("one's own speech", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 2;
			}
		});

		meeting.goSet(null);
		// In the settings dialog, item 1 dissolves the room for its creator. In
		// participantGetsTheRoomAndMayLeaveIt, the same item leaves the room.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		waitFor("the dissolved room", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("解散会议成功");
			}
		});
		assertEquals("0", settings.read("groupid"));
		// After the room is gone, the list returned for "2002" holds just the text of one's own
		// speech.
		assertEquals("[txt:\"good morning my friend\"]", sendAs("2002", null, false, null).toString());
	}

	@Test
	public void roomThatCannotBeMadeLeavesNone() throws Exception {
		// Signed in on an earlier run of the app, not on this one.
		settings.save("myselfname", "Ann");
		settings.save("myself", "1001");
		Meeting meeting = Robolectric.buildActivity(Meeting.class).setup().get();
		meeting.goSet(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(meeting.getMainLooper()).idleFor(Duration.ofMillis(100));
		answerDialog("Room", "Weekly talk");
		waitFor("the failure", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("Not signed in");
			}
		});
		meeting.goSet(null);
		// The settings dialog then says there is no room, so the failed creation left none behind.
		assertEquals("目前没有会议室，请先创建会议室", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void participantGetsTheRoomAndMayLeaveIt() throws Exception {
		englishToSpanish("m");
		bandConnected();
		String group = bobsRoomWithAnn();
		Meeting meeting = Robolectric.buildActivity(Meeting.class).setup().get();

		sendAs("2002", group, true, "hola", "lg", "es", "myself", "2002", "myselfname", "Bob",
				"groupname", "Room", "groupid", group, "type", "2");
		final ListView rows = (ListView) meeting.findViewById(R.id.spklist);
		waitFor("Bob's words", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1;
			}
		});
		// The room id is taken from the incoming message alone, since this screen never created a
		// room.
		assertEquals(group, settings.read("groupid"));
		meeting.goSet(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		waitFor("leaving the room", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("退出会议成功");
			}
		});
		assertEquals("0", settings.read("groupid"));
	}
}
