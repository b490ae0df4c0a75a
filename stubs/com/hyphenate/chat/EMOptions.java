// Stand-in for the com.hyphenate chat SDK (see README): the options are accepted and not used.
package com.hyphenate.chat;

public class EMOptions {
	public void setAcceptInvitationAlways(boolean value) {
	}

	public void setAutoTransferMessageAttachments(boolean value) {
	}

	public void setAutoDownloadThumbnail(boolean value) {
	}
}
