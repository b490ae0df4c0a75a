/*
 * Checks the History category list and the HistoryDel record list it opens. Three records are
 * inserted directly: one of type "1" and two of type "2". Clicking position 1 is expected to open
 * the type "2" records, newest first. A long press, confirmed in the dialog, deletes one record
 * from both the list and the database.
 */
package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HistoryTest extends AppTestBase {

	/**
	 * Every record gets the same time and a translation equal to the content plus "!", so content
	 * and translation can be told apart in the assertions.
	 */
	private void record(String content, String type) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("tcontent", content + "!");
		values.put("time", "2026-12-17 10:00:00");
		values.put("type", type);
		DBHelper.getInstance(app).insert(values);
	}

	@Test
	public void categoryListsItsRecordsAndOneIsDeleted() {
		record("face", "1");
		record("old photo", "2");
		record("new photo", "2");
		History history = Robolectric.buildActivity(History.class).setup().get();
		ListView categories = (ListView) history.findViewById(R.id.spklist);
		shadowOf(categories).populateItems();
		shadowOf(categories).performItemClick(1);
		Intent opened = shadowOf(history).getNextStartedActivity();
		assertEquals("2", opened.getStringExtra("type"));

		HistoryDel del = Robolectric.buildActivity(HistoryDel.class, opened).setup().get();
		ListView records = (ListView) del.findViewById(R.id.recordlist);
		assertEquals(2, records.getCount());
		// All three times are equal, yet "new photo", inserted last, is expected at position 0.
		Map<?, ?> newest = (Map<?, ?>) records.getItemAtPosition(0);
		assertEquals("new photo", newest.get("content"));
		assertEquals("new photo!", newest.get("tcontent"));

		shadowOf(records).populateItems();
		records.getOnItemLongClickListener().onItemLongClick(records, records.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles 100 ms so the deletion reaches the list before it is counted.
		shadowOf(del.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(1, records.getCount());
		Cursor left = DBHelper.getInstance(app).query("2");
		left.moveToFirst();
		assertEquals(1, left.getCount());
		// Only "old photo" should remain of type "2", read back from column 1.
		assertEquals("old photo", left.getString(1));
	}
}
