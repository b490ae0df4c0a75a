/*
 * Runs a chat screen that keeps a transcript of sent text and translated replies. On start it
 * reads the stored identity and, if either value is "0", opens a dialog whose answer leads to
 * account creation and login. It then registers topHandler with MySingleton so that messages
 * posted with what 3 get translated. It also translates the queued rows that DBHelper holds. The
 * fields myself and myselfname are kept in step with the FileHelper keys of the same names, and
 * every path that fails writes "0" back to both.
 */
package com.belrevo.tt2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its dialog callbacks arrive through positiveListener, which starts the reg and then login chain.
 */
public class FCBack extends Activity implements TimePickerDialog.TimePickerDialogInterface{
	private EditText txtyiv,et;
	private Button tetlbtn;
	private Handler mHandler;
	private TimePickerDialog mTimePickerDialog;
	
	private FileHelper fh;
	private String myself,myselfname;
	private Handler topHandler;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcack);
        fh = new FileHelper(this);
        
        myself=fh.read("myself");
        myselfname=fh.read("myselfname");
        
        // No stored identity yet: ask for one after a short delay
        if(myself.equals("0") || myselfname.equals("0")){
			mHandler = new Handler();
			// Waits one second before building the dialog, and the dialog is then created on the
			// UI thread.
			mHandler.postDelayed(new Runnable() {
					public void run() {
							runOnUiThread(new Runnable() {
									@Override
									public void run() { 
										mTimePickerDialog = new TimePickerDialog(FCBack.this);
										mTimePickerDialog.showReDialog(1);
									}
							});
					}
			},1000);
		}
        
        // Whatever posts to this handler must put an EMMessage in obj for what 3, because revMsg
        // casts it without a check.
        topHandler = new Handler() {
            public void handleMessage(Message msg) {
		            switch (msg.what) {
		                case 2:
		                	
		                	break;
		                case 3:
		                	revMsg((EMMessage) msg.obj);
		                	break;
		                default:
		                    super.handleMessage(msg);
		                    break;
		            }
		        }
        	};
		MySingleton.getInstance().topHandler=topHandler;
        
        initView();
        // Called after initView, so the callbacks from translate find txtyiv already bound.
        getMsg();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        String string="";
        // When "fhlgstr" reads "0", the resource string is shown as it stands. Otherwise a " ▼"
        // marker is added, and the 18-size span on the last character then falls on that marker.
        if(fh.read("fhlgstr").equals("0")){
        	string=getString(R.string.yuyj);
        }else{
        	string=fh.read("fhlgstr")+" ▼";
        }
        SpannableString mspl=new SpannableString(string);
        mspl.setSpan(new AbsoluteSizeSpan(18),string.length()-1,string.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tetlbtn.setText(mspl);
    }
	
	public void back(View v){
		finish();
		}
	
	/**
	 * Translates every queued row whose column 5 equals "2", using column 4 as the source language
	 * and "ftshlg" as the target. It then clears the whole table with del_fk, so each row is
	 * handled once.
	 */
	private void getMsg(){
		new Thread(new Runnable() {
            @Override
            public void run() {
            	Cursor cursor=DBHelper.getInstance(getApplicationContext()).query_fk();
				while(cursor.getCount()>0&&cursor.moveToNext()) {
					if(cursor.getString(5).toString().equals("2")){
						// Takes the part after the first colon and drops its outer characters. For
						// example, a:"hi" gives "hi", which becomes hi.
						String text=cursor.getString(3).toString().split(":",2)[1];
        				text=text.substring(1,text.length()-1);
        				translate(text,cursor.getString(4).toString(),fh.read("ftshlg"),false);
					}
				}
				cursor.close();
				DBHelper.getInstance(getApplicationContext()).del_fk();
            }
        }).start();
	}
	
	private void initView(){
		tetlbtn=findViewById(R.id.tetr);
		txtyiv=findViewById(R.id.txtyuv);
		et=findViewById(R.id.et);
	}
	
	public void gotetr(View v){
        Intent tl=new Intent(this, LgView.class);
		tl.putExtra("type", "h");
		tl.putExtra("subtype", "6");
		startActivity(tl);
	}
	
	public void ook(View v){
		// An empty field only shows a notice, and nothing is sent.
		if(et.getText().toString().length()<=0){
			MySingleton.getInstance().showInfo(FCBack.this,"没有输入内容");
		}else{
			// The local echo is appended before sending, so it appears whether or not the send
			// succeeds.
			txtyiv.setText(txtyiv.getText().toString()+"\n"+"自己:"+"\n"+et.getText().toString());
			sendMsg(et.getText().toString());
		}
	}
	
	private void sendMsg(String str){
		// The language, identity and type "2" attributes ride on the message. A receiver such as
		// revMsg reads "lg" back from them as the source language.
		EMMessage message = EMMessage.createTxtSendMessage(str, "88888888");
		message.setAttribute("lg", fh.read("ftshlg"));

		message.setAttribute("myself", myself);
		message.setAttribute("myselfname", myselfname);
		
		message.setAttribute("type", "2");
		EMClient.getInstance().chatManager().sendMessage(message);
	}
	
	private void translate(String txt,String f,String t,final boolean tp){		
			// The callbacks may run off the UI thread, so every view or notice update goes through
			// runOnUiThread.
			LtInstance.getInstance().Tls(txt,f,t, new AsrBlock() {
			@Override
			public void checkedSuccess(final JSONObject response) {
				Log.i("response",response.toString());
						try {
							// A response with "ed" equal to "-1" shows field "e" and stops there.
							// If "ed" is missing, the exception is caught and the code falls
							// through to append field "a".
							if( response.getString("ed").equals("-1")){
								runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												MySingleton.getInstance().showInfo(FCBack.this,response.getString("e").toString());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
								});
								return;
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									txtyiv.setText(txtyiv.getText().toString()+"\n"+"TT2:"+"\n"+response.getString("a").toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					});
			}
			@Override
			public void checkedException(final String error) {
				runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MySingleton.getInstance().showInfo(FCBack.this,error);
						}
				});
			}
			});
	}



	private void revMsg(final EMMessage message){
		new Thread(new Runnable() {
            @Override
            public void run() {
        				// Parses the message the same way getMsg parses a row. This runs on its
        				// own thread, so handleMessage never blocks on translate.
        				String text=message.getBody().toString().split(":",2)[1];
        				text=text.substring(1,text.length()-1);
        				translate(text,message.getStringAttribute("lg", ""),fh.read("ftshlg"),false);
            }
        }).start();
	}
	
	private void reg(){
		new Thread(new Runnable() {
            @Override
            public void run() {
                	try {
                		// A successful createAccount leads straight to login.
                		EMClient.getInstance().createAccount(myself, MySingleton.getInstance().getPwd(fh));
						login();
					} catch (HyphenateException e) {
						e.printStackTrace();
						// Code 203 still goes on to login. Any other error resets both stored
						// values to "0", so the next onCreate prompts again.
						if(e.getErrorCode()==203){
							login();
						}else{
							fh.save("myselfname","0");
							fh.save("myself","0");
							runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MySingleton.getInstance().showInfo(FCBack.this,e.getDescription());
									}
							});
						}
					}
            }
        }).start();
	}
	
	private void login(){
		EMClient.getInstance().login(myself, MySingleton.getInstance().getPwd(fh),new EMCallBack() {
            @Override
            public void onSuccess() {
            	EMClient.getInstance().groupManager().loadAllGroups();
		        EMClient.getInstance().chatManager().loadAllConversations();
		        // The identity is saved only after the server accepts the login.
		        fh.save("myselfname",myselfname);
		        fh.save("myself",myself);

		        runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
							MySingleton.getInstance().showInfo(FCBack.this,"登录成功");
                        }
        		});
            }
            @Override
            public void onProgress(int progress, String status) {}
     
            @Override
            public void onError(int code, final String message) {
            	// Resets both the fields and storage, keeping them in the same state that triggers
            	// the prompt.
            	myselfname="0";
            	myself="0";
            	fh.save("myselfname",myselfname);
            	fh.save("myself",myself);
            	runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				MySingleton.getInstance().showInfo(FCBack.this,message);
        			}
        		});
            }

        });
	}

@Override
	public void positiveListener(int type,String va) {
		if(type==1){
			// The value va must contain "#". For example, "abc#123" gives myselfname abc and
			// myself 123. Without a "#", index 1 throws.
			myselfname=va.split("#")[0];
			myself=va.split("#")[1];
			fh.save("myselfname",myselfname);
			fh.save("myself",myself);
			reg();
		}
	}
	@Override
	public void negativeListener(int type) {}
}
