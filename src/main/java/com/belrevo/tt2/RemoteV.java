/*
 * Runs a push-to-talk translated chat between the signed-in user and one peer. Speech is recorded
 * through LtInstance. Recording starts and stops on the on-screen button or on Bluetooth key codes
 * posted to bleHandler. On stop, the recognized text becomes a local list row and is sent to the
 * peer as a chat message. Incoming messages arrive on topHandler and pass through revMsg,
 * translate, insertydTxt, then speak and startPlay. setSco re-routes audio between Bluetooth SCO,
 * the phone microphone and the loudspeaker before each recording or playback. Talking needs
 * youself and youselfname set. hgtype and showselfname decide how the next row is labelled.
 */
package com.belrevo.tt2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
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
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives TimePickerDialog results through positiveListener and negativeListener, keyed by the
 * dialog type: 1 registers the local user, 3 adds a peer.
 */
public class RemoteV extends Activity implements
    TimePickerDialog.TimePickerDialogInterface {
  private TextView whotxt;
  private TextView mkftxt;
  /**
   * Backing list for spkList, shared with mAdapter; insertydTxt appends one entry per shown
   * message and nothing here removes entries.
   */
  private List<SpkMode> mDataArrays = new ArrayList<SpkMode>();
  private CellAdapterR mAdapter;
  private ListView spkList;
  private FileHelper fh;
  private Button spkbtn, tetlbtn;
  // 音量管理,调节声音,主要用来管理声音大小
  private static AudioManager audioManager = null;
  private Handler topHandler;
  private Handler bleHandler;
  private Handler voaHandler;
  private TimePickerDialog mTimePickerDialog;
  /**
   * Local chat account id; the value "0" in FileHelper marks "not registered".
   */
  private String myself;
  /**
   * Peer account id; null until a peer is chosen, a message arrives or getMsg restores one.
   */
  private String youself;
  private String myselfname;
  private String youselfname;
  private Handler mHandler;
  private String whoSpk;// =e表示翻译者,=s表示听者
  /**
   * Name shown as the speaker of the next row: myselfname for own speech, the sender's name for
   * incoming text.
   */
  private String showselfname;
  SoundPool soundPool;
  /**
   * The one receiver currently waiting for SCO to connect, or null; setSco and onDestroy drop it
   * through stopScoWait.
   */
  private BroadcastReceiver scoReceiver;

  /**
   * "h" labels the next row as type "z", any other value as "g"; getMsg and the talk paths set
   * "h", revMsg sets "g".
   */
  private String hgtype;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.remotev);

    fh = new FileHelper(this);
    audioManager = (AudioManager) this
        .getSystemService(Context.AUDIO_SERVICE);
    LtInstance.getInstance().setAudioManager(audioManager);
    mHandler = new Handler();
    // These values are dereferenced right away, so FileHelper.read must return a non-null string;
    // "0" is what cancu and a failed login store.
    myself = fh.read("myself");
    myselfname = fh.read("myselfname");
    youselfname = null;
    youself = null;
    if (myself.equals("0") || myselfname.equals("0")) {

      // Without a saved identity, the registration dialog (type 1) opens after one second.
      // Confirming leads to reg(); cancelling reaches negativeListener(1), which closes the
      // activity.
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mTimePickerDialog = new TimePickerDialog(RemoteV.this);
              mTimePickerDialog.showReDialog(1);
            }
          });

        }
      }, 1000);

    }

    // Key codes from the Bluetooth device arrive as a String in msg.obj with what 1. "id" and "yd"
    // start talking, "iu" and "yu" stop, and other codes are ignored.
    bleHandler = new Handler() {
      public void handleMessage(Message msg) {
        // Cast for every message, so any message sent here must carry a String; with what 1 a null
        // obj fails on equals.
        String tp = (String) msg.obj;
        switch (msg.what) {
        case 1: {
          if (tp.equals("id")) {// 耳机用户按下说话
            down();
          } else if (tp.equals("iu")) {//up
            up();
          } else if (tp.equals("yd")) {
            down();
          } else if (tp.equals("yu")) {
            up();
          }
          break;
        }
        case 2:
          break;

        default:
          super.handleMessage(msg);
          break;
        }
      }
    };
    // Volume readings from LtInstance are only logged.
    voaHandler = new Handler() {
      public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
          Log.i("音量:", (String) msg.obj);
          break;
        }
        case 2:
          break;

        default:
          super.handleMessage(msg);
          break;
        }
      }
    };
    // what 3 carries a received EMMessage; because the handler is created on the main thread,
    // revMsg and its view updates run there.
    topHandler = new Handler() {
      public void handleMessage(Message msg) {
        switch (msg.what) {
        case 2:
          break;
        case 3: {
          revMsg((EMMessage) msg.obj);
          break;
        }
        default:
          super.handleMessage(msg);
          break;

        }
      }
    };

    // Other components reach this activity only through these singleton fields, until another
    // instance replaces them.
    MySingleton.getInstance().topHandler = topHandler;
    MySingleton.getInstance().bleHandler = bleHandler;
    LtInstance.getInstance().setVoahd(voaHandler);
    // Views and the adapter must exist before getMsg, whose callbacks update whotxt and add rows.
    initView();
    getMsg();

  }

  private void initView() {
    whotxt = findViewById(R.id.whotxt);
    mkftxt = findViewById(R.id.mkftxt);
    tetlbtn=findViewById(R.id.tetr);

    spkList = findViewById(R.id.spklist);
    mAdapter = new CellAdapterR(this, mDataArrays);
    spkList.setAdapter(mAdapter);

    spkbtn = findViewById(R.id.spk);
    // On DOWN it vibrates once for 100 ms (pattern {0, 100}, repeat -1) and starts recording
    // through the phone microphone (setSco(2)). On UP it stops recording. Returning false leaves
    // the button's normal touch handling in place.
    spkbtn.setOnTouchListener(new Button.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          spkbtn.setBackgroundResource(R.drawable.spke);
          // Without a peer, DOWN opened the peer dialog instead of recording, so UP has nothing to
          // stop.
          if (youselfname != null&&youself!=null) {
            stopSpk();
          }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
          Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
          long[] pattern = { 0, 100 };
          vibrator.vibrate(pattern, -1);

          spkbtn.setBackgroundResource(R.drawable.spkl);
          if (youselfname != null&&youself!=null) {
            mkftxt.setText("请使用手机话筒讲话");
            // whoSpk "s" later sends playback of incoming translations to the loudspeaker
            // (setSco(4) in startPlay).
            whoSpk = "s";
            hgtype = "h";
            startSpk(2);
          } else {
            MySingleton.getInstance().showInfo(RemoteV.this, "请输入对方信息");
            mTimePickerDialog = new TimePickerDialog(RemoteV.this);
            mTimePickerDialog.showAccDialog(2);
          }
        }
        return false;
      }
    });
  }

  // 蓝牙按下说话
  private void down() {
    if (youselfname != null&&youself!=null) {
      mkftxt.setText("请使用翻译机讲话");
      // whoSpk "e" routes later playback of incoming translations to Bluetooth (setSco(3)).
      whoSpk = "e";
      hgtype = "h";
      startSpk(1);
      // playSound calls setSco(3), which drops the SCO receiver startSpk(1) just registered and
      // registers its own.
      playSound(R.raw.di, 3);
    } else {
      MySingleton.getInstance().showInfo(RemoteV.this, "请输入对方信息");
      mTimePickerDialog = new TimePickerDialog(RemoteV.this);
      mTimePickerDialog.showAccDialog(2);
    }
  }

  // 耳机松开结束说话
  private void up() {
    if (youselfname != null&&youself!=null) {
      stopSpk();
      playSound(R.raw.didi, 3);
    }
  }

  /**
   * Creates the SoundPool once, on the voice-call stream with up to 10 streams, but reloads the
   * sample on every call. The 200 ms sleep gives the asynchronous load time to finish, because
   * play on an unloaded id plays nothing. play uses priority 0, loop 0 (once) and rate 1.
   */
  private void playSound(int rid, int tp) {
    setSco(tp);
    if (soundPool == null) {
      soundPool = new SoundPool(10, AudioManager.STREAM_VOICE_CALL, 5);
    }
    int soundId = soundPool.load(RemoteV.this, rid, 0);
    try {
      Thread.sleep(200);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    soundPool.play(soundId, 2, 2, 0, 0, 1);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The label is the saved "rhlgstr" plus " ▼", or the yuyj resource when nothing is saved. The
    // span resizes only the last character, so the text must be non-empty.
    String string="";
    if (fh.read("rhlgstr").equals("0")) {
      string=getString(R.string.yuyj);
    }else{
      string=fh.read("rhlgstr")+" ▼";
    }
    SpannableString mspl= new SpannableString(string);
    mspl.setSpan(new AbsoluteSizeSpan(18), string.length()-1, string.length(),
      Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    tetlbtn.setText(mspl);
  }

  @Override
  protected void onPause() {
    System.out.println("FirstActivity ---> onPause");
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Runs before super.onDestroy so no SCO receiver outlives the activity.
    stopScoWait();
    super.onDestroy();
  }

  // Drops the receiver still waiting for SCO, so that it neither stays registered nor turns SCO
  // on again after a later switch-off.
  private void stopScoWait() {
    if (scoReceiver != null) {
      unregisterReceiver(scoReceiver);
      scoReceiver = null;
    }
  }

  public void goSet(View v) {
    mTimePickerDialog = new TimePickerDialog(this);
    mTimePickerDialog.showAccDialog(2);
  }

  /**
   * Opens LgView with type "h" and subtype "2".
   */
  public void gotetr(View v) {
    Intent i = new Intent(this, LgView.class);
    i.putExtra("type", "h");
    i.putExtra("subtype", "2");
    startActivity(i);
  }

  /**
   * Clears the identity in memory and writes "0" to storage, so the next onCreate asks for
   * registration again, then logs out of the chat client.
   */
  public void cancu(View v) {
    myselfname = "";
    myself = "";
    fh.save("myselfname", "0");
    fh.save("myself", "0");
    EMClient.getInstance().logout(true);
    finish();
  }

  public void back(View v) {
    finish();
  }

  /**
   * createAccount blocks, so it runs on a worker thread. Success and error code 203 both continue
   * to login(). Any other error resets the saved identity to "0" and shows the error description.
   */
  private void reg() {
    new Thread(new Runnable() {
      public void run() {
        try {
          EMClient.getInstance().createAccount(myself, MySingleton.getInstance().getPwd(fh));
          login();
        } catch (final HyphenateException e) {
          e.printStackTrace();
          if (e.getErrorCode() == 203) {
            login();
          } else {
            fh.save("myselfname", "0");
            fh.save("myself", "0");
            runOnUiThread(new Runnable() {
              public void run() {
                MySingleton.getInstance().showInfo(RemoteV.this,
                    e.getDescription());
              }
            });
          }
        }
      }
    }).start();
  }

  private void login() {
    // Asynchronous: onSuccess loads groups and conversations and saves the identity. onError
    // resets both values to "0" in memory and storage. Both report on the main thread.
    EMClient.getInstance().login(myself, MySingleton.getInstance().getPwd(fh), new EMCallBack() {
      @Override
      public void onSuccess() {
        // 环信加载所有的对话
        EMClient.getInstance().groupManager().loadAllGroups();
        EMClient.getInstance().chatManager().loadAllConversations();
        fh.save("myselfname", myselfname);
        fh.save("myself", myself);
        runOnUiThread(new Runnable() {
          public void run() {
            MySingleton.getInstance().showInfo(RemoteV.this, "登录成功");
          }
        });
      }

      @Override
      public void onProgress(int progress, String status) {

      }

      @Override
      public void onError(int code, String message) {
        myselfname = "0";
        myself = "0";
        fh.save("myselfname", myselfname);
        fh.save("myself", myself);
        runOnUiThread(new Runnable() {
          public void run() {
            MySingleton.getInstance().showInfo(RemoteV.this, message);
          }
        });
      }
    });
  }

  /**
   * The route is set before recording starts; the stored "rhlg" and "area" values are passed to
   * the recorder.
   */
  private void startSpk(int type) {
    setSco(type);
    LtInstance.getInstance().startRecord(fh.read("rhlg"), fh.read("area"));

  }

  /**
   * Stops recording and handles the recognizer result. "ed" equal to "-1" means failure, with the
   * message in "e". Otherwise "a" holds the recognized text: it is shown as an own row with an
   * empty second text and sent to the peer untranslated.
   */
  private void stopSpk() {

    LtInstance.getInstance().stopRecord(new AsrBlock() {

      @Override
      public void checkedSuccess(final JSONObject response) {
        try {
          if (response.getString("ed").equals("-1")) {
            runOnUiThread(new Runnable() {
              public void run() {
                runOnUiThread(new Runnable() {
                  public void run() {
                    try {
                      MySingleton.getInstance().showInfo(RemoteV.this,
                          response.getString("e").toString());
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }

                  }
                });

              }
            });

          } else {
            runOnUiThread(new Runnable() {
              public void run() {
                try {
                  // Set before insertydTxt so the row shows the local user as speaker.
                  showselfname = myselfname;
                  insertydTxt(response.getString("a").toString(), "", false);
                  sendMsg(response.getString("a").toString());
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            });
          }
        } catch (JSONException e2) {
          e2.printStackTrace();
        }

      }

      @Override
      public void checkedException(final String error) {

        runOnUiThread(new Runnable() {
          public void run() {
            MySingleton.getInstance().showInfo(RemoteV.this, error);
          }
        });
      }

    });
  }

  /**
   * Translates txt from language f to t. Response "f" is the source text and "a" the translation,
   * and both go into one row. With tp true, the translation is also spoken in the "rhlg" language
   * on a new thread; getMsg passes false, so restored messages stay silent.
   */
  private void translate(String txt, final String f, final String t,
      final boolean tp) {
    LtInstance.getInstance().Tls(txt, f, t, new AsrBlock() {
      @Override
      public void checkedSuccess(final JSONObject response) {
        Log.i("response", response.toString());
        try {
          if (response.getString("ed").equals("-1")) {
            runOnUiThread(new Runnable() {
              public void run() {
                try {
                  MySingleton.getInstance().showInfo(RemoteV.this,
                      response.getString("e").toString());
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            });

            // An error result adds no row and speaks nothing.
            return;
          }
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
        runOnUiThread(new Runnable() {
          public void run() {
            try {
              insertydTxt(response.getString("f").toString(), response
                  .getString("a").toString(), true);

            } catch (JSONException e) {
              e.printStackTrace();
            }

          }
        });

        if (tp) {
          new Thread(new Runnable() {
            public void run() {
              try {
                speak(response.getString("a").toString(), fh.read("rhlg"),
                    whoSpk);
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
            MySingleton.getInstance().showInfo(RemoteV.this, error);
          }
        });
      }

    });
  }

  /**
   * Tts returns base64 audio in "a"; wb is the whoSpk value captured when speech was requested and
   * picks the output route.
   */
  private void speak(String txt, String t, final String wb) {
    LtInstance.getInstance().Tts(txt, t, new AsrBlock() {
      @Override
      public void checkedSuccess(final JSONObject response) {
        try {
          if (response.getString("ed").equals("-1")) {
            runOnUiThread(new Runnable() {
              public void run() {
                try {
                  MySingleton.getInstance().showInfo(RemoteV.this,
                      response.getString("e").toString());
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
          startPlay(response.getString("a").toString(), wb);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void checkedException(final String error) {

        runOnUiThread(new Runnable() {
          public void run() {
            MySingleton.getInstance().showInfo(RemoteV.this, error);
          }
        });
      }

    });
  }

  private void startPlay(String val, String hera) {
    // "e" plays over Bluetooth SCO, "s" over the loudspeaker; any other value, including null,
    // leaves the current route unchanged.
    if ("e".equals(hera)) {
      setSco(3);
    } else if ("s".equals(hera)) {
      setSco(4);
    }
    final byte[] bd = Base64.decode(val, Base64.NO_WRAP);
    new Thread(new Runnable() {
      public void run() {
        LtInstance.getInstance().startPlay(bd);
      }
    }).start();

  }

  /**
   * If SCO is unavailable off-call, it only shows a toast and leaves routing unchanged. Otherwise
   * it first drops any pending receiver, so at most one waits at a time. Value 1 starts SCO, 2
   * stops it for the phone microphone, 3 starts it and sets voice-call volume, and 4 stops it and
   * turns on the loudspeaker; other values change nothing.
   */
  private void setSco(int value) {
    if (audioManager != null) {
      if (!audioManager.isBluetoothScoAvailableOffCall()) {
        runOnUiThread(new Runnable() {
          public void run() {
            Toast.makeText(RemoteV.this, getString(R.string.lybzz), Toast.LENGTH_SHORT)
                .show();
          }
        });
      } else {
        stopScoWait();
        switch (value) {
        case 1: {
          audioManager.setMode(AudioManager.MODE_NORMAL);
          audioManager.startBluetoothSco();
          // On the CONNECTED state, the receiver turns SCO on and unregisters itself. Any other
          // state, including -1 when the extra is missing, sleeps one second and asks for SCO
          // again. It keeps retrying until SCO connects or stopScoWait drops it.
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
        }
        case 2:
          audioManager.setMode(AudioManager.MODE_NORMAL);
          audioManager.stopBluetoothSco();
          audioManager.setBluetoothScoOn(false);
          break;
        case 3: {
          audioManager.setMode(AudioManager.MODE_NORMAL);
          audioManager.startBluetoothSco();
          // Asks for index 100 on the voice-call stream; flag 0 shows no volume UI.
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
        }
        case 4:
          audioManager.setMode(AudioManager.MODE_NORMAL);
          audioManager.stopBluetoothSco();
          audioManager.setBluetoothScoOn(false);
          // Used for playback when the last talk came from the phone microphone, so audio goes to
          // the loudspeaker at music-stream index 100.
          audioManager.setSpeakerphoneOn(true);
          audioManager
              .setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
          break;
        default:
          break;
        }

      }
    }

  }

  /**
   * The receiving side reads "myself" and "myselfname" as its new peer and uses "lg" (our
   * "rtshlg") as the translation source language.
   */
  private void sendMsg(String str) {
    EMMessage message = EMMessage.createTxtSendMessage(str, youself);
    message.setAttribute("lg", fh.read("rtshlg"));
    message.setAttribute("youself", youself);
    message.setAttribute("youselfname", youselfname);
    message.setAttribute("myself", myself);
    message.setAttribute("myselfname", myselfname);
    message.setAttribute("type", "1");
    EMClient.getInstance().chatManager().sendMessage(message);
  }

  private void revMsg(final EMMessage msg) {
    // The sender becomes the peer, so a reply from this device goes back to whoever spoke last.
    hgtype = "g";

    showselfname = msg.getStringAttribute("myselfname", "");
    youselfname = msg.getStringAttribute("myselfname", "");
    youself = msg.getStringAttribute("myself", "");
    whotxt.setText("正在与" + msg.getStringAttribute("myselfname", "") + "对话");
    new Thread(new Runnable() {
      public void run() {
        // Keeps what follows the first ':' of the body's string form, then strips its first and
        // last characters. For a string form txt:"hi", split gives "hi" with its quotes, and
        // substring gives hi; colons inside the text survive because of limit 2.
        String text = msg.getBody().toString().split(":", 2)[1];
        text = text.substring(1, text.length() - 1);
        translate(text, msg.getStringAttribute("lg", ""),
            fh.read("rtshlg"), true);
      }
    }).start();
  }

  /**
   * Stores the row in the database with type "2", then appends it to the list. It must run on the
   * main thread because it notifies the adapter, which is why every caller posts it through
   * runOnUiThread.
   */
  private void insertydTxt(String ytxt, String dtxt, boolean tp) {
    ContentValues values = new ContentValues();
    values.put("content", ytxt);
    values.put("tcontent", dtxt);
    values.put("time", MySingleton.getInstance().getTime());
    values.put("lg", fh.read("rhlg"));
    values.put("youselfname", youselfname);
    values.put("type", "2");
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

  /**
   * Replays stored messages on a worker thread, then deletes them all. Rows whose column 5 is "1"
   * are translated silently from the language in column 4, with column 3 decoded like revMsg's
   * body. Every row overwrites the peer from columns 2 and 1, so the last row read decides who
   * replies go to.
   */
  private void getMsg() {
    hgtype = "h";
    new Thread(new Runnable() {
      public void run() {

        Cursor cursor = DBHelper.getInstance(getApplicationContext())
            .query_msg();
        while (cursor.getCount() > 0 && cursor.moveToNext()) {
          if (cursor.getString(5).toString().equals("1")) {
            String text = cursor.getString(3).toString().split(":", 2)[1];
            text = text.substring(1, text.length() - 1);
            translate(text, cursor.getString(4).toString(),
                fh.read("rtshlg"), false);
          }
          youselfname = cursor.getString(2).toString();
          youself = cursor.getString(1).toString();

          runOnUiThread(new Runnable() {
            public void run() {
              whotxt.setText("正在与" + youselfname + "对话");
            }
          });
        }
        cursor.close();
        DBHelper.getInstance(getApplicationContext()).del_msg();
      }
    }).start();
  }

  @Override
  public void positiveListener(int type, String va) {
    // va has the form name#id: "Ann#ann01" gives name "Ann" and id "ann01". The identity is saved
    // before reg() so the account calls use it.
    if (type == 1) {// reg
      myselfname = va.split("#")[0];
      myself = va.split("#")[1];
      fh.save("myselfname", myselfname);
      fh.save("myself", myself);
      reg();
    } else if (type == 3) {// 添加好友
      youselfname = va.split("#")[0];
      youself = va.split("#")[1];
      ContentValues values = new ContentValues();
      values.put("youself", youself);
      values.put("youselfname", youselfname);
      // A peer id already in the friend table is not inserted twice.
      if (!isFriend(youself)) {
        DBHelper.getInstance(getApplicationContext()).INSERT_friend(values);
      }
    }
  }

  /**
   * Scans column 1 of the friend table and returns true at the first row equal to youself, closing
   * the cursor on both exits.
   */
  private boolean isFriend(String youself) {
    boolean result = true;
    Cursor cursor = DBHelper.getInstance(getApplicationContext())
        .query_friend();
    while (cursor.getCount() > 0 && cursor.moveToNext()) {
      String ysf = cursor.getString(1).toString();
      if (ysf.equals(youself)) {
        cursor.close();
        return result;
      }
    }
    cursor.close();
    result = false;
    return result;
  }

  @Override
  public void negativeListener(int type) {
    // Cancelling the registration dialog closes the activity; cancelling any other dialog type
    // does nothing.
    if (type == 1) {
      finish();
    }
  }
}
