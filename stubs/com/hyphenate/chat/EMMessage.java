// Stand-in for the com.hyphenate chat SDK (see README): one text message with string attributes.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum ChatType {
		Chat, GroupChat
	}

	private final String from;
	private final String to;
	private final EMTextMessageBody body;
	private ChatType chatType = ChatType.Chat;
	private final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(String from, String to, EMTextMessageBody body) {
		this.from = from;
		this.to = to;
		this.body = body;
	}

	/**
	 * A message from the signed-in user to an account, or to a group id once the type is GroupChat.
	 */
	public static EMMessage createTxtSendMessage(String content, String to) {
		return new EMMessage(EMClient.getInstance().getCurrentUser(), to, new EMTextMessageBody(content));
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null ? defaultValue : value;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public EMTextMessageBody getBody() {
		return body;
	}
}
