/*
 * Single-method listener; its implementation decides what follows a successful send.
 */
package com.brirobex.share;

/**
 * Told by the share screens when the shared content has been sent into a chat.
 */
public interface DdShareCallBack {
	void onSendMessage();
}
