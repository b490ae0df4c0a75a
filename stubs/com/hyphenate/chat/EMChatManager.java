// Stand-in for the com.hyphenate chat SDK (see README): sends messages and hands received ones
// to the listeners, off the UI thread.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	public void addMessageListener(EMMessageListener listener) {
		listeners.add(listener);
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	public void loadAllConversations() {
	}

	/**
	 * A Chat message goes to its recipient, a GroupChat message to the group's other members.
	 */
	public void sendMessage(EMMessage message) {
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			for (String member : EMClient.getInstance().groupManager().members(message.getTo())) {
				if (!member.equals(message.getFrom())) {
					EMClient.getInstance().deliver(member, message);
				}
			}
		} else {
			EMClient.getInstance().deliver(message.getTo(), message);
		}
	}

	void receive(final List<EMMessage> messages) {
		// The listeners registered at delivery time get the messages.
		final List<EMMessageListener> receivers = new ArrayList<EMMessageListener>(listeners);
		new Thread(new Runnable() {
			public void run() {
				for (EMMessageListener listener : receivers) {
					listener.onMessageReceived(messages);
				}
			}
		}).start();
	}
}
