// Stand-in for the com.hyphenate chat SDK (see README): the text of a message.
package com.hyphenate.chat;

public class EMTextMessageBody {
	private final String message;

	public EMTextMessageBody(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
