// Stand-in for the com.hyphenate chat SDK (see README): groups, kept in this process.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	public enum EMGroupStyle {
		EMGroupStylePrivateMemberCanInvite
	}

	private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
	private int lastId = 1000;

	public void loadAllGroups() {
	}

	/**
	 * The name, description, reason and options are ignored here and ids count up from 1001,
	 * whereas the Hyphenate SDK keeps these and gets the id from its server.
	 */
	public synchronized EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason,
			EMGroupOptions option) throws HyphenateException {
		String owner = EMClient.getInstance().getCurrentUser();
		if (owner == null) {
			throw new HyphenateException(201, "Not signed in");
		}
		EMGroup group = new EMGroup(String.valueOf(++lastId), owner);
		groups.put(group.getGroupId(), group);
		addUsersToGroup(group.getGroupId(), allMembers);
		return group;
	}

	public synchronized void addUsersToGroup(String groupId, String[] newMembers) throws HyphenateException {
		EMGroup group = group(groupId);
		if (!group.members.contains(EMClient.getInstance().getCurrentUser())) {
			throw new HyphenateException(603, "Only members can invite");
		}
		for (String member : newMembers) {
			if (!group.members.contains(member)) {
				group.members.add(member);
			}
		}
	}

	public synchronized void destroyGroup(String groupId) throws HyphenateException {
		if (!group(groupId).owner.equals(EMClient.getInstance().getCurrentUser())) {
			throw new HyphenateException(603, "Only the owner can dissolve the group");
		}
		groups.remove(groupId);
	}

	public synchronized void leaveGroup(String groupId) throws HyphenateException {
		group(groupId).members.remove(EMClient.getInstance().getCurrentUser());
	}

	synchronized List<String> members(String groupId) {
		EMGroup group = groups.get(groupId);
		return group == null ? new ArrayList<String>() : new ArrayList<String>(group.members);
	}

	private EMGroup group(String groupId) throws HyphenateException {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			throw new HyphenateException(600, "Group does not exist");
		}
		return group;
	}
}
