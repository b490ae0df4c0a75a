// Stand-in for the com.hyphenate chat SDK and its cloud (see README): accounts, sign-in and
// message delivery, all kept in this process.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMClient {
	private static final EMClient instance = new EMClient();

	private final Map<String, String> accounts = new HashMap<String, String>();
	// Messages for users who are not signed in, handed over at their next sign-in.
	private final Map<String, List<EMMessage>> inbox = new HashMap<String, List<EMMessage>>();
	private final EMChatManager chatManager = new EMChatManager();
	private final EMGroupManager groupManager = new EMGroupManager();
	private String currentUser;

	private EMClient() {
	}

	public static EMClient getInstance() {
		return instance;
	}

	/**
	 * The body is empty here, so context and options are ignored, whereas the Hyphenate SDK's init
	 * sets the client up with them.
	 */
	public void init(Context context, EMOptions options) {
	}

	public void setDebugMode(boolean debugMode) {
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void createAccount(String username, String password) throws HyphenateException {
		if (accounts.containsKey(username)) {
			throw new HyphenateException(203, "User already exists");
		}
		accounts.put(username, password);
	}

	/**
	 * Checks the account and runs the callback on the calling thread before returning, unlike the
	 * Hyphenate SDK, whose login runs asynchronously against its server.
	 */
	public void login(String username, String password, EMCallBack callback) {
		List<EMMessage> waiting;
		synchronized (this) {
			if (!accounts.containsKey(username)) {
				callback.onError(204, "User does not exist");
				return;
			}
			if (!accounts.get(username).equals(password)) {
				callback.onError(202, "Wrong user name or password");
				return;
			}
			currentUser = username;
			waiting = inbox.remove(username);
		}
		callback.onSuccess();
		if (waiting != null) {
			chatManager.receive(waiting);
		}
	}

	public synchronized void logout(boolean unbindToken) {
		currentUser = null;
	}

	synchronized void deliver(String username, EMMessage message) {
		if (username.equals(currentUser)) {
			List<EMMessage> messages = new ArrayList<EMMessage>();
			messages.add(message);
			chatManager.receive(messages);
		} else {
			if (!inbox.containsKey(username)) {
				inbox.put(username, new ArrayList<EMMessage>());
			}
			inbox.get(username).add(message);
		}
	}
}
