/*
 * Callback asking the implementer to show a comment reply to a receiver.
 */
package com.soltelor.app.ui3;

public interface CommentInterface {
	void showComment(int receiverId, String replyToNamee);
}
