/*
 * Callback that is handed the location group chosen for deletion.
 */
package org.lanvavo.college.interface2;

import org.lanvavo.college.stuffLocation.entity.LocationGrouplistinfo;

/**
 * 这是定位群组删除接口
 */
public interface ILocationGroupDeleteListener
{
	void delete(LocationGrouplistinfo group);
}
