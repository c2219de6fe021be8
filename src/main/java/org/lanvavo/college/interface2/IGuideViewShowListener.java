/*
 * Callback with one parameterless method that signals the guide display has ended.
 */
package org.lanvavo.college.interface2;

/**
 * 这是引导页功能finish之后的回调函数
 */
public interface IGuideViewShowListener
{
	public void finishShow();
}
