/*
 * Language picker: the intent extras "subtype" (1 to 6) and "type" ("h" or "g") choose which saved
 * language setting is shown and changed. It parses the language list from Confg.lg and a
 * code-to-value map from Confg.ts, marks the current choice with "√", and on a tap saves the
 * choice under keys for that setting. Then it closes itself after 600 ms.
 */
package com.belrevo.tt2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LgView extends Activity{ 
	private TextView title;
	private ListView YyList;
	private SimpleAdapter adapter;
	/**
	 * Languages in Confg.lg order; a list position is the row index that onItemClick receives.
	 */
	private List<LgMode> yelist = new ArrayList<LgMode>();
	private List<LgMode> tsyelist = new ArrayList<LgMode>();
	private String type;
	private String duiStr;
	private FileHelper fileHelper;
	/**
	 * The inner "ts" object, keyed by language code.
	 */
	private JSONObject tsobj;
	private String subtype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lgview);
		type = getIntent().getStringExtra("type");
		subtype = getIntent().getStringExtra("subtype");
		fileHelper= new FileHelper(this);
		// Both JSON sources are parsed before initView, because getData and the click handler read
		// them.
		getYyJson();
		getTsYyJson();
		initView();
	}
	public void back(View v){
		finish();
	}
	private void initView(){
		title = findViewById(R.id.yye);

		// Each subtype/type pair reads its own key. For example, subtype "4" with type "h" reads
		// "phlg", and with any other type reads "pglg".
		if(subtype.equals("1")){
			if(type.equals("h")){
				title.setText("Recognition language");
				duiStr = fileHelper.read("hlg");
			}else if(type.equals("g")){
				title.setText("Translation language");
				duiStr = fileHelper.read("glg");
			}
		}else if(subtype.equals("2")){
			title.setText("Self speaking language");
			duiStr = fileHelper.read("rhlg");
		}else if(subtype.equals("3")){
			title.setText("Self speaking language");
			duiStr = fileHelper.read("mhlg");
		}else if(subtype.equals("4")){
			if(type.equals("h")){
				title.setText("original language");
				duiStr = fileHelper.read("phlg");
			}else{
				title.setText("Translation language");
				duiStr = fileHelper.read("pglg");
			}
		}else if(subtype.equals("5")){
			if(type.equals("h")){
				title.setText("Self speaking language");
				duiStr = fileHelper.read("yhlg");
			}else if(type.equals("g")){
				title.setText("Other speaking language");
				duiStr = fileHelper.read("yglg");
			}
		}else if(subtype.equals("6")){
			title.setText("Self speaking language");
			duiStr = fileHelper.read("fhlg");
		}
		YyList=findViewById(R.id.yylist);
		
		YyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int wh, long arg3) {
				// Only the tapped row gets the mark here; the list is not rebuilt before the page
				// closes.
				TextView dui = arg1.findViewById(R.id.dui);
				dui.setText("√");
				// Each branch saves the code under the base key, the display name under
				// base+"str", and tsobj's value for the code under a "ts" key. For example,
				// subtype "2" saves rhlg, rhlgstr and rtshlg. If tsobj lacks the code, the
				// exception is caught and only the first two are saved.
				if(subtype.equals("1")){
					if(type.equals("h")){
						fileHelper.save("hlg",yelist.get(wh).getCd());
						fileHelper.save("hlgstr",yelist.get(wh).getCen());
						try {
							fileHelper.save("tshlg",tsobj.getString(yelist.get(wh).getCd()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(type.equals("g")){
						fileHelper.save("glg",yelist.get(wh).getCd());
						fileHelper.save("glgstr",yelist.get(wh).getCen());
						try {
							fileHelper.save("tsglg",tsobj.getString(yelist.get(wh).getCd()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else if(subtype.equals("2")){
					fileHelper.save("rhlg",yelist.get(wh).getCd());
					fileHelper.save("rhlgstr",yelist.get(wh).getCen());
					try {
						fileHelper.save("rtshlg",tsobj.getString(yelist.get(wh).getCd()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(subtype.equals("3")){
					fileHelper.save("mhlg",yelist.get(wh).getCd());
					fileHelper.save("mhlgstr",yelist.get(wh).getCen());
					try {
						fileHelper.save("mtshlg",tsobj.getString(yelist.get(wh).getCd()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(subtype.equals("4")){
					if(type.equals("h")){
						fileHelper.save("phlg",yelist.get(wh).getCd());
						fileHelper.save("phlgstr",yelist.get(wh).getCen());
						try {
							fileHelper.save("ptshlg",tsobj.getString(yelist.get(wh).getCd()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						fileHelper.save("pglg",yelist.get(wh).getCd());
						fileHelper.save("pglgstr",yelist.get(wh).getCen());
						try {
							fileHelper.save("ptsglg",tsobj.getString(yelist.get(wh).getCd()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else if(subtype.equals("5")){
					if(type.equals("h")){
						fileHelper.save("yhlg",yelist.get(wh).getCd());
						fileHelper.save("yhlgstr",yelist.get(wh).getCen());
						try {
							fileHelper.save("ytshlg",tsobj.getString(yelist.get(wh).getCd()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(type.equals("g")){
						fileHelper.save("yglg",yelist.get(wh).getCd());
						fileHelper.save("yglgstr",yelist.get(wh).getCen());
						try {
							fileHelper.save("ytsglg",tsobj.getString(yelist.get(wh).getCd()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else if(subtype.equals("6")){
					fileHelper.save("fhlg",yelist.get(wh).getCd());
					fileHelper.save("fhlgstr",yelist.get(wh).getCen());
					try {
						fileHelper.save("ftshlg",tsobj.getString(yelist.get(wh).getCd()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				
				// 延时关闭当前页面
				runOnUiThread(new Runnable() {
					public void run() { 
						    Handler handler = new Handler();
						    handler.postDelayed(new Runnable() {
						    	public void run() {
						    		finish();
						    	}
						    }, 600);
					}
				});
			}
		});
		adapter = new SimpleAdapter(this,
				getData(),
				R.layout.yycell,
				new String[] {"lang","dui"},
				new int[] { R.id.lang,R.id.dui});

		YyList.setAdapter(adapter);
	}
	/**
	 * One row per language, in yelist order; "dui" is "√" only for the code equal to the saved
	 * duiStr.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		for (int i = 0; i < yelist.size(); i++) {
			LgMode lm = yelist.get(i);
			map = new HashMap<String, Object>();
			map.put("lang", lm.getCen().toString()); 
			
			if(duiStr.equals(lm.getCd())){
				map.put("dui", "√");  
			}else{
				map.put("dui", "");  
			}
			list.add(map);
		}
		return list;
	}
	private void getYyJson(){ 
		  JSONObject obj;
		try {
			obj = new JSONObject(Confg.lg);
			JSONArray sarry = obj.getJSONArray("lg");
			for (int i = 0; i < sarry.length(); i++) { 
			JSONObject role = sarry.getJSONObject(i); 
			LgMode lm=new LgMode();
			lm.setCn(role.getString("cn"));
			lm.setEn(role.getString("en"));
			// The shown name is the "cn" or "en" field, depending on isZh; "cd" is the code used
			// as the stored value and the tsobj key.
			if(MySingleton.getInstance().isZh(LgView.this)){
				lm.setCen(role.getString("cn")); 
			}else{
				lm.setCen(role.getString("en")); 
			}
			lm.setCd(role.getString("cd"));
			yelist.add(lm); 
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		} 
	}
	
	private void getTsYyJson(){
			try {
				tsobj = new JSONObject(Confg.ts);
				// If the outer parse succeeds but "ts" is missing, tsobj keeps the outer object.
				tsobj = tsobj.getJSONObject("ts");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
	}
}
