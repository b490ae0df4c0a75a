// Stand-in for the com.hyphenate chat SDK (see README): group settings, kept as given.
package com.hyphenate.chat;

public class EMGroupOptions {
	public int maxUsers;
	public EMGroupManager.EMGroupStyle style;
	public boolean inviteNeedConfirm;
}
