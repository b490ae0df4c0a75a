/*
 * Keeps each setting as its own file in app-private storage, one file per key, holding a single
 * string. read returns the whole content, or "0" when the file is missing or cannot be read, so
 * callers treat "0" as unset.
 */
package com.belrevo.tt2;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

	private Context context;

	public FileHelper(Context context) {
		super();
		this.context = context;
	}

	/**
	 * For example, read("mode") before any save returns "0"; the bytes are decoded with the
	 * platform default charset, the same one save encodes with.
	 */
	public String read(String fileName) {
		try (FileInputStream inStream = context.openFileInput(fileName)) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = inStream.read(buffer)) != -1) {
				stream.write(buffer, 0, length);
			}

			stream.close();
			inStream.close();

			return stream.toString();
		} catch (FileNotFoundException e) {
			return "0";
		} catch (IOException e) {

			return "0";
		}
	}

	/**
	 * 保存到文件
	 */
	public boolean save(String fileName, String value) {

		// MODE_PRIVATE replaces any earlier content of the file; any failure to open or write
		// returns false.
		try (FileOutputStream stream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE)) {
			stream.write(value.getBytes());
			stream.close();
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
}
