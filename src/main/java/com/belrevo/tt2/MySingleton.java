package com.belrevo.tt2;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide state shared by the screens: the handlers that receive band frames (bleHandler)
 * and chat messages (topHandler), the GATT link, and the crop listener.
 */
public class MySingleton {
	public Handler bleHandler;
	public Handler topHandler;
	public BluetoothGatt mBluetoothGatt;
	public PicturePro.TuInterface tuInterface;
	public String indexview;
	private Dialog loadDialog;

	private static final MySingleton instance = new MySingleton();

	private MySingleton() {
	}

	public static MySingleton getInstance() {
		return instance;
	}

	public void showInfo(Context context, String txt) {
		Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
	}

	public boolean isZh(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * This install's chat password, made at random on first use and kept with the settings.
	 */
	public String getPwd(FileHelper fh) {
		if (fh.read("pwd").equals("0")) {
			fh.save("pwd", new BigInteger(130, new SecureRandom()).toString(32));
		}
		return fh.read("pwd");
	}

	/**
	 * Shows a modal loading dialog with the text; cndload closes it.
	 */
	public void load(Context context, String txt) {
		cndload();
		loadDialog = new Dialog(context, R.style.CustomDialog);
		loadDialog.setContentView(R.layout.dialog_view);
		((TextView) loadDialog.findViewById(R.id.tvcontent)).setText(txt);
		loadDialog.setCancelable(false);
		loadDialog.show();
	}

	public void cndload() {
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}
}
