/*
 * Callback with one parameterless method that is called to display the guide view.
 */
package org.lanvavo.college.interface2;

/**
 * 这是向服务器请求引导页后的回调方法
 */
public interface IGuideViewCallBack
{
	public void showGuideView();
}
