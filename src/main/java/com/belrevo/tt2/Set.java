/*
 * Runs a settings screen where the user picks one of three modes and can open a short explanation
 * dialog for each. The choice is stored under the "mode" key through FileHelper. initView shows or
 * hides the two explanation buttons from the stored mode when the screen opens. goDj, goSj and
 * goSjz change the same two buttons, flash the tapped view and overwrite the stored mode, so the
 * screen matches the saved value. A Handler built in onCreate saves string values from messages
 * whose what is 3 under the "ddl" key.
 */
package com.belrevo.tt2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Set extends Activity {
	private Handler handler;
	private FileHelper fh;
	private TimePickerDialog mTimePickerDialog;
	/**
	 * djts is visible only in mode "dj" and sjts only in mode "sj"; mode "sjz" hides both.
	 */
	private Button djts,sjts;
	private TextView txtbd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		fh=new FileHelper(this);
		initView();
		// fh is created before this Handler, so messages handled here can save at once. For what
		// 3, an obj of "d" or "u" is ignored, "0" is saved as "3", and any other string is saved
		// unchanged. For example, obj "0" stores "3" under "ddl". Messages with what 5 or 11 are
		// consumed without effect.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {					
				case 3:
					// The casts require obj to be a String; any other object throws
					// ClassCastException here.
					if(!((String)msg.obj).equals("d")&&!((String)msg.obj).equals("u")){
						if(((String) msg.obj).equals("0"))
							msg.obj="3";
						fh.save("ddl", (String)msg.obj);
					}					
					break;	
				case 5:break;
				case 11:break;
				default:
					super.handleMessage(msg);
				}					
			}
		};
	}
	@Override
	protected void onStart() {
		super.onStart();			
	}
	protected void onResume() {
		super.onResume();
		// This runs each time the screen returns to the foreground, not just on creation, so the
		// shared singleton records this screen as the current one after coming back from another
		// screen.
		MySingleton.getInstance().indexview="set";
	}
	private void initView() {
		djts=findViewById(R.id.djd);
		sjts=findViewById(R.id.sjd);
		// A hidden button still takes its space. Any stored mode other than "sj", "sjz" or "dj"
		// leaves the layout defaults.
		if(fh.read("mode").equals("sj")){
			djts.setVisibility(View.INVISIBLE);
			sjts.setVisibility(View.VISIBLE);
		}else if(fh.read("mode").equals("sjz")){
			sjts.setVisibility(View.INVISIBLE);
			djts.setVisibility(View.INVISIBLE);
		}else if(fh.read("mode").equals("dj")){
			djts.setVisibility(View.VISIBLE);
			sjts.setVisibility(View.INVISIBLE);
		}
	}
	public void back(View v){
		finish();
	}
	public void goDj(View v){
		djts.setVisibility(View.VISIBLE);sjts.setVisibility(View.INVISIBLE);
		setLight(v);fh.save("mode", "dj");
	}
	public void goSj(View v){
		djts.setVisibility(View.INVISIBLE);sjts.setVisibility(View.VISIBLE);
		setLight(v);fh.save("mode", "sj");
	}	
	public void goSjz(View v){
		djts.setVisibility(View.INVISIBLE);sjts.setVisibility(View.INVISIBLE);
		setLight(v);fh.save("mode", "sjz");
	}	
	/**
	 * Unlike the other mode handlers, this one only flashes the view; it saves no mode and leaves
	 * both buttons as they are.
	 */
	public void goBsj(View v){
		setLight(v);
	}
	public void goDjts(View v) {		
		setDlg(1);
	}	
	public void goSjts(View v) {		
		setDlg(2);
	}	
	public void goSjzts(View v) {		
		setDlg(3);
	}	
	/**
	 * Tapped rows turn light grey at once and go white after 100 ms through a Handler on the
	 * calling thread. The view ends white whatever its background was before.
	 */
	private void setLight(final View v) {
		v.setBackgroundColor(Color.parseColor("#EFEFF4"));
		new Handler().postDelayed(new Runnable(){   
		    public void run() {  
		    	v.setBackgroundColor(Color.parseColor("#ffffff"));   
		    }   
		 }, 100);   
	}	
	/**
	 * Types 2 and 3 show the same title and text. Any other type leaves both null, so the dialog
	 * has no title or message. The OK button only closes the dialog.
	 */
	private void setDlg(int type) {
		String title=null;
		String msg=null;
		if(type==1){
			title=getString(R.string.mdjo);
			msg=getString(R.string.mdjos);
		}else	if(type==2){
			title=getString(R.string.msjo);
			msg=getString(R.string.msjos);
		}else	if(type==3){
			title=getString(R.string.msjo);
			msg=getString(R.string.msjos);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.okk),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				});
		builder.show();
	}
	@SuppressLint("DefaultLocale")
	private String sha1(final String strText) {
		StringBuffer strHexString = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			try {
				messageDigest.update(strText.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			byte byteBuffer[] = messageDigest.digest();
			strHexString = new StringBuffer();
			for (byte byteBufferItem : byteBuffer) {
				int intTmp = byteBufferItem & 0xFF;
				if (intTmp < 0x10)
					strHexString.append("0");
				strHexString.append(Integer.toHexString(intTmp));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return strHexString.toString();
	}
	/**
	 * Any exception during the package lookup is swallowed, and the method then returns null.
	 */
	private String getAppVersionName(Context context) {
		String versionName = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}
}
