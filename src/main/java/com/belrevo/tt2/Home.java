/*
 * Home screen that reconnects the saved band, shows its link state and counts incoming chat
 * messages. onCreate reads the saved band address and initializes the BLE singleton, then starts a
 * pulsing indicator, connects and registers a listener, and sets up the chat client. BLE events of
 * type "s", "l" and "t" drive reconnects, indicator changes and forwarding to MySingleton's
 * bleHandler. Chat messages go to MySingleton's topHandler when one is set; otherwise they are
 * written to the database and raise a badge count. Every go* handler except goband clears
 * bleHandler before starting its screen.
 */
package com.belrevo.tt2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 首页
 */
public class Home extends Activity implements TimePickerDialog.TimePickerDialogInterface{
	/**
	 * Shown while the band is not connected, hidden once the "l" event with value "0" arrives.
	 */
	private TextView textddl; //断开
	/**
	 * Status indicator: its background switches between shape_hx (disconnected) and shape_lx
	 * (connected), and it pulses through the two fade animations.
	 */
	private Button hximg; //图片
	private AlphaAnimation animationFadeIn;  //动画渐显
	private AlphaAnimation animationFadeOut; //动画渐隐
	/**
	 * Milliseconds per fade, so one full fade-out plus fade-in cycle lasts 2000 ms.
	 */
	private final int BREATH_INTERVAL_TIME = 1000;
	private FileHelper fileHelper;

	private TextView rstxt; 
	private TextView mstxt; 
	private TextView fstxt; 
	private TimePickerDialog mTimePickerDialog; 
	private EMMessageListener msgListener;

	/**
	 * Static, so it is shared by every Home instance. It counts "s" events since the last reset,
	 * and only the first one triggers a connect.
	 */
	private static int connectCount = 0;
	/**
	 * Saved band address; "0" means no band is chosen, and goband writes that value. Updated when
	 * a connect event reports an address.
	 */
	private String uuid; 
	private String gdata = null; 
	private String ishome;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		fileHelper= new FileHelper(this);
		// Read before BLE init and fastCT, which both depend on the saved address.
		uuid =fileHelper.read("uuid"); 
		BleServiceC.getInstance().initB(getApplicationContext());
		// Views must be looked up before setBreathe and fastCT touch hximg and textddl.
		initView();
		setBreathe();
		fastCT();
		getHeadsetStatus();
		initChat();
	}
	public void back(View v){
		finish();
	}
	@Override
	protected void onDestroy() {
		// A Home made again (after a rotation, say) registers its own listener.
		EMClient.getInstance().chatManager().removeMessageListener(msgListener);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("FirstActivity ---> onResume");
		// Messages that arrive while Home is shown are stored and counted here, not handed to a
		// screen that was left.
		MySingleton.getInstance().topHandler=null;
		// The error string given to checkedException is kept as the area, both in the saved file
		// and in LtInstance; success does nothing.
		LtInstance.getInstance().validateUrlget(new AsrBlock() {
			@Override
			public void checkedSuccess(JSONObject body) {
			}
			@Override
			public void checkedException(String error) {
				fileHelper.save("area", error);
				LtInstance.getInstance().setGarea(error);
			}
		});
	}
	private void initView(){
		hximg=findViewById(R.id.hxs);
		textddl=findViewById(R.id.textddl); 

		rstxt=findViewById(R.id.rstxt);
		mstxt=findViewById(R.id.mstxt);
		fstxt=findViewById(R.id.fstxt);

	}

	private void setBreathe() {
		// Each animation starts the other when it ends, so the indicator loops between alpha 0.1
		// and 1.0 until the activity goes away.
		animationFadeIn = new AlphaAnimation(0.1f, 1.0f);
		animationFadeIn.setDuration(BREATH_INTERVAL_TIME);

		animationFadeOut = new AlphaAnimation(1.0f, 0.1f);
		animationFadeOut.setDuration(BREATH_INTERVAL_TIME);

		animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hximg.startAnimation(animationFadeOut);
			}
		});

		animationFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hximg.startAnimation(animationFadeIn);
			}
		});

		// The loop starts on the fade-out half.
		hximg.startAnimation(animationFadeOut);
	}
	/**
	 *手環 
	 */
	public void goband(View v){
		// Clearing the saved address to "0" makes every reconnect path skip the old band.
		// Resetting connectCount lets the next "s" event connect again. The dialog opens with tag
		// 2, which positiveListener handles.
		fileHelper.save("uuid", "0");
		connectCount=0;
		BleServiceC.getInstance().disconnect();
		mTimePickerDialog = new TimePickerDialog(Home.this);
		mTimePickerDialog.showBandDialog(2);
	}

	/**
	 *调用人脸识别系统 
	 */
	public void goface(View v){
		// Cleared so "t" band events are not sent to the handler of a screen that is no longer in
		// front.
		MySingleton.getInstance().bleHandler=null; 
		Intent intent = new Intent(this, Face.class);
		startActivity(intent);
	}

	/**
	 *遥控翻译 
	 */
	public void goremotev(View v){
		// Resets the private-message badge. Its text must stay a number because the chat listener
		// parses it to count.
		rstxt.setVisibility(View.INVISIBLE);
		rstxt.setText("0");
		MySingleton.getInstance().bleHandler=null;
		Intent intent = new Intent(this, RemoteV.class);
		startActivity(intent);
	}

	/**
	 * 会议翻译 
	 */
	public void gomeeting(View v){
		// Resets the meeting badge to a parseable "0" before opening the meeting screen.
		mstxt.setVisibility(View.INVISIBLE);
		mstxt.setText("0");
		MySingleton.getInstance().bleHandler=null;
		Intent intent = new Intent(this, Meeting.class);
		startActivity(intent);
	}

	/**
	 *图片翻译 
	 */
	public void gopicture(View v){
		MySingleton.getInstance().bleHandler=null;
		Intent intent = new Intent(this, Picture.class);
		startActivity(intent);
	}
	public void gorecordv(View v){
		MySingleton.getInstance().bleHandler=null;
		Intent intent = new Intent(this, RecordV.class);
		startActivity(intent);
	}

	/**
	 * 历史记录 
	 */
	public void gohistory(View v){
		MySingleton.getInstance().bleHandler=null;
		Intent intent = new Intent(this, History.class);
		startActivity(intent);
	}

	/**
	 * 反馈 
	 */
	public void gofcack(View v){
		// Resets the feedback badge to a parseable "0" before opening the feedback screen.
		fstxt.setVisibility(View.INVISIBLE);
		fstxt.setText("0");
		MySingleton.getInstance().bleHandler=null;
		Intent intent = new Intent(this, FCBack.class);
		startActivity(intent);
	}
	public void gomdset(View v){
		MySingleton.getInstance().bleHandler=null;
		Intent intent = new Intent(this, Set.class);
		startActivity(intent);
	}

	@Override
	public void positiveListener(int tag,String va) {
		// Tag 2 is the band dialog from goband; confirming it rechecks the connection and
		// registers the BLE listener again.
		if(tag==2){
			fastCT();
		}
	}
	@Override
	public void negativeListener(int tag) {
	}
	private void timerconnect(){
		Timer timer = new Timer();  
		TimerTask task  = new TimerTask(){  
			@Override  
			public void run() {  
				if(!fileHelper.read("uuid").equals("0")){
					if(!BleServiceC.getInstance().isconnect(fileHelper.read("uuid"))){
						BleServiceC.getInstance().connect(fileHelper.read("uuid"));
					}
				}
			}  
		};  
		timer.schedule(task, 0, 5000);  
	}
	private void fastCT(){
		//对断开连接时的界面控制做初始化处理
		if(!BleServiceC.getInstance().isconnect(fileHelper.read("uuid"))){ 
			textddl.setVisibility(View.VISIBLE);  
			hximg.setBackgroundResource(R.drawable.shape_hx);
			hximg.invalidate();
		} 
		//首次连接蓝牙设备的处理。
		if(!fileHelper.read("uuid").equals("0")){
			if(!BleServiceC.getInstance().isconnect(fileHelper.read("uuid"))){
				BleServiceC.getInstance().connect(fileHelper.read("uuid"));
			}
		}
		// The callback runs off the main thread, so each view change is wrapped in runOnUiThread.
		BleServiceC.getInstance().setOnProgressListener(new BleListener() {
			@Override
			public void onProgress(final BleMode blem) { 
				// Scan result. For example, the first "s" makes connectCount 1 and connects; a
				// second makes it 2 and is ignored until a "-1" event resets it to 0.
				if(blem.getType().equals("s")){ 
					connectCount++;
					if(connectCount<=1){
						BleServiceC.getInstance().connect(blem.getDevAddress());
					}
				}else if(blem.getType().equals("l")){  
					// "-1" is link lost: reset the counter, retry the saved band unless it is "0",
					// and show the disconnected state.
					if(blem.getValue().equals("-1")){
						connectCount=0;
						runOnUiThread(new Runnable(){ 
							@Override
							public void run() {
								if(!fileHelper.read("uuid").equals("0")){
									if(!BleServiceC.getInstance().isconnect(uuid)){
										BleServiceC.getInstance().connect(fileHelper.read("uuid"));
									}
								}
								textddl.setVisibility(View.VISIBLE);  //显示文字“断开”  
								hximg.setBackgroundResource(R.drawable.shape_hx);
								hximg.invalidate();
							}
						});
						//已经连接 
					}else if(blem.getValue().equals("0")){
						// "0" is connected: remember the reported device address and show the
						// connected state.
						uuid = blem.getDevAddress();
						runOnUiThread(new Runnable(){ 
							@Override
							public void run() { 
								textddl.setVisibility(View.INVISIBLE);  //隐藏文字“断开”  
								hximg.setBackgroundResource(R.drawable.shape_lx);
								hximg.invalidate();
							}
						});
					}
				}else if(blem.getType().equals("t")){//翻译指令接收
					// Band command values are handed on as what=1 to whichever screen registered
					// bleHandler; nothing is sent if none is registered.
					if(MySingleton.getInstance().bleHandler!=null){
						Message message = new Message(); 
						message.what = 1;
						message.obj=blem.getValue();
						MySingleton.getInstance().bleHandler.sendMessage(message);
					}

					if(blem.getValue().equals("d")){
						if("yes".equals(ishome)){ 
							runOnUiThread(new Runnable(){
								@Override
								public void run() {  
								}
							});
						}
					}else if(blem.getValue().equals("u")){
						runOnUiThread(new Runnable(){
							@Override
							public void run() { 
							}
						});
					}else if(blem.getValue().equals("y")){
						if(gdata!=null){
							runOnUiThread(new Runnable(){
								@Override
								public void run() { 
								}
							});
						}
					}
				}
			}
		}, this);
	}

	/**
	 * Returns 1 for a wired headset and -1 when there is no Bluetooth adapter. Returns 2 when
	 * A2DP, HEADSET or HEALTH is connected, and -2 when none is or the adapter is off.
	 */
	@SuppressLint("NewApi")
	public int getHeadsetStatus(){  
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
		if (audioManager.isWiredHeadsetOn()){  
			return 1;        
		}else{    
			final BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter(); 
			if (ba == null) {  
				return -1;
			}else{  
				if (ba.isEnabled()) {   
					final int a2dp = ba.getProfileConnectionState(BluetoothProfile.A2DP); //可操控蓝牙设备，如带播放暂停功能的蓝牙耳机 
					final int headset = ba.getProfileConnectionState(BluetoothProfile.HEADSET); //蓝牙头戴式耳机，支持语音输入输出   
					final int health = ba.getProfileConnectionState(BluetoothProfile.HEALTH); //蓝牙穿戴式设备   
					int flag=-1;   
			
					// flag only records whether some profile is connected. For example, a
					// connected A2DP device makes flag STATE_CONNECTED, and the method returns 2.
					if(a2dp== BluetoothProfile.STATE_CONNECTED){
						flag=a2dp;
					}else if(headset== BluetoothProfile.STATE_CONNECTED){
						flag=headset;
					}else if (health== BluetoothProfile.STATE_CONNECTED){
						flag=health;
					}

					//说明连接上了三种蓝牙设备的任一种   
					if(flag!=-1){
						return 2;
					}else{
						return -2;
					}
				}else{
					return -2;
				}
			}
		}  
	}  


	/**
	 * 聊天集合组件
	 */
	private void initChat(){
		// 创建options对象
		EMOptions options = new EMOptions();
		// set if accept the invitation automatically
		options.setAcceptInvitationAlways(false);
		options.setAutoTransferMessageAttachments(true);
		options.setAutoDownloadThumbnail(true);
		//初始化
		EMClient.getInstance().init(this, options);
		//在做打包混淆时，关闭debug模式，避免消耗不必要的资源
		EMClient.getInstance().setDebugMode(true);
		//注册消息监听
		msgListener = new EMMessageListener() {
			// Each message goes live to topHandler as what=3 when a screen has set it; otherwise
			// it is stored here. Only GroupChat and Chat types are handled.
			@Override
			public void onMessageReceived(List<EMMessage> messages) {
				//收到消息
				for (int i = 0; i < messages.size(); i++) {
					final EMMessage msg = messages.get(i); 
					Log.i("11111111",msg.getFrom()+msg.getTo()+msg.getBody().toString());
					if(MySingleton.getInstance().topHandler!=null){
						Message message = new Message(); 
						message.what = 3;
						message.obj=msg;
						MySingleton.getInstance().topHandler.sendMessage(message); 
					}else{
						//群消息                                          
						if(msg.getChatType() == EMMessage.ChatType.GroupChat){
							//存数据库 
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									// The sender comes from the "myself"/"myselfname" attributes,
									// with "" as the default. The sender is added to the friend
									// table only if absent, and then the message is stored in the
									// meet table with its group attributes.
									String youselfname = msg.getStringAttribute("myselfname", "");
									String youself = msg.getStringAttribute("myself", "");
									ContentValues values = new ContentValues();
									values.put("youself", youself);
									values.put("youselfname", youselfname);
									// 查询数据库中是否有当前的会话数据 
									if(!isFriend(youself)){
										DBHelper.getInstance(getApplicationContext()).INSERT_friend(values);   
									}
									ContentValues valuem = new ContentValues();
									valuem.put("youself", youself);
									valuem.put("youselfname", youselfname);
									valuem.put("txt", msg.getBody().toString());
									valuem.put("hlg", msg.getStringAttribute("lg", ""));
									valuem.put("groupname", msg.getStringAttribute("groupname", ""));
									valuem.put("groupid", msg.getStringAttribute("groupid", ""));
									DBHelper.getInstance(getApplicationContext()).INSERT_meet(valuem);  

									// The badge text is used as the counter. For example, "2"
									// becomes "3" and the badge is made visible.
									int ct = Integer.parseInt(mstxt.getText().toString());
									ct++;
									mstxt.setVisibility(View.VISIBLE);
									mstxt.setText(ct+"");

								}
							});
							// 私信                        
						}else if(msg.getChatType() == EMMessage.ChatType.Chat){ 
							//存数据库 
							runOnUiThread(new Runnable(){
								@Override
								public void run() {  
									// Type "1" stores a user message and bumps rstxt; type "2"
									// stores feedback and bumps fstxt; any other type is dropped.
									String type = msg.getStringAttribute("type", "");
									if(type.equals("1")){
										// 另一个用户
										String youselfname = msg.getStringAttribute("myselfname", "");
										String youself = msg.getStringAttribute("myself", "");
										ContentValues values = new ContentValues();
										values.put("youself", youself);
										values.put("youselfname", youselfname);
										// 查询数据库中是否有当前的会话数据 
										if(!isFriend(youself)){
											DBHelper.getInstance(getApplicationContext()).INSERT_friend(values);   
										}
										ContentValues valuem = new ContentValues();
										valuem.put("youself", youself);
										valuem.put("youselfname", youselfname);
										valuem.put("txt", msg.getBody().toString());
										valuem.put("hlg", msg.getStringAttribute("lg", ""));
										valuem.put("type", msg.getStringAttribute("type", ""));
										DBHelper.getInstance(getApplicationContext()).INSERT_msg(valuem);  

										int ct = Integer.parseInt(rstxt.getText().toString());
										ct++;
										rstxt.setVisibility(View.VISIBLE);
										rstxt.setText(ct+"");
									}else if(type.equals("2")){
										// 本地反馈数据
										ContentValues valuem = new ContentValues();
										// Feedback rows use a fixed sender id and name instead of
										// the message attributes.
										valuem.put("youself", "88888888");
										valuem.put("youselfname", "88888888");
										valuem.put("txt", msg.getBody().toString());
										valuem.put("hlg", msg.getStringAttribute("lg", ""));
										valuem.put("type", msg.getStringAttribute("type", ""));
										DBHelper.getInstance(getApplicationContext()).INSERT_fk(valuem);  

										int ct = Integer.parseInt(fstxt.getText().toString());
										ct++;
										fstxt.setVisibility(View.VISIBLE);
										fstxt.setText(ct+"");
									}
								}
							});
						}
					}
				}
			}
			@Override
			public void onCmdMessageReceived(List<EMMessage> messages) {
			}
			@Override
			public void onMessageRead(List<EMMessage> messages) {
			}

			@Override
			public void onMessageDelivered(List<EMMessage> message) {
			}

			@Override
			public void onMessageRecalled(List<EMMessage> messages) { 
			}

			@Override
			public void onMessageChanged(EMMessage message, Object change) {
			}
		};
		// Added after the client is initialized; onDestroy removes this same listener.
		EMClient.getInstance().chatManager().addMessageListener(msgListener);
		// Loading groups and conversations runs on its own thread, not on the one running
		// onCreate.
		new Thread(new Runnable() {

			@Override
			public void run() { 
				//将sdk中的群和会话插入到内存中
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations(); 
			}
		}).start();
	}

	/**
	 * Scans every friend row and compares column 1 with the id. It returns false for an empty
	 * table, stops at the first match and closes the cursor before returning.
	 */
	private boolean isFriend(String youself){
		boolean isf = false;
		Cursor cursor = DBHelper.getInstance(getApplicationContext()).query_friend();  
		while (cursor.getCount() > 0 && cursor.moveToNext()) {
			String ysf = cursor.getString(1).toString();
			if(ysf.equals(youself)){
				isf = true;
				break;
			}
		}
		cursor.close();
		return isf;
	}
}
