/*
 * Opens the LgView language picker with "type" and "subtype" extras and checks which settings a
 * pick writes. With type "g" and subtype "1" the list has 83 rows. A pick writes "glg", "glgstr"
 * and "tsglg", and the screen finishes within a second. With type "h" and subtype "4" under a
 * Chinese locale, the pick goes to "phlgstr" and "ptshlg" instead.
 */
package com.belrevo.tt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class LgViewTest extends AppTestBase {

	private LgView open(String type, String subtype) {
		Intent intent = new Intent(app, LgView.class).putExtra("type", type).putExtra("subtype", subtype);
		return Robolectric.buildActivity(LgView.class, intent).setup().get();
	}

	@Test
	public void pickSavesCodeNameAndTranslationCode() {
		settings.save("glg", "es-ES");
		LgView view = open("g", "1");
		ListView list = (ListView) view.findViewById(R.id.yylist);
		// With "glg" saved as "es-ES", row 20 is the one expected to carry the "√" mark.
		assertEquals(83, list.getCount());
		assertEquals("Translation language", ((TextView) view.findViewById(R.id.yye)).getText().toString());
		assertEquals("√", ((Map<?, ?>) list.getItemAtPosition(20)).get("dui"));

		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(1);
		assertEquals("en-US", settings.read("glg"));
		assertEquals("English(United States)", settings.read("glgstr"));
		assertEquals("en", settings.read("tsglg"));
		// The screen is expected to be finishing only after one second of main-looper time.
		shadowOf(view.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(view.isFinishing());
	}

	@Test
	public void eachLanguageGetsItsOwnTranslationCode() {
		// Basque, Filipino and Bengali, as the translation service knows them.
		int[] rows = { 53, 54, 76 };
		String[] codes = { "eu", "fil", "bn" };
		for (int i = 0; i < rows.length; i++) {
			// A new activity is built for each language, so one pick's finish does not affect the
			// next. The click listener is called directly with a view taken from the adapter, so
			// no populateItems is needed.
			ListView list = (ListView) open("g", "1").findViewById(R.id.yylist);
			list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(rows[i], null, list), rows[i], rows[i]);
			assertEquals(codes[i], settings.read("tsglg"));
		}
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseLocaleListsChineseNames() {
		LgView view = open("h", "4");
		ListView list = (ListView) view.findViewById(R.id.yylist);
		assertEquals("中文", ((Map<?, ?>) list.getItemAtPosition(0)).get("lang"));
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertEquals("中文", settings.read("phlgstr"));
		assertEquals("zh-CN", settings.read("ptshlg"));
	}
}
