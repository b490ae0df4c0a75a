/*
 * Records from the microphone, sends the server requests and plays returned audio. startRecord
 * opens an AudioRecord and a worker thread that appends each read to pcm and reports the mean
 * level. stopRecord clears the volatile flag, joins that thread, releases the recorder and sends
 * the collected bytes to the asr path. Each request runs on its own new thread, POSTs a body when
 * one is given, and hands the parsed JSON or the error text to the block.
 */
package com.belrevo.tt2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Talks to the translation server (BuildConfig.LT_URL): speech recognition, translation, speech
 * and photo text. Audio both ways is 16 kHz mono 16-bit PCM. Every answer reaches its AsrBlock on
 * a worker thread.
 */
public class LtInstance {
	private static final int RATE = 16000;
	private static final LtInstance instance = new LtInstance();

	private AudioManager audioManager;
	private Handler voahd;
	private String area = "";
	private String lang;
	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * Written by start and stop under the lock but read without it by the record loop, so it must
	 * stay volatile for the loop to see the stop.
	 */
	private volatile boolean recording;
	private ByteArrayOutputStream pcm;

	private LtInstance() {
	}

	public static LtInstance getInstance() {
		return instance;
	}

	public void setAudioManager(AudioManager audioManager) {
		this.audioManager = audioManager;
	}

	/**
	 * While recording, the input level goes to this handler as what=1 with the value as a String.
	 */
	public void setVoahd(Handler voahd) {
		this.voahd = voahd;
	}

	/**
	 * The area sent with each recognition.
	 */
	public void setGarea(String area) {
		this.area = area;
	}

	public synchronized void startRecord(String lang, String area) {
		if (recording) {
			return;
		}
		this.lang = lang;
		this.area = area;
		// Reads are at least 3200 bytes: 16000 samples a second at 2 bytes each is 32000 bytes, so
		// 3200 bytes is a tenth of a second.
		final int size = Math.max(3200, AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT));
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		pcm = new ByteArrayOutputStream();
		audioRecord.startRecording();
		// Set before the thread starts, or its loop would end at once.
		recording = true;
		recordThread = new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[size];
				while (recording) {
					int n = audioRecord.read(buffer, 0, buffer.length);
					if (n > 0) {
						pcm.write(buffer, 0, n);
						long sum = 0;
						for (int i = 0; i + 1 < n; i += 2) {
							// Rebuilds each little-endian 16-bit sample; the high byte is
							// sign-extended, so bytes 0x10 then 0xFF give -240, which adds 240.
							sum += Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
						}
						Handler handler = voahd;
						if (handler != null) {
							// The level is the mean absolute sample, the sum over n/2 samples;
							// max(1, ...) covers a read of a single byte.
							handler.obtainMessage(1, String.valueOf(sum / Math.max(1, n / 2))).sendToTarget();
						}
					}
				}
			}
		});
		recordThread.start();
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Stops recording and sends the recording for recognition: {"ed":"0","a":text}, or
	 * {"ed":"-1","e":reason}. Does nothing when no recording runs.
	 */
	public void stopRecord(AsrBlock block) {
		byte[] data;
		synchronized (this) {
			if (!recording) {
				return;
			}
			recording = false;
			try {
				// Join before stop and release, so the loop has finished its last read and its
				// last write to pcm.
				recordThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			audioRecord.stop();
			audioRecord.release();
			data = pcm.toByteArray();
		}
		// Sent after the lock is left, so the network wait does not hold it.
		request("asr", "lang=" + enc(lang) + "&area=" + enc(area), data, block);
	}

	/**
	 * {"ed":"0","f":source,"a":translation} or {"ed":"-1","e":reason}.
	 */
	public void Tls(String txt, String from, String to, AsrBlock block) {
		request("tls", "from=" + enc(from) + "&to=" + enc(to), utf8(txt), block);
	}

	/**
	 * {"ed":"0","a":Base64 of the PCM audio} for startPlay.
	 */
	public void Tts(String txt, String lang, AsrBlock block) {
		request("tts", "lang=" + enc(lang), utf8(txt), block);
	}

	/**
	 * The text in a JPEG photo: {"ed":"0","txt":text,"lg":language code or "und"}.
	 */
	public void createRequesttu(byte[] jpeg, AsrBlock block) {
		request("ocr", "", jpeg, block);
	}

	/**
	 * checkedSuccess when the server answers, checkedException otherwise.
	 */
	public void validateUrlget(AsrBlock block) {
		request("area", "", null, block);
	}

	public void startPlay(byte[] audio) {
		int min = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200), AudioTrack.MODE_STREAM);
		track.play();
		track.write(audio, 0, audio.length);
		track.stop();
		track.release();
	}

	private void request(final String path, final String query, final byte[] body, final AsrBlock block) {
		new Thread(new Runnable() {
			public void run() {
				JSONObject answerJson;
				try {
					// Example: path "tls" with query "from=en&to=es" asks LT_URL +
					// "tls?from=en&to=es"; an empty query leaves a trailing "?", and a null body
					// keeps the default GET.
					HttpURLConnection conn = (HttpURLConnection) new URL(BuildConfig.LT_URL + path + "?" + query)
							.openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(60000);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						answer.write(buffer, 0, n);
					}
					in.close();
					conn.disconnect();
					// An error status of 400 or above makes getInputStream throw, and text that is
					// not JSON makes JSONObject throw; both end in checkedException.
					answerJson = new JSONObject(answer.toString("UTF-8"));
				} catch (Exception e) {
					block.checkedException(e.toString());
					return;
				}
				// Called outside the try, so an exception thrown by checkedSuccess is not also
				// reported to checkedException.
				block.checkedSuccess(answerJson);
			}
		}).start();
	}

	private static String enc(String value) {
		try {
			// A null value is sent as an empty parameter; spaces become "+".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] utf8(String value) {
		try {
			// A null value throws NullPointerException here, and the catch turns it into an empty
			// body.
			return value.getBytes("UTF-8");
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
