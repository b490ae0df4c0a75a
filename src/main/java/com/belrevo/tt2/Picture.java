/*
 * Lets the user photograph text, crop it, have it recognized remotely and translated, then shows
 * and stores the result. goPker checks that both languages are chosen, points the camera at a new
 * file and waits for request 222. onActivityResult then registers this activity as the crop
 * callback in MySingleton and opens PicturePro with the file path. positiveListener sends the
 * cropped image for recognition, shows the recognized text in txtyuv and starts translate on a
 * background thread, whose success fills txtyiv and writes a history row. tempFile links the
 * camera launch to its result, so it is kept across recreation under the "fph" key.
 */
package com.belrevo.tt2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture extends Activity implements PicturePro.TuInterface {
	private TextView txtyu,txtyi,txtyiv;
	private Button tetlbtn,tetrbtn;
	private Handler bleHandler;
	private EditText txtyuv;
	/**
	 * Language code returned by recognition; the value "und" makes translation fall back to the
	 * stored source code.
	 */
	private String detectedLang;
	private FileHelper fileHelper;
	/**
	 * Target of the camera capture, set in goPker and read when the result arrives.
	 */
	File tempFile;
	File ttfile = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture);
		fileHelper = new FileHelper(this);
		bleHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case 1:
    				break;
    			case 2:
    				break;
    			
    			default:
    				super.handleMessage(msg);
    				break;
    			}
    		}
    	};
		// Registered on the singleton; each new onCreate replaces the handler left by an earlier
		// instance.
		MySingleton.getInstance().bleHandler = bleHandler;
		initView();
		// The camera app may outlive this screen; the photo's path comes back with it.
		if (savedInstanceState != null && savedInstanceState.containsKey("fph")) {
			tempFile = new File(savedInstanceState.getString("fph"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only written once a capture has been started, so onCreate checks containsKey before
		// reading.
		if (tempFile != null) {
			outState.putString("fph", tempFile.getAbsolutePath());
		}
	}
	
	public void back(View v){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String lg = "";
		// The stored value "0" marks that no source language is chosen yet, and the prompt string
		// is shown instead.
		if(fileHelper.read("phlgstr").equals("0")){
			lg = getString(R.string.yuyj);
		}else{
			lg = fileHelper.read("phlgstr") + " ▼";
		}
		SpannableString ss = new SpannableString(lg);
		// The 18px size applies to the last character, which is the arrow when a language is set
		// and the prompt's final character otherwise.
		ss.setSpan(new AbsoluteSizeSpan(18), lg.length()-1, lg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tetlbtn.setText(ss);
		String lg2 = "";
		if(fileHelper.read("pglgstr").equals("0")){
			lg2 = getString(R.string.yuyj);
		}else{
			lg2 = fileHelper.read("pglgstr") + " ▼";
		}
		SpannableString ss2 = new SpannableString(lg2);
		ss2.setSpan(new AbsoluteSizeSpan(18), lg2.length()-1, lg2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tetrbtn.setText(ss2);
	}
	
	@Override
	protected void onPause() {
		System.out.println("FirstActivity ---> onPause");
		super.onPause();
	}
	
	private void initView() {
		tetlbtn = findViewById(R.id.tetl);
		tetrbtn = findViewById(R.id.tetr);
		txtyu = findViewById(R.id.txtyu);
		txtyi = findViewById(R.id.txtyi);
		txtyuv = findViewById(R.id.txtyuv);
		txtyiv = findViewById(R.id.txtyiv);
	}
	
	public void ppf(View v){
		// Strips carriage returns, newlines and double quotes, so a\n"b" is sent as ab.
		final String text = txtyuv.getText().toString().replaceAll("\r|\n|\"", "");
		// Runs the network call off the UI thread; translate posts its results back with
		// runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				 // This uses the stored source and target codes, not the detected language, which
				 // is unset before a photo and "und" when the photo's language is unknown.
				 translate(text, fileHelper.read("ptshlg"), fileHelper.read("ptsglg"), false);
			}
		}).start();
	}
	
	//选择语言
	public void gotetl(View v){
		//跳转
		Intent in = new Intent(Picture.this, LgView.class);
		// The left button opens LgView with type "h" and the right one with "g", both with subtype
		// "4"; onResume re-reads the stored labels when this screen returns.
		in.putExtra("type", "h");
		in.putExtra("subtype", "4");
		Picture.this.startActivity(in);
	}
	
	//选择语言
	public void gotetr(View v){
		//跳转
		Intent in = new Intent(Picture.this, LgView.class);
		in.putExtra("type", "g");
		in.putExtra("subtype", "4");
		Picture.this.startActivity(in);
	}
	
	// Take a photo with the camera once both languages are chosen
	public void goPker(View v){
		// Both language labels must differ from "0"; otherwise only a prompt is shown and no photo
		// is taken.
		if(fileHelper.read("phlgstr").equals("0") || fileHelper.read("pglgstr").equals("0")){
			runOnUiThread(new Runnable() {
				public void run() {
					MySingleton.getInstance().showInfo(Picture.this, getString(R.string.qyuy));
				}
			});
		}else{
			Vibrator vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		    // No initial delay, then 100 ms of vibration; repeat index -1 plays the pattern once.
		    long []pattern={0,100};
		    vibrator.vibrate(pattern,-1);
			// Without mounted external storage this returns after only a log entry, and the user
			// sees nothing.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // Determine whether
																								// external storage
																								// device exists
				Log.i("TestFile","SD card is not avaiable/writeable right now.");
				return;
			}
			// The name is the current millisecond time plus "ht3.jpg", for example 12345ht3.jpg,
			// so each capture gets a new file.
			tempFile = new File(Environment.getExternalStorageDirectory(),
					System.currentTimeMillis() + "ht3.jpg");
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
				if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) 
		    	  		  != PackageManager.PERMISSION_GRANTED){
		    	   
		    	  // Without the write permission it returns before any camera request is made.
		    	  return;
		    	}else
				uri =  getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			} else {
				uri = Uri.fromFile(tempFile);
			}
			 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			 intent.putExtra(MediaStore.EXTRA_OUTPUT,  uri);  
			 // Request code 222 is matched in onActivityResult to open the crop screen.
			 startActivityForResult(intent, 222);  
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 照相回来
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 222) {
				// Must be set before PicturePro starts, because its goOk calls positiveListener
				// through this singleton field.
				MySingleton.getInstance().tuInterface = this;
				Intent in = new Intent(this, PicturePro.class);
				// tempFile may have been restored in onCreate if this activity was recreated while
				// the camera was open.
				in.putExtra("fph", tempFile.getAbsolutePath());
				Picture.this.startActivity(in);
			}
			if(requestCode == 333){
				Bundle extras = data.getExtras();  
	            if (extras != null) {  
	                Bitmap btp = (Bitmap)extras.get("data");  
	                File F=new File("/sdcard/ttgb1/");  
	                if(!F.exists()){  
	                        F.mkdirs();  
	                }  
	                FileOutputStream fos;  
	                try{  
	                        fos = new FileOutputStream(F.getPath()+ "/tuu.png");  
	                        btp.compress(Bitmap.CompressFormat.PNG,100,fos);  
	                        try {  
	                                fos.close();  
	                        } catch (IOException e) {  
	                                e.printStackTrace();  
	                        }  
	                }catch(FileNotFoundException e){  
	                        e.printStackTrace();  
	                }
	            }
			}
		}
	}

	@Override
	public void positiveListener(Bitmap toBitMap) {
		// A null crop result shows "Not recognized" and sends nothing.
		if(toBitMap == null){
			MySingleton.getInstance().showInfo(this, "Not recognized");
		}else{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Encodes the crop as JPEG at quality 90 in memory for the recognition request.
			toBitMap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			byte[] imgByte = baos.toByteArray(); 
			// The loading indicator is dismissed with cndload in both the success and the failure
			// callback.
			MySingleton.getInstance().load(this, "Waiting for recognized...");
			LtInstance.getInstance().createRequesttu(imgByte, new AsrBlock(){
				@Override
				public void checkedSuccess(final JSONObject response) {
					
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								MySingleton.getInstance().cndload();
								// An "ed" value of "-1" marks a failed recognition; any other
								// value means "txt" and "lg" are present.
								if(response.getString("ed").equals("-1")){
									MySingleton.getInstance().showInfo(Picture.this, "Not recognized");
								}else{
									txtyuv.setText(response.getString("txt"));
									JSONObject jo = new JSONObject(Confg.Confgps);
									JSONObject jop = jo.getJSONObject("ps");
									
									detectedLang = response.getString("lg");
									final String text = response.getString("txt").replaceAll("\r|\n|\"", "");
									new Thread(new Runnable() {
										public void run() {
											 // When the detected language is "und", the stored
											 // source code ptshlg is used; the target is always
											 // ptsglg.
											 translate(text, detectedLang.equals("und")?fileHelper.read("ptshlg"):detectedLang, fileHelper.read("ptsglg"), false);
										}
									}).start();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								MySingleton.getInstance().showInfo(Picture.this, e.getLocalizedMessage());
							}
						}
					});
				}

				@Override
				public void checkedException(String error) {
					// A recognition failure only dismisses the indicator and shows no message.
					MySingleton.getInstance().cndload();
				}
			});
		}
	}
	
	/**
	 * Writes a history row only when tp is true; type "2" and the "phlg" setting are stored with
	 * the text pair.
	 */
	private void insertydTxt(final String text1,final String text2,final boolean tp){
		if(tp){
			ContentValues initialValues = new ContentValues();
			initialValues.put("content", text1);
			initialValues.put("tcontent", text2);
			initialValues.put("time", MySingleton.getInstance().getTime());
			initialValues.put("lg", fileHelper.read("phlg"));
			initialValues.put("youselfname", "");
			initialValues.put("type", "2");
			DBHelper.getInstance(getApplicationContext()).insert(initialValues);
		}
	}
	
	/**
	 * Sends content with source sl and target tl; on success it shows the translation and saves
	 * it, on failure it shows the error.
	 */
	private void translate(final String content,final String sl,final String tl,final boolean isRtc){
		LtInstance.getInstance().Tls(content,sl,tl, new AsrBlock() {
			
			@Override
			public void checkedSuccess(final JSONObject response) {
				MySingleton.getInstance().cndload();
				Log.i("response", response.toString());
				try {
					// An "ed" of "-1" shows the server's "e" message and returns before anything
					// is displayed or saved.
					if(response.getString("ed").equals("-1")){
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									MySingleton.getInstance().showInfo(Picture.this, response.getString("e").toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						return;
					}
					
				} catch (JSONException e1) {
					// If "ed" is missing the exception is only printed, and the code goes on to
					// read "a" and "f".
					e1.printStackTrace();
				}
				
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							txtyiv.setText(response.getString("a").toString());
							// "f" goes into the content column and "a" into tcontent of the
							// history row.
							insertydTxt(response.getString("f").toString(),response.getString("a").toString(),true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
				if(isRtc){
					new Thread(new Runnable() {
						public void run() {
						}
					}).start();
				}
			}
			
			@Override
			public void checkedException(final String error) {
				// Failure dismisses the indicator and shows the error text on the UI thread.
				runOnUiThread(new Runnable() {
		 			public void run() {
		 				MySingleton.getInstance().cndload();
						MySingleton.getInstance().showInfo(Picture.this, error);
		 				
		 			}
		 		});
			}
		});
	}
}
