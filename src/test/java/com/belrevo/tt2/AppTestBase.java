package com.belrevo.tt2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.hyphenate.chat.EMClient;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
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
		server = new ProcessBuilder("python3", "stubs/ltserver.py").inheritIO().start();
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

	protected static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	/**
	 * The microphone hears this English sentence, spoken by flite's slt voice, in real time, then
	 * silence.
	 */
	protected static void speak(String sentence) throws Exception {
		File wav = File.createTempFile("speech", ".wav");
		File pcm = File.createTempFile("speech", ".raw");
		run("flite", "-voice", "slt", "-t", sentence, "-o", wav.getPath());
		run("sox", wav.getPath(), "-t", "raw", "-r", "16000", "-e", "signed", "-b", "16", "-c", "1", pcm.getPath());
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

	private static void run(String... command) throws Exception {
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
			fail("failed: " + String.join(" ", command));
		}
	}
}
