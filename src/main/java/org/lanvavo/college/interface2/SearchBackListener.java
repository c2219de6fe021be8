/*
 * Listener with a single parameterless method and no return value.
 */
package org.lanvavo.college.interface2;

/**
 * 搜索框的回调函数，点击返回按钮的时候调用
 */
public interface SearchBackListener
{
	void onBack();
}
