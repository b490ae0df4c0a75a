/*
 * Lists the stored records of the requested type and lets a long press delete one. onCreate fills
 * listp from the database cursor, then hands it to a SimpleAdapter that maps each row's time,
 * content and tcontent to the cell's three text views. A confirmed delete removes the row from the
 * database by its id, then from listp, and only then refreshes the adapter.
 */
package com.belrevo.tt2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved records of one type (extra "type": 1 face to face, 2 photo, 3 recording), newest first.
 * A long press asks to delete the record.
 */
public class HistoryDel extends Activity {

	private ListView recordList;
	private List<Map<String, String>> listp = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historydel);
		recordList = findViewById(R.id.recordlist);
		getList(getIntent().getStringExtra("type"));
		adapter = new SimpleAdapter(this, listp, R.layout.cell_recorddel,
				new String[] { "time", "content", "tcontent" },
				new int[] { R.id.time, R.id.txtCon, R.id.txtdCon });
		recordList.setAdapter(adapter);
		recordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(HistoryDel.this)
				.setMessage("Delete this record?")
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The database row is found by the id kept in the map, not by position;
						// the map at that same position is then removed so listp and the screen
						// stay in step.
						DBHelper.getInstance(getApplicationContext()).del(Integer.parseInt(listp.get(position).get("id")));
						listp.remove(position);
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("Cancel", null).show();
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	public void back(View v) {
		finish();
	}

	private void getList(String type) {
		Cursor cursor = DBHelper.getInstance(getApplicationContext()).query(type);
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			// Cursor columns are read by index: 0 is the id, 1 content, 2 tcontent and 3 time.
			map.put("id", cursor.getString(0));
			map.put("content", cursor.getString(1));
			map.put("tcontent", cursor.getString(2));
			map.put("time", cursor.getString(3));
			listp.add(map);
		}
		cursor.close();
	}
}
