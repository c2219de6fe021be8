/*
 * Callbacks for select-all on a Group, and for one row's checked state at a given position.
 */
package org.lanvavo.college.interface2;

import org.lanvavo.college.entity.Group;

/**
 * 这是@我的界面点击checkbox回调函数，通过回调函数
 * 改变全选按钮的选择与否的监听事件
 */
public interface MyChangeSelListener
{
	void allUsersel(Group info);
	void oneUserSel(boolean hasselect, int position);
}
