/*
 * Lets the user pick stored friends and add a typed account, then asks the chat service to add all
 * of them to the group. Each tap toggles a row's mark. goOk gathers the marked accounts and stores
 * any typed account as a new friend. It then makes the blocking group call on a worker thread,
 * shows the outcome and closes.
 */
package com.belrevo.tt2;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Invites participants into the meeting group (extra "groupid"): the friends marked in the list,
 * plus the account typed in the fields.
 */
public class MeetPo extends Activity {

	private EditText mname, mphone;
	private ListView nlist;
	/**
	 * Each row holds youself (the account), youselfname (the name) and gou, the mark, which is
	 * empty or "√".
	 */
	private List<Map<String, String>> listp = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetpo);
		mname = findViewById(R.id.mname);
		mphone = findViewById(R.id.mphone);
		nlist = findViewById(R.id.nlist);
		getList();
		adapter = new SimpleAdapter(this, listp, R.layout.cell_mpro,
				new String[] { "youselfname", "youself", "gou" },
				new int[] { R.id.txtwifi, R.id.txtadd, R.id.gou });
		nlist.setAdapter(adapter);
		nlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map = listp.get(position);
				// The mark also serves as the selection state that goOk reads back.
				map.put("gou", map.get("gou").length() > 0 ? "" : "√");
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void back(View v) {
		finish();
	}

	public void goOk(View v) {
		final List<String> members = new ArrayList<String>();
		for (Map<String, String> map : listp) {
			if (map.get("gou").length() > 0) {
				members.add(map.get("youself"));
			}
		}
		// A typed account joins the invite and is saved as a friend before the group call runs, so
		// it is kept even if the call fails.
		if (mphone.getText().toString().length() > 0) {
			members.add(mphone.getText().toString());
			ContentValues values = new ContentValues();
			values.put("youself", mphone.getText().toString());
			values.put("youselfname", mname.getText().toString());
			DBHelper.getInstance(getApplicationContext()).INSERT_friend(values);
		}
		new Thread(new Runnable() {
			public void run() {
				String info;
				try {
					// addUsersToGroup blocks and throws on failure, so it runs off the UI thread;
					// its outcome text comes back through runOnUiThread, and the screen closes
					// either way.
					EMClient.getInstance().groupManager().addUsersToGroup(getIntent().getStringExtra("groupid"),
							members.toArray(new String[0]));
					info = "Invited";
				} catch (HyphenateException e) {
					info = e.getDescription();
				}
				final String txt = info;
				runOnUiThread(new Runnable() {
					public void run() {
						MySingleton.getInstance().showInfo(MeetPo.this, txt);
						finish();
					}
				});
			}
		}).start();
	}

	private void getList() {
		Cursor cursor = DBHelper.getInstance(getApplicationContext()).query_friend();
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			// Column 1 is the account and column 2 the name; column 0 is not used here.
			map.put("youself", cursor.getString(1));
			map.put("youselfname", cursor.getString(2));
			map.put("gou", "");
			listp.add(map);
		}
		cursor.close();
	}
}
