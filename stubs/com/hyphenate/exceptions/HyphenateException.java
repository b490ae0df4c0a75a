// Stand-in for the com.hyphenate chat SDK (see README): a refused call, with its code.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
	private final int errorCode;

	public HyphenateException(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getDescription() {
		return getMessage();
	}
}
