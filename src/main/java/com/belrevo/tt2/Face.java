/*
 * Runs a two-sided spoken translation screen: a press from the paired translator device (arriving
 * through bleHandler) or from the on-screen speak button sets who is speaking and which side's
 * language is used, then starts recording through LtInstance. On release, stopSpk passes the
 * recognized text to translate, which saves the result to the database and list and hands it to
 * speak; speak fetches audio for startPlay. The fields speaker, directionType and mode are set
 * when a press begins and read again by these later callbacks, so they must not change between
 * press and release. setSco switches Bluetooth SCO and speaker routing before each beep, recording
 * and playback.
 */
package com.belrevo.tt2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Face extends Activity implements
TimePickerDialog.TimePickerDialogInterface {

	/**
	 * Status indicator: "<->" in white while idle, "--" in yellow while a recording is running.
	 */
	private TextView tetm;
	/**
	 * Shows the language chosen for the "h" side, read from the file hlgstr.
	 */
	private Button leftButton;
	/**
	 * Shows the language chosen for the "g" side, read from the file glgstr.
	 */
	private Button tetrbtn;
	private ListView spkList;
	private Button speakButton;
	private TextView hintText;

	/**
	 * Handed to LtInstance; what 1 logs msg.obj as a volume string, and what 2 is ignored.
	 */
	private Handler voaHandler;
	private Handler bleHandler;

	private CellAdapter mAdapter;
	private FileHelper fileHelper;
	/**
	 * Entries in the order they were added. The click handlers map a list row to index size -
	 * position - 1, so with 3 entries row 0 reads entry 2, the newest.
	 */
	private List<SpkMode> mDataArrays = new ArrayList<SpkMode>();
	private TimePickerDialog mTimePickerDialog;

	SoundPool soundPool;
	private BroadcastReceiver scoReceiver;

	/**
	 * Also shared with LtInstance in onCreate; setSco returns without doing anything while it is
	 * null.
	 */
	private static AudioManager audioManager = null;// 播放语音的管理类

	/**
	 * Either "dj" or "sj"; the unset value "0" is turned into "dj" in onResume.
	 */
	private String mode;
	/**
	 * Index of the entry opened for editing by a long press; positiveListener removes it.
	 */
	private int delidx;
	
	/**
	 * "e" for presses on the translator device, "s" for the on-screen button; read by stopSpk's
	 * retry and passed on as the playback flag.
	 */
	private String speaker;
	/**
	 * "h" or "g": picks the recording language file (directionType + "lg") and the source and
	 * target order in translate, insertydTxt and speak.
	 */
	private String directionType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.face);
		
		fileHelper = new FileHelper(this);
		
		mTimePickerDialog=new TimePickerDialog(this);
		
		audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));// 音频管理对象
		LtInstance.getInstance().setAudioManager(audioManager);

		voaHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Log.i("音量:",(String) msg.obj);
					break;
				default:
					super.handleMessage(msg);
					break;
				case 2:
					
					break;
				}
			}
		};

		bleHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is a button event code: "id" and "yd" start recording for the two sides,
                // and "iu" and "yu" both stop it through up().
                String tp=(String) msg.obj;
                switch (msg.what) {
                case 1:
                    if(tp.equals("id")){
                        idown();
                    }else if(tp.equals("iu")){
                        up();
                    }else if(tp.equals("yd")){
                        onPartnerDown();
                    }else if(tp.equals("yu")){
                    	up();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
                case 2:
                    
                    break;
                }
            }
        };
        LtInstance.getInstance().setVoahd(voaHandler);
		
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Button events reach this screen only while it is resumed; onPause clears the handler
		// again.
		MySingleton.getInstance().bleHandler = bleHandler;
		
        String tstrl;
        // FileHelper returns "0" when no language has been picked, so the button shows the yuyj
        // prompt instead of a language name followed by " ▼".
        if(fileHelper.read("hlgstr").equals("0")){
        	tstrl=getString(R.string.yuyj);
        }else{
        	tstrl=fileHelper.read("hlgstr")+" ▼";
        }
        
        SpannableString mspl= new SpannableString(tstrl);
        mspl.setSpan(new AbsoluteSizeSpan(18), tstrl.length()-1, tstrl.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        leftButton.setText(tstrl + "\n" + "Button below speak");
        
         String tstrr;
        if(fileHelper.read("glgstr").equals("0")){
        	tstrr=getString(R.string.yuyj);
        }else{
        	tstrr=fileHelper.read("glgstr")+" ▼";
        }
        SpannableString mspr= new SpannableString(tstrr);
        mspr.setSpan(new AbsoluteSizeSpan(18), tstrr.length()-1, tstrr.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        tetrbtn.setText(tstrr + "\n" + "Button above speak");
        
		mode=fileHelper.read("mode");
		
		// No saved mode means device mode "dj".
		if(mode.equals("0")){
			mode="dj";
		}
		if(mode.equals("dj")){
			// In "dj" every recording starts from the device buttons, so the on-screen button is
			// shown but disabled.
			speakButton.setEnabled(false);
			speakButton.setVisibility(View.VISIBLE);

			speakButton.setBackgroundResource(R.drawable.spkh);
			hintText.setText("If you speak by yourself, " +
					"please press the lower half circle button of the translator\n" +
					"If the other party speaks, please press the semi-circle button on the interpreter");
			
		}else if(mode.equals("sj")){
			// In "sj" the own side speaks through the on-screen button and the partner through the
			// device.
			speakButton.setEnabled(true);
			speakButton.setVisibility(View.VISIBLE);

			speakButton.setBackgroundResource(R.drawable.spke);
			hintText.setText("If you speak by yourself, Please use APP 'speak' button to speak\n" +
					"If the other party speaks, Please use a translator to speak");
		}
		
	}

	@Override
	protected void onPause() {
		System.out.println("FirstActivity ---> onPause");
		super.onPause();
		MySingleton.getInstance().bleHandler = null;
	}

	@Override
	protected void onDestroy() {
		stopScoWait();
		super.onDestroy();
	}
	
	public void back(View v){
		finish();
	}

	private void initView() {
		
		leftButton = findViewById(R.id.tetl);
		tetrbtn = findViewById(R.id.tetr);
		tetm = findViewById(R.id.tetm);
		tetm.setText("<->");
		hintText = findViewById(R.id.ststxt);

		spkList=findViewById(R.id.spklist);
		
		// Tapping a row replays its stored translation in its target language, with its stored
		// hear flag, on a background thread.
		spkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	          
	        @Override  
	        public void onItemClick(AdapterView<?> parent, final View view,  
	                int position, long id) {
	            TextView text=view.findViewById(R.id.txtdCon);  
	            new Thread(new Runnable() {	
					@Override
					public void run() {
						 speak(mDataArrays.get(mDataArrays.size()-position-1).getDtxt(),mDataArrays.get(mDataArrays.size()-position-1).getTlang(),mDataArrays.get(mDataArrays.size()-position-1).getHear());
					}
				}).start();
	        }
	    }); 
		spkList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only row 0, the newest entry, can be edited; the dialog opens with type 3 and
				// the original text, and its result comes back in positiveListener.
				if(position==0){
					delidx=mDataArrays.size()-position-1;
					mTimePickerDialog.showPassd(3, mDataArrays.get(mDataArrays.size()-position-1).getYtxt());
		    	}
				return true;
			}
		});
		mAdapter=new CellAdapter(this, mDataArrays);
	    spkList.setAdapter(mAdapter);  
	      
		speakButton = findViewById(R.id.spk);
		speakButton.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false lets the button's own touch handling run as well.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					tetm.setText("<->");
					tetm.setTextColor(Color.rgb(255, 255, 255));
					speakButton.setBackgroundResource(R.drawable.spke);
					stopSpk();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN){
					 // Pattern {0, 100}: no delay, then a 100 ms vibration, played once because
					 // the repeat index is -1.
					 Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		                long [] pattern = {0, 100};
		                vibrator.vibrate(pattern, -1);
					
					tetm.setText("--");
					tetm.setTextColor(Color.rgb(255, 255, 0));
					speakButton.setBackgroundResource(R.drawable.spkl);
					speaker="s";
					directionType="h";
					// The on-screen button always records the "h" language with speaker "s" and
					// routing 2.
					startSpk(2);
				}
				return false;
			}
		});
	}
	
	private void idown(){
		// In "dj" this device button records the "h" language, in "sj" the "g" language; both use
		// speaker "e" and routing 1.
		if(mode.equals("dj")){
			tetm.setText("--");
			tetm.setTextColor(Color.rgb(255, 255, 0));
			speaker="e";
			directionType="h";
			startSpk(1);
			
		}else if(mode.equals("sj")){
			tetm.setText("--");
			tetm.setTextColor(Color.rgb(255, 255, 0));
			speaker="e";
			directionType="g";
			startSpk(1);
		}
		// The beep is routed with setSco(3) after recording has been started.
		playSound(R.raw.di, 3);
	}
	private void onPartnerDown(){
		// Both modes take the same branch: partner speech is recorded in the "g" language.
		if(mode.equals("dj")){
			tetm.setText("--");
			tetm.setTextColor(Color.rgb(255, 255, 0));
			speaker="e";
			directionType="g";
			startSpk(1);
			
		}else if(mode.equals("sj")){
			tetm.setText("--");
			tetm.setTextColor(Color.rgb(255, 255, 0));
			speaker="e";
			directionType="g";
			startSpk(1);
		}
		playSound(R.raw.di, 3);
	}
	/**
	 * Shared release path for both device buttons: resets the indicator, ends the recording and
	 * plays a double beep.
	 */
	private void up(){
		tetm.setText("<->");
		tetm.setTextColor(Color.rgb(255, 255, 255));
		stopSpk();
		playSound(R.raw.didi, 3);
	}
	private void playSound(int rid,int tp){
		setSco(tp);
		// Created lazily on first use and reused; it plays on the voice-call stream so that SCO
		// routing applies.
		if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_VOICE_CALL, 5);
        }
        // Each call loads the sound again; the 200 ms sleep gives the load time to finish before
        // play, and it blocks the calling thread.
        int soundId = soundPool.load(this, rid, 0);
        try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        soundPool.play(soundId, 2, 2, 0, 0, 1);
        
	}

	private void startSpk(int type){
		// Nothing is routed or recorded when isSpk fails.
		if(isSpk()){
			setSco(type);
			// For example directionType "h" reads the file "hlg"; the "area" file is passed
			// alongside.
			LtInstance.getInstance().startRecord(fileHelper.read(directionType+"lg"), fileHelper.read("area"));
		}
	}
	private boolean isSpk(){
		// Either side's language still unset ("0") stops recording, as does a device with the
		// saved uuid that is not connected; the message is posted to the UI thread.
		if(fileHelper.read("hlgstr").equals("0") || fileHelper.read("glgstr").equals("0")){
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					MySingleton.getInstance().showInfo(Face.this, getString(R.string.qyuy));
				}
			});
			return false;
		}else if(!BleServiceC.getInstance().isconnect(fileHelper.read("uuid"))){
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					 MySingleton.getInstance().showInfo(Face.this, getString(R.string.ttwej));
				}
			});
			return false;
		}else{
			return true;
		}
	}
	private void stopSpk(){
		LtInstance.getInstance().stopRecord(new AsrBlock() {
			@Override
			public void checkedSuccess(final JSONObject response) {
				try {
					// "ed" equal to "-1" means nothing usable was recognized; otherwise "a"
					// carries the recognized text.
					if(response.getString("ed").equals("-1")){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								runOnUiThread(new Runnable() {				
									@Override
									public void run() {
										MySingleton.getInstance().showInfo(Face.this, "did not hear clearly");
									}
								});
								// Routing is switched off and back on with a 500 ms pause, in the
								// order matching the speaker; the sleep runs on the UI thread.
								if(speaker.equals("e")){
									setSco(2);
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									setSco(1);
								}else if(speaker.equals("s")){
									setSco(1);
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									setSco(2);
								}
							}
						});
					}else{
						translate(response.getString("a"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void checkedException(String error) {
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						 MySingleton.getInstance().showInfo(Face.this, "Network Error");
					}
				});
			}
		});
	}
	private void translate(String txt){
		// For "h" the text goes from tshlg to tsglg, for "g" from tsglg to tshlg.
		LtInstance.getInstance().Tls(txt,directionType.equals("h")?fileHelper.read("tshlg"):fileHelper.read("tsglg"), directionType.equals("h")?fileHelper.read("tsglg"):fileHelper.read("tshlg"), new AsrBlock() {
			@Override
			public void checkedSuccess(final JSONObject response) {
				Log.i("response", response.toString());
				try {
					// An "ed" of "-1" ends here; if reading "ed" throws, the code goes on to save
					// and speak anyway.
					if(response.getString("ed").equals("-1")){
						Face.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MySingleton.getInstance().showInfo(Face.this, "Unable to translate");
							}
						});
						return;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				Face.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						try {
							// Only translations shorter than 200 characters are saved and listed;
							// longer ones are still spoken below.
							if(response.getString("a").toString().length()<200){
								// 保存数据
								insertydTxt(response.getString("f").toString(),
										response.getString("a").toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}});
				
				new Thread(new Runnable() {	
					@Override
					public void run() {
						try {
							// 朗读译文
							 speak(response.getString("a").toString(), directionType.equals("h")?fileHelper.read("glg"):fileHelper.read("hlg"), speaker);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			
			@Override
			public void checkedException(String error) {
				Face.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MySingleton.getInstance().showInfo(Face.this, "Network Error");
					}
				});
			}
		});
	}
	// 播放语音
	private void speak(String txt,String t,final String wb) {

		// On success "a" holds Base64 audio, handed to startPlay together with the hear flag wb.
		LtInstance.getInstance().Tts(txt, t, new AsrBlock() {
			@Override
			public void checkedSuccess(final JSONObject response) {
				try {
					if(response.getString("ed").equals("-1")){
						Face.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								MySingleton.getInstance().showInfo(Face.this, "Reading error");
							}
						});
						return;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					startPlay(response.getString("a").toString(),wb);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void checkedException(String error) {

				Face.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						MySingleton.getInstance().showInfo(Face.this, "Network Error");
					}
				});
			}
		});

	}
	private void startPlay(String val,String hera){
		// In "dj" or with no saved mode, playback always uses routing 3. In "sj" "s" uses routing
		// 3 and "e" uses routing 4 (speakerphone); any other flag leaves routing as it is.
		if(fileHelper.read("mode").equals("dj") || fileHelper.read("mode").equals("0")){
			setSco(3);
		}else{
			if(hera.equals("s")){
				setSco(3);
			}else if(hera.equals("e")){
				setSco(4);
			}
		}
		// Decoded on the calling thread; the 2 s wait then runs on a worker thread before the
		// bytes go to the player.
		final byte[] bd = Base64.decode(val, Base64.NO_WRAP);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				LtInstance.getInstance().startPlay(bd);
			}
		}).start();
	}
	//保存数据，更新列表
	private void insertydTxt(String ytxt,String dtxt){
    	// Database row: content is the recognized text, tcontent the translation, lg the target
    	// language file's value, type "1".
    	ContentValues values= new ContentValues();
    	values.put("content", ytxt);
    	values.put("tcontent", dtxt);
		values.put("time", MySingleton.getInstance().getTime());
		values.put("lg", fileHelper.read(directionType.equals("h")?"glg":"hlg"));
		values.put("youselfname", "");
		values.put("type", "1");
		DBHelper.getInstance(getApplicationContext()).insert(values);
		
		SpkMode md=new SpkMode();
		md.setYtxt(ytxt);
		md.setDtxt(dtxt);
		// flang is the speaking side's language and tlang the other side's; row taps replay in
		// tlang.
		md.setFlang(fileHelper.read((directionType.equals("h")?"hlg":"glg")));
		md.setTlang(fileHelper.read((directionType.equals("h")?"glg":"hlg")));
		// This hear flag is later passed to startPlay, as the speaker flag is for live playback. It
		// is always "e" in "dj" mode; in "sj" mode it is "e" for partner speech and "s" for own speech.
		md.setHear(mode.equals("dj")?"e":(directionType.equals("g")?"e":"s"));
		// The list type is "z" for "h" recordings and "g" for "g" recordings.
		if(directionType.equals("h")){
			md.setType("z");
		}else{
			md.setType("g");
		}
		mDataArrays.add(md);
		// Changing the list must happen on the UI thread, which is why translate posts this call
		// there.
		mAdapter.setData(mDataArrays);
	    mAdapter.notifyDataSetChanged();
	}
	
	

	/*
	 * 跳转到设置
	 */
	public void goSet(View v) {
		Intent intent = new Intent(this, Set.class);
		startActivity(intent);
	}
	public void gotetl(View v) {
		// Opens the language picker for the "h" side; gotetr does the same for "g".
		Intent intent = new Intent(this, LgView.class);
		intent.putExtra("type", "h");
		intent.putExtra("subtype", "1");
		startActivity(intent);
	}
	public void gotetr(View v) {
		Intent intent = new Intent(this, LgView.class);
		intent.putExtra("type", "g");
		intent.putExtra("subtype", "1");
		startActivity(intent);
	}
	/**
	 * 设置蓝牙语音功能
	 * 先判断该sco服务是否可用；开启时等待连接完成后注销该广播
	 * 
	 * value 1、3 开启sco（3 同时设置通话音量）, 2 关闭sco, 4 关闭sco并打开扬声器
	 */
	private void setSco(int value) {
		// With SCO unavailable off call, a lybzz toast is shown and no routing changes at all,
		// including cases 2 and 4.
		if (audioManager != null) {
			if (!audioManager.isBluetoothScoAvailableOffCall()) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Face.this, getString(R.string.lybzz), Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
		} else {
			return;
		}
		// Any receiver still waiting from an earlier call is dropped first, so at most one is
		// registered.
		stopScoWait();
		switch (value) {
		case 1:
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.startBluetoothSco();
			// The receiver unregisters after SCO reports connected, or when the next call or the
			// screen's end drops it. Until then, every other state sleeps 1 s on the main thread and
			// retries startBluetoothSco.
			registerReceiver(scoReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int state = intent.getIntExtra(
							AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

					if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
						audioManager.setBluetoothScoOn(true);
						unregisterReceiver(this);
						scoReceiver = null;
					} else {
						// 等待一秒后再尝试启动SCO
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
			// Same as case 1, but the voice-call stream volume is also set; the receiver below
			// behaves the same way.
			audioManager.startBluetoothSco();
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 100,
					0);
			registerReceiver(scoReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int state = intent.getIntExtra(
							AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

					if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
						audioManager.setBluetoothScoOn(true);
						unregisterReceiver(this);
						scoReceiver = null;
					} else {
						// 等待一秒后再尝试启动SCO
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
	        // Sends output to the speakerphone with SCO off and sets the music stream volume.
	        audioManager.setSpeakerphoneOn(true);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100,0);
			break;
		default:
			break;
		}
	}
	/**
	 * Drops the receiver still waiting for SCO, so that it neither stays registered nor turns SCO
	 * on again after a later switch-off.
	 */
	private void stopScoWait() {
		// Called from setSco before every change and from onDestroy.
		if (scoReceiver != null) {
			unregisterReceiver(scoReceiver);
			scoReceiver = null;
		}
	}
	@Override
	public void positiveListener(int type,String va) {
		// Type 3 is the edit dialog from a long press: the edited text va is translated again on a
		// background thread.
		if(type==3){
			new Thread(new Runnable() {	
				@Override
				public void run() {
					 translate(va);
				}
			}).start();
			// The old entry is removed now; the new one is appended later by insertydTxt when the
			// translation returns.
			mDataArrays.remove(delidx);
			mAdapter.setData(mDataArrays);  
		    mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void negativeListener(int type) {
		
	}
}
