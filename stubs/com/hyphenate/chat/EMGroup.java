// Stand-in for the com.hyphenate chat SDK (see README): a group with its owner and members.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	final String owner;
	final List<String> members = new ArrayList<String>();

	EMGroup(String groupId, String owner) {
		this.groupId = groupId;
		this.owner = owner;
		members.add(owner);
	}

	public String getGroupId() {
		return groupId;
	}
}
