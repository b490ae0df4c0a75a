/*
 * Runs a speech session that records through LtInstance in chunks, shows each chunk's recognised
 * text in txtyuv and its translation in txtyiv, and stores the session as one database row. The
 * Start/End button drives it. Start begins recording plus two timers: one restarts recording every
 * five seconds so each chunk is recognised, and one stops everything after ten minutes. Each
 * recognition result is appended, then passed to translate, whose result is appended in turn. The
 * tosave flag ties End to the last chunk's callbacks so the row is inserted only once.
 */
package com.belrevo.tt2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordV extends Activity
{

	/**
	 * Show the chosen spoken and target language names, refreshed in onResume.
	 */
	private Button tetlbtn, tetrbtn;
	/**
	 * Both fields are bound to the same R.id.spk view in initView.
	 */
	private Button spk, spkbtn;
	private Handler bleHandler, voaHandler;
	private FileHelper fileHelper;
	private TextView tetm, txtyu, txtyi;
	private EditText txtyuv, txtyiv;
	private boolean isstart;
	// Set when End leaves a chunk to be recognised; that chunk's result then saves the record.
	private boolean tosave;

	/**
	 * Static and handed to LtInstance in onCreate, so both use the same AudioManager.
	 */
	private static AudioManager audioManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.recordv);
		fileHelper = new FileHelper(this);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		LtInstance.getInstance().setAudioManager(audioManager);
		// Registered on MySingleton in onCreate; messages 1 and 2 are accepted and ignored.
		bleHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
					{
					}
						break;
					case 2:
					{

					}
						break;
					default: {
						super.handleMessage(msg);
					}
				}
			}

		};
		// Given to LtInstance; for message 1 it logs msg.obj, which must be a String or the cast
		// throws.
		voaHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
					{
						Log.i("音量:", (String) msg.obj);
					}
						break;
					case 2:
					{

					}
						break;
					default: {
						super.handleMessage(msg);
					}
				}
			}
		};
		this.initView();
		MySingleton.getInstance().bleHandler = bleHandler;
		LtInstance.getInstance().setVoahd(voaHandler);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		String tetl, tetr;
		// A stored "0" means no language is chosen yet, so the resource text is shown instead.
		if (fileHelper.read("yhlgstr").equals("0"))
		{
			tetl = getString(R.string.yuyj);
		}
		else
		{
			tetl = fileHelper.read("yhlgstr") + " ▼";
		}
		SpannableString styledText = new SpannableString(tetl);
		// Sets the last character to 18 px; for a stored name that is the appended " ▼" arrow.
		styledText.setSpan(new AbsoluteSizeSpan(18), tetl.length() - 1, tetl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tetlbtn.setText(styledText);
		if (fileHelper.read("yglgstr").equals("0"))
		{
			tetr = getString(R.string.yuyj);
		}
		else
		{
			tetr = fileHelper.read("yglgstr") + " ▼";
		}
		SpannableString styledText2 = new SpannableString(tetr);
		styledText2.setSpan(new AbsoluteSizeSpan(18), tetr.length() - 1, tetr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tetrbtn.setText(styledText2);
	}

	@Override
	protected void onPause()
	{
		System.out.println("FirstActivity ---> onPause");
		super.onPause();
		// Leaving the screen stops recording and both timers; the stop callback still arrives
		// afterwards.
		isstart = false;
		stopSpk();
		stopTimer();
	}

	public void back(View v)
	{
		finish();
	}

	private void initView()
	{
		tetlbtn = findViewById(R.id.tetl);
		tetrbtn = findViewById(R.id.tetr);
		spk = findViewById(R.id.spk);
		tetm = findViewById(R.id.tetm);
		txtyu = findViewById(R.id.txtyu);
		txtyi = findViewById(R.id.txtyi);
		txtyuv = findViewById(R.id.txtyuv);
		txtyiv = findViewById(R.id.txtyiv);
		tetm.setText("<->");
		spkbtn = findViewById(R.id.spk);
	}

	/**
	 * Toggles on the button's current text, so the labels "Start" and "End" are also the state.
	 */
	public void opk(View v)
	{
		txtyu.setText("Is to speak"+fileHelper.read("yhlgstr"));
		txtyi.setText("Translated to"+fileHelper.read("yglgstr"));
		if (spk.getText().toString().equals("Start"))
		{
			spk.setText("End");
			isstart = true;
			startSpk(2);
			timerconnect();
			alltimerconnect();
		}
		else
		{
			spk.setText("Start");
			isstart = false;
			stopTimer();
			// Taken before stopSpk: if a chunk is still recording, its pending result will call
			// save() and insert the record.
			tosave = LtInstance.getInstance().isRecording();
			stopSpk();
			// Ending a session saves everything collected in both boxes as a single record, once
			// the last chunk is in.
			if (!tosave)
			{
				insertydTxt(txtyuv.getText().toString(), txtyiv.getText().toString(), true);
			}
		}
	}

	/**
	 * The "h" and "g" extras pick which language LgView edits; gotetr below sends "g".
	 */
	public void gotetl(View v)
	{
		Intent main = new Intent(RecordV.this, LgView.class);
		main.putExtra("type", "h");
		main.putExtra("subtype", "5");
		startActivity(main);
	}

	public void gotetr(View v)
	{
		Intent main = new Intent(RecordV.this, LgView.class);
		main.putExtra("type", "g");
		main.putExtra("subtype", "5");
		startActivity(main);
	}

	/**
	 * Every caller passes 2, which turns Bluetooth SCO off before recording.
	 */
	private void startSpk(int type)
	{
		if (isSpk())
		{
			setSco(type);
			LtInstance.getInstance().startRecord(fileHelper.read("yhlg"), fileHelper.read("area"));
		}
	}

	/**
	 * Runs from timer threads too, so messages are posted with runOnUiThread; checks languages
	 * first, then the device link for the stored "uuid".
	 */
	private boolean isSpk()
	{
		boolean res = false;
		if (fileHelper.read("yhlgstr").equals("0") || fileHelper.read("yglgstr").equals("0"))
		{
			runOnUiThread(new Runnable() {
				public void run()
				{
					MySingleton.getInstance().showInfo(RecordV.this, getString(R.string.qyuy));
				}
			});
		}
		else if (!BleServiceC.getInstance().isconnect(fileHelper.read("uuid")))
		{
			runOnUiThread(new Runnable() {
				public void run()
				{
					MySingleton.getInstance().showInfo(RecordV.this, getString(R.string.ttwej));
				}
			});
		}
		else
		{
			res = true;
		}
		return res;
	}

	/**
	 * Ends the current chunk; callbacks may arrive off the UI thread, so every view change is
	 * posted.
	 */
	private void stopSpk()
	{
		LtInstance.getInstance().stopRecord(new AsrBlock() {
			@Override
			public void checkedSuccess(JSONObject response)
			{
				try
				{
					// "ed" equal to "-1" means nothing was recognised: the chunk adds no text, but
					// save() still runs so End can finish.
					if (response.getString("ed").equals("-1"))
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								runOnUiThread(new Runnable() {
									public void run()
									{
										Toast.makeText(RecordV.this, "Didn't listen to clear", Toast.LENGTH_SHORT).show();
										save();
									}
								});
							}
						});

					}
					else
					{
						// A recognised chunk is added on a new line and the cursor moves to the
						// end so the box scrolls to the newest text.
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								try
								{
									txtyuv.setText(txtyuv.getText().toString()+"\n"+response.getString("a"));
									txtyuv.setSelection(txtyuv.getText().toString().length());
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						});
						// Called on the callback's thread, not inside the posted Runnable, so
						// translation starts before the text may be shown.
						translate(response.getString("a"));
					}

				}
				catch (JSONException e)
				{
					// If "ed" or "a" is missing, nothing is appended and save() is not reached on
					// this path, so tosave stays set.
					e.printStackTrace();
				}
			}

			@Override
			public void checkedException(final String error)
			{
					runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						MySingleton.getInstance().showInfo(RecordV.this, error);
						save();
					}
				});
			}
		});
	}

	/**
	 * Translates one chunk using the "ytshlg" and "ytsglg" keys, unlike recording, which reads
	 * "yhlg".
	 */
	private void translate(final String txt)
	{
		LtInstance.getInstance().Tls(txt, fileHelper.read("ytshlg"), fileHelper.read("ytsglg"), new AsrBlock() {
			@Override
			public void checkedSuccess(JSONObject response)
			{
				Log.i("response", response.toString());
				try
				{
					// On "-1" the service message under "e" is shown and save() still runs, so a
					// failed last chunk still stores the record.
					if (response.getString("ed").equals("-1"))
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								try
								{
									MySingleton.getInstance().showInfo(RecordV.this, response.getString("e").toString());
									save();
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						});
						// Skips the append below; if reading "ed" throws instead, control falls
						// through and tries to append "a".
						return;

					}
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
				// Success is the normal end of a chunk: translated text is appended, then save()
				// inserts if End is waiting.
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						try
						{
							txtyiv.setText(txtyiv.getText().toString()+"\n"+response.getString("a"));
							txtyiv.setSelection(txtyiv.getText().toString().length());
							save();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void checkedException(final String error)
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						MySingleton.getInstance().showInfo(RecordV.this, error);
						save();
					}
				});
			}
		});
	}

	/**
	 * Values 1 and 3 start SCO, while 2 and 4 stop it; 4 also routes to the speaker. Other values
	 * do nothing, as does a null audioManager.
	 */
	private void setSco(int value)
	{
		if (audioManager != null)
		{
			// If SCO isn't available outside a call, only a toast is shown and the mode is left as
			// it was.
			if (!audioManager.isBluetoothScoAvailableOffCall())
			{
				runOnUiThread(new Runnable() {
					public void run()
					{
						Toast.makeText(RecordV.this, getString(R.string.lybzz), Toast.LENGTH_SHORT).show();
					}
				});
			}
			else
			{
				switch (value)
				{
					case 1:
					{
						audioManager.setMode(AudioManager.MODE_NORMAL);
						audioManager.startBluetoothSco();
						// Each SCO state change re-runs this receiver until the state reads
						// connected; it then unregisters itself.
						registerReceiver(new BroadcastReceiver() {

							@Override
							public void onReceive(Context context, Intent intent)
							{
								int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
								if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state)
								{
									audioManager.setBluetoothScoOn(true); // 打开SCO
									unregisterReceiver(this); // 别遗漏
								}
								else
								{// 等待一秒后再尝试启动SCO
									try
									{
										Thread.sleep(1000);
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
									audioManager.startBluetoothSco();
								}
							}
						}, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
						break;
					}
					case 2:
					{
						audioManager.setMode(AudioManager.MODE_NORMAL);
						audioManager.stopBluetoothSco();
						audioManager.setBluetoothScoOn(false);
						break;
					}
					// Like case 1, but it also sets the voice-call stream volume before waiting
					// for SCO.
					case 3:
					{
						audioManager.setMode(AudioManager.MODE_NORMAL);
						audioManager.startBluetoothSco();
						audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 100, 0);
						registerReceiver(new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent)
							{
								int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
								if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state)
								{
									audioManager.setBluetoothScoOn(true); // 打开SCO
									unregisterReceiver(this); // 别遗漏
								}
								else
								{// 等待一秒后再尝试启动SCO
									try
									{
										Thread.sleep(1000);
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
									audioManager.startBluetoothSco();
								}
							}
						}, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
						break;
					}
					// Turns SCO off and plays through the speakerphone with the music stream
					// volume set.
					case 4:
					{
						audioManager.setMode(AudioManager.MODE_NORMAL);
						audioManager.stopBluetoothSco();
						audioManager.setBluetoothScoOn(false);
						audioManager.setSpeakerphoneOn(true);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
						break;
					}
				}
			}
		}
	}

	/**
	 * timer and task cut recording into chunks; alltimer caps the session length.
	 */
	Timer timer, alltimer;
	TimerTask task;

	/**
	 * Every 5 * 1000 = 5000 ms, starting 5 s after Start, the running chunk is stopped and a new
	 * one begins.
	 */
	private void timerconnect()
	{
		timer = new Timer();

		task = new TimerTask() {

			@Override
			public void run()
			{// 重新开始录音

				stopSpk();
				startSpk(2);
			}
		};
		// Runs on the Timer's own thread, which is why isSpk and the callbacks post UI work.
		timer.schedule(task, 5 * 1000, 5 * 1000);
	}

	/**
	 * One-shot cap of 10 * 60 * 1000 = 600000 ms, ten minutes, or about 120 five-second chunks.
	 */
	private void alltimerconnect()
	{
		alltimer = new Timer();

		TimerTask alltask = new TimerTask() {

			@Override
			public void run()
			{// //停止计时器
				// It leaves the button text and tosave unchanged, so the button still reads "End".
				isstart = false;
				stopSpk();
				stopTimer();
			}
		};
		alltimer.schedule(alltask, 10* 60 * 1000);

	}

	/**
	 * The null checks let onPause, End and the ten-minute task each call this, in any order, with
	 * no effect after the first call.
	 */
	private void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (task != null)
		{
			task.cancel();
			task = null;
		}
		if (alltimer != null)
		{
			alltimer.cancel();
			alltimer = null;
		}
	}

	/**
	 * Called by every chunk callback, but acts only once End has set tosave.
	 */
	private void save()
	{
		if (tosave)
		{
			// The flag is cleared before the insert, so a later callback can't add a duplicate
			// record.
			tosave = false;
			insertydTxt(txtyuv.getText().toString(), txtyiv.getText().toString(), true);
		}
	}

	/**
	 * Stores the full text of both boxes as one row with type "3" and the spoken language from
	 * "yhlg".
	 */
	private void insertydTxt(String ytxt, String dtxt, boolean tp)
	{
		ContentValues cv = new ContentValues();
		cv.put("content", ytxt);
		cv.put("tcontent", dtxt);
		cv.put("time", MySingleton.getInstance().getTime());
		cv.put("lg", fileHelper.read("yhlg"));
		cv.put("youselfname", "");
		cv.put("type", "3");
		// Uses the application context so the database helper outlives this activity.
		DBHelper.getInstance(getApplicationContext()).insert(cv);
	}

}
