/*
 * An Android meeting screen for push-to-talk between the members of one chat group. Holding the
 * talk button records speech through LtInstance; on release the recognized text is added to the
 * list, stored, and sent as a group text message. Incoming group messages reach topHandler with
 * what 3; revMsg then translates them, shows them and speaks them aloud. Identity and room state
 * live in FileHelper keys such as "myself", "groupname", "groupid" and "isOwner", where the string
 * "0" means unset. Registration and room creation arrive through the TimePickerDialog callbacks,
 * and network calls run on worker threads that post UI work back through runOnUiThread.
 */
package com.belrevo.tt2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialogs report back through positiveListener and negativeListener: type 1 carries
 * registration input and type 4 carries room creation input.
 */
public class Meeting extends Activity implements TimePickerDialog.TimePickerDialogInterface {
	/**
	 * showselfname is the speaker label for the next list row, hgtype picks the row style in
	 * insertydTxt, and whoSpk picks the playback route in startPlay ("e" uses Bluetooth SCO, "s"
	 * uses the speakerphone).
	 */
	private String showselfname,hgtype,whoSpk;
	private String myself,myselfname;
	private ListView spkList;
	private Button spkbtn,tetlbtn;
	private TextView whotxt,mkftxt;

	private FileHelper fh;
	/**
	 * Backs spkList; rows are appended only by insertydTxt, which runs on the UI thread.
	 */
	private List<SpkMode> mDataArrays = new ArrayList<SpkMode>();
	private CellAdapterR mAdapter;

	/**
	 * Static, and also handed to LtInstance in onCreate, so recording and playback there use the
	 * same instance that setSco reconfigures.
	 */
	private static AudioManager audioManager = null;

	private Handler bleHandler,voaHandler,topHandler;


	private Handler mHandler;
	private TimePickerDialog mTimePickerDialog;

	/**
	 * isOwner is "1" when this user created the room and "2" when they joined it; groupname "0"
	 * means there is no room yet.
	 */
	private String isOwner,groupname,groupdes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.meeting);

		fh = new FileHelper(this);


		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		LtInstance.getInstance().setAudioManager(audioManager);

		mHandler = new Handler();

		// These values are later compared with equals, so read must return a non-null string; "0"
		// is the unset marker.
		myself = fh.read("myself");
		myselfname = fh.read("myselfname");
		isOwner = fh.read("isOwner");
		groupname = fh.read("groupname");

		// not registered yet: ask for name and account after a short delay
		if(myself.equals("0") || myselfname.equals("0")) {
			// Waits 1000 ms before showing the registration dialog (type 1); its answer comes back
			// through positiveListener, or negativeListener on cancel.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mTimePickerDialog = new TimePickerDialog(Meeting.this);
							mTimePickerDialog.showReDialog(1);
						}
					});
				}
			}, 1000);
		}

			// Published through MySingleton; messages with what 1 and 2 are accepted and ignored.
			bleHandler = new Handler() {
			public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
				case 2:
					break;
				default:
					super.handleMessage(msg);
			}
		}
	};
			// Given to LtInstance; what 1 carries a volume string that is only logged.
			voaHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Log.i("音量:", (String)msg.obj);
					break;
				case 2:
					break;
				default:
					super.handleMessage(msg);
			}
		}
	};

	// Runs on the main thread, so revMsg can touch views directly; what 3 must carry an EMMessage
	// in obj.
	topHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 3:
					revMsg((EMMessage)msg.obj);

					break;
				case 2:
					return;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};


		// Other components reach this activity only through these singleton references, which is
		// why they are set before the first message can arrive.
		MySingleton.getInstance().topHandler = topHandler;
		LtInstance.getInstance().setVoahd(voaHandler);


		MySingleton.getInstance().bleHandler = bleHandler;

		// initView must come first, because getMsg's translations end in insertydTxt, which uses
		// mAdapter.
		initView();
		getMsg();


}




@Override
protected void onResume() {
	super.onResume();


	String string;
	// The language button shows the stored label plus "▼", or a string resource when none is
	// stored; the span enlarges only the last character.
	if(fh.read("mhlgstr").equals("0")) {
		string = getString(R.string.yuyj);
	}else {
		string = fh.read("mhlgstr") + " ▼";
	}
	SpannableString mspl=new SpannableString(string);
	mspl.setSpan(new AbsoluteSizeSpan(18), string.length()-1,string.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	tetlbtn.setText(mspl);




}
	@Override
	protected void onPause() {
		System.out.println("FirstActivity ---> onPause");
		super.onPause();
	}

private void initView() {
	whotxt=findViewById(R.id.whotxt);
	mkftxt=findViewById(R.id.mkftxt);

	tetlbtn=findViewById(R.id.tetr);
	spkList = findViewById(R.id.spklist);

	mAdapter = new CellAdapterR(this, mDataArrays);
	spkList.setAdapter(mAdapter);

	spkbtn = findViewById(R.id.spk);
	// Returning false leaves the event for the button's default handling.
	spkbtn.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// released: stop recording
			if (event.getAction() == MotionEvent.ACTION_UP) {
				spkbtn.setBackgroundResource(R.drawable.spke);
				if (!groupname.equals("0")) {
					stopSpk();
				}


			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(new long[]{0, 100}, -1);
				spkbtn.setBackgroundResource(R.drawable.spkl);

				// Without a room, confirming opens the room creation dialog (type 4), handled in
				// positiveListener.
				if (groupname.equals("0")) {
					AlertDialog alertDialog = new AlertDialog.Builder(Meeting.this).
						setPositiveButton("Confirm", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								mTimePickerDialog = new TimePickerDialog(Meeting.this);
								mTimePickerDialog.showMeetDialog(4);

							}
					}).create();
					alertDialog.setMessage("目前没有会议室，请先创建会议室");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
				} else {
					// Own speech is played back through the speaker ("s") and shown in row style
					// "z" ("h"); mode 2 of setSco turns SCO off so the phone mic is used.
					mkftxt.setText("请使用手机话筒讲话");
					whoSpk = "s";
					hgtype="h";
					startSpk(2);
				}




			}
			return false;
		}
	});


}

	/**
	 * Opens the language picker; onResume rebuilds the button label after returning.
	 */
	public void gotetr(View view) {
		Intent intent=new Intent(Meeting.this,LgView.class);
		intent.putExtra("type", "h");
		intent.putExtra("subtype", "3");
		Meeting.this.startActivity(intent);
	}

	/**
	 * The menu depends on the role: index 0 invites members, index 1 dissolves the room (owner) or
	 * leaves it (participant), and index 2 only closes the menu.
	 */
	public void goSet(View view) {
		if (groupname.equals("0")) {
		AlertDialog alertDialog = new AlertDialog.Builder(Meeting.this).
				setPositiveButton("Confirm", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				mTimePickerDialog = new TimePickerDialog(Meeting.this);
				mTimePickerDialog.showMeetDialog(4);

			}
		}).create();
		alertDialog.setMessage("目前没有会议室，请先创建会议室");
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		} else {
			String items[] = null;
			if (isOwner.equals("1")) {
				items = new String[]{"邀请参会人员", "解散会议", "取消"};
			} else if(isOwner.equals("2")) {
				items = new String[]{"邀请参会人员", "退出会议", "取消"};
			}



		AlertDialog.Builder builder = new AlertDialog.Builder(Meeting.this);
		builder.setTitle("").
				setItems(items, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(which==0){
							Intent meetpoView=new Intent(Meeting.this,MeetPo.class);
							meetpoView.putExtra("groupid",fh.read("groupid"));

							startActivity(meetpoView);
						}else if(which==1){
							// destroyGroup makes a blocking SDK call, so it runs off the UI
							// thread.
							new Thread(new Runnable() {
								public void run() {
									destroyGroup();
								}
							}).start();
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
		}
	}


/**
 * Owners ("1") destroy the room and participants ("2") leave it. On success groupname and groupid
 * go back to "0" in memory and in storage, but isOwner keeps its value until the next create or
 * join. On failure the SDK error description is shown.
 */
private void destroyGroup() {
	if(isOwner.equals("1")) {
		try {
			EMClient.getInstance().groupManager().destroyGroup(fh.read("groupid"));
			groupname = "0";


			fh.save("groupname", "0");
			fh.save("groupid", "0");


			runOnUiThread(new Runnable() {
				public void run() {
					MySingleton.getInstance().showInfo(Meeting.this, "解散会议成功");
				}
			});
		} catch (HyphenateException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					MySingleton.getInstance().showInfo(Meeting.this, e.getDescription());
				}
			});
		}
	}else if(isOwner.equals("2")) {
		try {
			EMClient.getInstance().groupManager().leaveGroup(fh.read("groupid"));
			groupname = "0";


			fh.save("groupname", "0");
			fh.save("groupid", "0");


			runOnUiThread(new Runnable() {
				public void run() {
					MySingleton.getInstance().showInfo(Meeting.this, "退出会议成功");
				}
			});
		} catch (HyphenateException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					MySingleton.getInstance().showInfo(Meeting.this, e.getDescription());
				}
			});
		}
	}
}

/**
 * Runs on a worker thread started by positiveListener type 4 and blocks on createGroup. The room
 * allows up to 500 members, is private with member invites allowed, and adds invitees without
 * confirmation. Its first member list holds only myself.
 */
private void createMeet() {
	EMGroupOptions option = new EMGroupOptions();
	option.maxUsers = 500;
	option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
	option.inviteNeedConfirm = false;
	String[] garr={myself};
	try {
		EMGroup gp=EMClient.getInstance().groupManager().createGroup(groupname , groupdes, garr, "", option);
		// isOwner and the new group id are saved only after createGroup returns, so a failed
		// creation leaves the stored room untouched.
		isOwner="1";

		fh.save("groupname",groupname);
		fh.save("groupid",gp.getGroupId());
		fh.save("isOwner","1");

		runOnUiThread(new Runnable() {
			public void run() {
				MySingleton.getInstance().showInfo(Meeting.this, "创建会议室成功");



				AlertDialog alertDialog = new AlertDialog.Builder(Meeting.this)
						.setPositiveButton("Confirm",null)
						.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}}).create();

				alertDialog.setTitle("创建会议室成功,是否现在添加参会人员");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				// A listener attached through getButton after show() replaces the default one, so
				// the dialog stays open after MeetPo is launched; only Cancel dismisses it.
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mImtIntent = new Intent(Meeting.this, MeetPo.class);
							mImtIntent.putExtra("groupid",fh.read("groupid"));
							startActivity(mImtIntent);
					}
				});

			}
		});
	} catch (final HyphenateException e) {
		e.printStackTrace();
		// On failure groupname goes back to "0", so the talk and settings buttons again offer room
		// creation.
		groupname="0";
		groupdes=null;
		runOnUiThread(new Runnable() {
			public void run() {
				MySingleton.getInstance().showInfo(Meeting.this, e.getDescription());
			}
		});
	}
}



	/**
	 * Creates the account from myself and the password from MySingleton.getPwd(fh), then logs in.
	 * Error code 203 is treated as an existing account and also goes on to login; any other error
	 * is shown.
	 */
	private void reg() {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().createAccount(myself,MySingleton.getInstance().getPwd(fh));
					login();
				} catch (final HyphenateException e) {
					e.printStackTrace();

					// account already exists: just log in
					if(e.getErrorCode()==203) {
						login();
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								MySingleton.getInstance().showInfo(Meeting.this, e.getDescription());
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Identity is saved only in onSuccess, after groups and conversations are loaded, so a failed
	 * login leaves "0" stored and onCreate asks again on the next start.
	 */
	private void login() {
		EMClient.getInstance().login(myself, MySingleton.getInstance().getPwd(fh), new EMCallBack() {

			public void onSuccess() {
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();

				fh.save("myselfname", myselfname);
				fh.save("myself", myself);


				runOnUiThread(new Runnable() {
					public void run() {
						MySingleton.getInstance().showInfo(Meeting.this, "登录成功");
					}
				});
			}

			public void onProgress(int progress, String status) {

			}
			@Override
			public void onError(int code, final String message) {
				// Clearing the fields ensures a failed login keeps no half-set identity in memory.
				myselfname = null;
				myself = null;
				runOnUiThread(new Runnable() {
					public void run() {
						MySingleton.getInstance().showInfo(Meeting.this, message);
					}
				});
			}
		});
	}

	/**
	 * va must hold two '#'-separated parts or the [1] index throws. Example: type 4 with "Room
	 * A#Weekly sync" gives groupname "Room A" and groupdes "Weekly sync"; type 1 splits into name,
	 * then account.
	 */
	@Override
	public void positiveListener(int type,String va) {
		if(type == 1) {
			myselfname=va.split("#")[0];
			myself=va.split("#")[1];
			reg();
		}else if(type == 4) {
			groupname=va.split("#")[0];
			groupdes=va.split("#")[1];

			new Thread(new Runnable() {
				public void run() {
					createMeet();
				}
			}).start();
		}
	}

	@Override
	public void negativeListener(int type) {
		// Cancelling registration closes the screen, since talking needs an account.
		if(type == 1) {
			Meeting.this.finish();
		}
	}


	/**
	 * Sets the audio route first, then records with the stored language "mhlg" and region "area".
	 */
	private void startSpk(int t) {
		setSco(t);

			LtInstance.getInstance().startRecord(fh.read("mhlg"),fh.read("area"));

	}

	/**
	 * In the stopRecord response, "ed" equal to "-1" means failure and "e" holds the message;
	 * otherwise "a" is the recognized text. That text is shown as this user's row with an empty
	 * translation and then sent to the group.
	 */
	private void stopSpk() {
		LtInstance.getInstance().stopRecord(new AsrBlock() {
			@Override
			public void checkedSuccess(final JSONObject response) {
				try {
					if(response.getString("ed").equals("-1")) {
						runOnUiThread(new Runnable() {
							public void run() {
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											MySingleton.getInstance().showInfo(Meeting.this, response.getString("e").toString());
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
						});
					}else {
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										showselfname = myselfname;
										insertydTxt(response.getString("a").toString(),"",false);
										sendMsg(response.getString("a").toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					}
				} catch (JSONException e1) {

					e1.printStackTrace();
				}
			}

			@Override
			public void checkedException(final String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						MySingleton.getInstance().showInfo(Meeting.this, error);
					}
				});
			}
		});
	}

	/**
	 * Mode 1 and mode 3 start Bluetooth SCO, mode 2 stops it, and mode 4 stops it and turns on the
	 * speakerphone. Whenever SCO is not available off-call, only a toast is shown and no mode is
	 * applied, including 2 and 4.
	 */
	private void setSco(int i) {
		if(audioManager != null){
			if (!audioManager.isBluetoothScoAvailableOffCall()) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Meeting.this, getString(R.string.lybzz), Toast.LENGTH_SHORT).show();
					}
				});
			}else {
				switch (i) {
					case 1:
						audioManager.setMode(AudioManager.MODE_NORMAL);
						audioManager.startBluetoothSco();
						// Each SCO state broadcast that is not CONNECTED waits 1 s on the
						// receiving thread and retries startBluetoothSco. The receiver unregisters
						// itself only once CONNECTED arrives.
						registerReceiver(new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
								if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
									audioManager.setBluetoothScoOn(true);  //打开SCO
									unregisterReceiver(this);
								} else {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									audioManager.startBluetoothSco();
								}
							}

						}, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));

						break;
					case 2:
						audioManager.setMode(AudioManager.MODE_NORMAL);
						audioManager.stopBluetoothSco();
						audioManager.setBluetoothScoOn(false);
						break;
					case 3:

						audioManager.setMode(AudioManager.MODE_NORMAL);
						audioManager.startBluetoothSco();
						// Mode 3 also raises the voice-call stream, which SCO playback in
						// startPlay uses.
						audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 100, 0);
						registerReceiver(new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
								if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
									audioManager.setBluetoothScoOn(true);  //打开SCO
									unregisterReceiver(this);
								} else {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									audioManager.startBluetoothSco();
								}
							}

						}, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));

						break;
					case 4:
						audioManager.setMode(AudioManager.MODE_NORMAL);
						audioManager.stopBluetoothSco();
						audioManager.setBluetoothScoOn(false);
						audioManager.setSpeakerphoneOn(true);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);

						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Receivers depend on these attributes: revMsg reads "myselfname", "groupname" and "lg", the
	 * sender's target language "mtshlg", which becomes the source language of the translation.
	 */
	private void sendMsg(String txt) {
		EMMessage message = EMMessage.createTxtSendMessage(txt, fh.read("groupid"));
		message.setChatType(EMMessage.ChatType.GroupChat);

		message.setAttribute("lg",fh.read("mtshlg"));
		message.setAttribute("myself",myself);
		message.setAttribute("myselfname",myselfname);
		message.setAttribute("groupname",groupname);
		message.setAttribute("groupid",fh.read("groupid"));
		message.setAttribute("type","2");

			EMClient.getInstance().chatManager().sendMessage(message);

	}

	private void revMsg(final  EMMessage msg) {
			hgtype = "h";
			whoSpk = "s";

		// Runs on the main thread via topHandler. The sender's name labels the row, and the
		// playback route is forced to speakerphone ("s").
		showselfname=msg.getStringAttribute("myselfname", "");
		if (msg.getChatType() == EMMessage.ChatType.GroupChat) {
			joinGroup(msg.getTo());
		}
		groupname=msg.getStringAttribute("groupname", "");

		whotxt.setText("正在进行会议"+groupname);

		new Thread(new Runnable() {

			public void run() {
				// message body text sits between the quotes after the first ':'
				String text=msg.getBody().toString().split(":",2)[1];
				// Example: a body string txt:"hi" splits into "\"hi\"", and dropping the first and
				// last characters leaves hi.
				text=text.substring(1,text.length()-1);
				// Translates from the sender's language into this user's "mtshlg"; true makes
				// translate speak the result.
				translate(text,msg.getStringAttribute("lg", ""),fh.read("mtshlg"),true);
			}
		}).start();

	}

	//------------------------------------------------------------------------------------------------------和后台交互/存储
	private void insertydTxt(String ytxt,String dtxt,boolean tp) {
		// Must run on the UI thread because it changes the adapter's data. The database row is
		// written with type "3" under the group name, and the list row gets style "z" when hgtype
		// is "h", otherwise "g".
		ContentValues values = new ContentValues();
		values.put("content", ytxt);
		values.put("tcontent", dtxt);
		values.put("time", MySingleton.getInstance().getTime());
		values.put("lg", fh.read("mhlg"));
		values.put("youselfname", groupname);
		values.put("type", "3");

		DBHelper.getInstance(getApplicationContext()).insert(values);

		SpkMode md = new SpkMode();
		md.setYtxt(ytxt);
		md.setDtxt(dtxt);
		md.setHear(showselfname);
		if (hgtype.equals("h")) {
			md.setType("z");
		} else {
			md.setType("g");
		}

		mDataArrays.add(md);
		mAdapter.setData(mDataArrays);
		mAdapter.notifyDataSetChanged();


	}


		//------------------------------------------------------------------------------------------------------和后台交互/存储
		private void translate(String ytxt,String lf,String lt,boolean tp) {
			// On success "f" is the source text and "a" the translation; "ed" equal to "-1" shows
			// "e" and stops. Only when tp is true is "a" spoken in the "mhlg" language on a new
			// thread.
			LtInstance.getInstance().Tls(ytxt, lf, lt, new AsrBlock() {
				@Override
				public void checkedSuccess(final JSONObject response) {
					Log.i("response", response.toString());
					try {
						if (response.getString("ed").equals("-1")) {
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										MySingleton.getInstance().showInfo(Meeting.this, response.getString("e").toString());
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
						public void run() {
							try {
								insertydTxt(response.getString("f").toString(),response.getString("a").toString(),true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					if(tp) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									speak(response.getString("a").toString(), fh.read("mhlg"), whoSpk);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}



				}


				@Override
				public void checkedException(final String error) {
					runOnUiThread(new Runnable() {
						public void run() {
							MySingleton.getInstance().showInfo(Meeting.this, error);
						}
					});
				}
			});
		}

	private void speak(String ytxt,String t,final String who) {
		// On success "a" is Base64 audio that goes to startPlay; an "ed" of "-1" shows "e"
		// instead.
		LtInstance.getInstance().Tts(ytxt, t, new AsrBlock() {
			@Override
			public void checkedSuccess(final JSONObject response) {
				try {
					if (response.getString("ed").equals("-1")) {
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									MySingleton.getInstance().showInfo(Meeting.this, response.getString("e").toString());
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


					try {
						startPlay(response.getString("a").toString(),who);
					} catch (JSONException e) {
						e.printStackTrace();
					}


			}


			@Override
			public void checkedException(final String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						MySingleton.getInstance().showInfo(Meeting.this, error);
					}
				});
			}
		});
	}

	private void startPlay(String va,String who) {
		// The route comes from the field whoSpk; with any value other than "e" or "s", the current
		// routing is left as is.
		if(whoSpk.equals("e")) {
			setSco(3);
		}else if(whoSpk.equals("s")) {
			setSco(4);

		}
		// Decoded on the calling thread, then played on a new thread so the callback thread is not
		// held during playback.
		final byte[] bd= Base64.decode(va, Base64.NO_WRAP);

			new Thread(new Runnable() {
				public void run() {
					LtInstance.getInstance().startPlay(bd);
				}
			}).start();



	}


	/**
	 * A message from a room other than the one on record makes this user its participant, who
	 * may leave it (isOwner "2").
	 */
	private void joinGroup(String groupid) {
		// When the incoming id matches the stored one, isOwner is kept, so a creator receiving its
		// own room's messages stays "1".
		if (!groupid.equals(fh.read("groupid"))) {
			isOwner = "2";
			fh.save("isOwner", "2");
		}
		// The id is saved in every case, so sendMsg targets the room heard from last.
		fh.save("groupid", groupid);
	}

	private void getMsg() {
			// Replayed messages are shown in row style "z", like live ones.
			hgtype = "h";

		new Thread(new Runnable() {
			public void run() {
				// Cursor columns used: 3 is the message body (parsed like revMsg), 4 the source
				// language, 5 the group name and 6 the group id. Translations run with tp false,
				// so stored messages are shown but never spoken.
				Cursor c=DBHelper.getInstance(getApplicationContext()).query_meet();
						while(c.getCount() > 0 && c.moveToNext()) {
								String text=c.getString(3).toString().split(":",2)[1];
								text=text.substring(1,text.length()-1);
								translate(text,c.getString(4).toString(),fh.read("mtshlg"),false);
								groupname=c.getString(5).toString();
								joinGroup(c.getString(6).toString());
								runOnUiThread(new Runnable() {
									public void run() {
										whotxt.setText("正在进行会议"+groupname);
									}
								});
						}
						c.close();
						// del_meet runs only after the cursor has been fully walked and closed.
						DBHelper.getInstance(getApplicationContext()).del_meet();
			}
		}).start();


	}
}
