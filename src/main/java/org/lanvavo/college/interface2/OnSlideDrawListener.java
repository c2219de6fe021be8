/*
 * Callbacks that report the end of a scroll with an added flag, and that pass over a new
 * WorkReply.
 */
package org.lanvavo.college.interface2;

import org.lanvavo.college.entity.WorkReply;

/**
 * 这是用来设置好友评论
 */
public interface OnSlideDrawListener
{
	void onScrollEnded(boolean isadded);

	void addworkreply(WorkReply reply);
}
