/*
 * Checks that Home's settings button starts Set, and that the mode chosen in Set is stored under
 * "mode" and decides which of the djd and sjd panels show. After switching to sjz, a freshly built
 * Set shows neither panel, so the panels follow the stored mode and not the old activity. goDjts
 * then opens a dialog whose message is the mdjos string.
 */
package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SetTest extends AppTestBase {

	@Test
	public void homeOpensSettingsAndModesAreKept() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.gomdset(null);
		// Robolectric only records the started intent and does not launch Set, which is why Set is
		// built separately below.
		assertEquals(Set.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		Set set = Robolectric.buildActivity(Set.class).setup().get();
		set.goSj(new View(set));
		assertEquals("sj", settings.read("mode"));
		assertEquals(View.INVISIBLE, set.findViewById(R.id.djd).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.sjd).getVisibility());
		set.goSjz(new View(set));
		assertEquals("sjz", settings.read("mode"));

		Set again = Robolectric.buildActivity(Set.class).setup().get();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.djd).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.sjd).getVisibility());
		again.goDjts(null);
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.mdjos), shadowOf(hint).getMessage().toString());
	}
}
