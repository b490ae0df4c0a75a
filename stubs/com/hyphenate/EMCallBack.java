// Stand-in for the com.hyphenate chat SDK (see README): outcome of an asynchronous call.
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
