/*
 * Lists three fixed history categories; tapping one opens HistoryDel with that row's 1-based
 * position as the string extra "type".
 */
package com.belrevo.tt2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class History extends Activity {

	private ListView listAcc;
	private List<Map<String, String>> listp = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.history);
		initView();
	}
	public void back(View v){
		finish();
	}
	/**
	 * 初始化View
	 */
	private void initView() {
		listAcc = findViewById(R.id.spklist);
		getList();
		adapter = new SimpleAdapter(this, listp, R.layout.cell_hs,
				new String[] { "mname" }, new int[] { R.id.txtwifi });
		listAcc.setAdapter(adapter);
		listAcc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped row light gray; the color stays when the user returns.
				view.setBackgroundColor(Color.LTGRAY);
				Intent intent = new Intent(History.this, HistoryDel.class);
				// Row 0 becomes "1", so face-to-face is "1", photo "2" and recording "3".
				intent.putExtra("type", (position + 1) +"");  
				startActivity(intent);
			}
		});
	}
	/**
	 * The order of these entries fixes the type number each category sends to HistoryDel.
	 */
	private void getList() {
		Map<String, String> map;
		map = new HashMap<String, String>();
		map.put("mname", "Face to face translation");
		listp.add(map);
		map = new HashMap<String, String>();
		map.put("mname", "Photo translation");
		listp.add(map);
		map = new HashMap<String, String>();
		map.put("mname", "Recording translation");
		listp.add(map);
	}
}
