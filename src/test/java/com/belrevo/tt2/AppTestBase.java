package com.belrevo.tt2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared set-up: the translation stand-in (stubs/ltserver.py) runs, and the app's process-wide
 * singletons start each test empty, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String BAND = "00:11:22:33:44:55";
	private static Process server;

	protected Application app;
	protected FileHelper settings;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server != null || reachable()) {
			return;
		}
		server = new ProcessBuilder("/usr/bin/python3", "stubs/ltserver.py").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				server.destroy();
			}
		}));
		for (int i = 0; i < 100 && !reachable(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean reachable() {
		try (Socket socket = new Socket("127.0.0.1", 8765)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Before
	public void fresh() throws Exception {
		app = RuntimeEnvironment.getApplication();
		settings = new FileHelper(app);
		Field db = DBHelper.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
		EMClient client = EMClient.getInstance();
		client.logout(true);
		clear(client, "accounts");
		clear(client, "inbox");
		clear(client.chatManager(), "listeners");
		clear(client.groupManager(), "groups");
		MySingleton.getInstance().bleHandler = null;
		MySingleton.getInstance().topHandler = null;
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Home's band button pulses for ever: frames run only when a test moves the clock.
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
	}

	private static void clear(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		Object value = field.get(owner);
		if (value instanceof Map) {
			((Map<?, ?>) value).clear();
		} else {
			((Collection<?>) value).clear();
		}
	}

	/**
	 * Runs the main looper until the condition holds, while the app's worker threads go on.
	 */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what + "; last message: " + ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The app has started with a band stored and connected.
	 */
	protected void bandConnected() {
		settings.save("uuid", BAND);
		BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
		shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED,
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BAND));
		// The band is also the phone's Bluetooth audio device.
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsBluetoothScoAvailableOffCall(true);
		Robolectric.buildActivity(Home.class).setup();
	}

	/**
	 * The languages as LgView saves them for a screen's keys: English on side h, Spanish on side g.
	 */
	protected void englishToSpanish(String prefix) {
		settings.save(prefix + "hlg", "en-US");
		settings.save(prefix + "hlgstr", "English(United States)");
		settings.save(prefix + "tshlg", "en");
		settings.save(prefix + "glg", "es-ES");
		settings.save(prefix + "glgstr", "Spanish(Spain)");
		settings.save(prefix + "tsglg", "es");
	}

	/**
	 * Holds the speak button while the sentence is said.
	 */
	protected static void pushToTalk(View button, String sentence) throws Exception {
		speak(sentence);
		touch(button, MotionEvent.ACTION_DOWN);
		Thread.sleep(3000);
		touch(button, MotionEvent.ACTION_UP);
	}

	/**
	 * A chat screen asks for name and account at its start; the user gives them and is signed in.
	 */
	protected static void signInOn(Activity screen) throws Exception {
		shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(1100));
		answerDialog("Ann", "1001");
		waitFor("sign-in", new Callable<Boolean>() {
			public Boolean call() {
				return "1001".equals(EMClient.getInstance().getCurrentUser());
			}
		});
	}

	protected static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	/**
	 * The microphone hears this English sentence, spoken by flite's slt voice, in real time, then
	 * silence; only silence when the sentence is null.
	 */
	protected static void speak(String sentence) throws Exception {
		File wav = File.createTempFile("speech", ".wav");
		File pcm = File.createTempFile("speech", ".raw");
		if (sentence != null) {
			run("flite", "-voice", "slt", "-t", sentence, "-o", wav.getPath());
			run("sox", wav.getPath(), "-t", "raw", "-r", "16000", "-e", "signed", "-b", "16", "-c", "1", pcm.getPath());
		}
		final byte[] speech = Files.readAllBytes(pcm.toPath());
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int at;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int n = Math.min(size, 3200);
				for (int i = 0; i < n; i++) {
					data[offset + i] = at < speech.length ? speech[at++] : 0;
				}
				try {
					Thread.sleep(n / 32);
				} catch (InterruptedException e) {
					return 0;
				}
				return n;
			}
		});
	}

	private static final EMCallBack SILENT = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	};

	/**
	 * The app's user signs in on the chat service, as its screens do (the password is the app's).
	 */
	protected void signIn(String name, String account) throws Exception {
		EMClient.getInstance().createAccount(account, MySingleton.getInstance().getPwd(settings));
		EMClient.getInstance().login(account, MySingleton.getInstance().getPwd(settings), SILENT);
		settings.save("myselfname", name);
		settings.save("myself", account);
	}

	/**
	 * Bob (2002) has made a room with Ann (1001) in it; Ann is then signed in on the app.
	 */
	protected String bobsRoomWithAnn() throws Exception {
		signIn("Bob", "2002");
		String group = EMClient.getInstance().groupManager()
				.createGroup("Room", "Weekly talk", new String[] { "1001" }, "", new EMGroupOptions()).getGroupId();
		EMClient.getInstance().logout(true);
		signIn("Ann", "1001");
		return group;
	}

	/**
	 * Another user signs in on their own device, gets what waited for them and, unless text is null,
	 * sends a text; the app's user is away meanwhile and gets it on signing in again. Attributes come
	 * as name, value pairs. Returns the texts that reached the other user.
	 */
	@SuppressWarnings("unchecked")
	protected static List<String> sendAs(String sender, String to, boolean group, String text, String... attributes)
			throws Exception {
		EMClient client = EMClient.getInstance();
		String me = client.getCurrentUser();
		Field field = client.chatManager().getClass().getDeclaredField("listeners");
		field.setAccessible(true);
		List<EMMessageListener> listeners = (List<EMMessageListener>) field.get(client.chatManager());
		List<EMMessageListener> apps = new ArrayList<EMMessageListener>(listeners);
		listeners.clear();
		final List<String> texts = new CopyOnWriteArrayList<String>();
		client.chatManager().addMessageListener(new EMMessageListener() {
			public void onMessageReceived(List<EMMessage> messages) {
				for (EMMessage message : messages) {
					texts.add(message.getBody().toString());
				}
			}
			public void onCmdMessageReceived(List<EMMessage> messages) {
			}
			public void onMessageRead(List<EMMessage> messages) {
			}
			public void onMessageDelivered(List<EMMessage> messages) {
			}
			public void onMessageRecalled(List<EMMessage> messages) {
			}
			public void onMessageChanged(EMMessage message, Object change) {
			}
		});
		client.logout(true);
		try {
			client.createAccount(sender, "rnm");
		} catch (HyphenateException e) {
			// already there
		}
		client.login(sender, "rnm", SILENT);
		if (text != null) {
			EMMessage message = EMMessage.createTxtSendMessage(text, to);
			if (group) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			for (int i = 0; i < attributes.length; i += 2) {
				message.setAttribute(attributes[i], attributes[i + 1]);
			}
			client.chatManager().sendMessage(message);
		}
		client.logout(true);
		listeners.clear();
		listeners.addAll(apps);
		client.login(me, MySingleton.getInstance().getPwd(new FileHelper(RuntimeEnvironment.getApplication())), SILENT);
		Thread.sleep(200);
		return texts;
	}

	/**
	 * Fills the two fields of the newest dialog and confirms it.
	 */
	protected static void answerDialog(String name, String account) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		((EditText) dialog.findViewById(R.id.phone)).setText(account);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void run(String... command) throws Exception {
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
			fail("failed: " + String.join(" ", command));
		}
	}
}
