/*
 * Groups a list of PbUser entries with a DeviceMy value; both start as null and are filled only
 * through the setters.
 */
package org.lanvavo.college.entity;

import java.util.ArrayList;

import xtom.frame.BaseManager;

public class DevicePb extends BaseManager{
	private ArrayList<PbUser> pbUsers;
	private DeviceMy device_my;
	public ArrayList<PbUser> getPbUsers() {
		return pbUsers;
	}
	public void setPbUsers(ArrayList<PbUser> pbUsers) {
		this.pbUsers = pbUsers;
	}
	public DeviceMy getDevice_my() {
		return device_my;
	}
	public void setDevice_my(DeviceMy device_my) {
		this.device_my = device_my;
	}
	
	
}
