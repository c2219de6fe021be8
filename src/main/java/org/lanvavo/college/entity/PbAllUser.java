/*
 * Parses a response that lists devices and, for each device, the users stored under a top-level
 * key equal to that device's id. A first pass turns each element of device_list into a DeviceMy
 * wrapped in a new DevicePb. A second pass looks up each device's id as a key and attaches the
 * PbUser objects parsed from the array found there. The second pass depends on the first having
 * filled devicepb_list.
 */
package org.lanvavo.college.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class PbAllUser extends BaseManager{
	private ArrayList<DevicePb> devicepb_list = new ArrayList<DevicePb>();
	public PbAllUser(JSONObject json) throws RequestException{
		if (json != null) {
			try {
				// If device_list is missing, null or not an array, the list stays empty and the
				// second pass does nothing.
				if (!json.isNull("device_list")) {
					Object obj=json.get("device_list");
					if (obj instanceof JSONArray) {
						JSONArray arr=(JSONArray) obj;
						int len=arr.length();
						for(int a=0;a<len;++a) {
							JSONObject p=arr.getJSONObject(a);
							DeviceMy mydevice = new DeviceMy(p);
							DevicePb devicepb = new DevicePb();
							devicepb.setDevice_my(mydevice);
							devicepb_list.add(devicepb);
						}
					}
				}
				if (devicepb_list!=null && devicepb_list.size()>0) {
					for (DevicePb devicepb : devicepb_list) {
						String device_id = devicepb.getDevice_my().getId();	
						// For a device whose id is "12", this reads json["12"]. A device with no
						// such key, or with a non-array value under it, is left without a
						// setPbUsers call.
						if (!json.isNull(device_id)) {
							Object obj_sub=json.get(device_id);
							if (obj_sub instanceof JSONArray) {
								JSONArray arr=(JSONArray) obj_sub;
								int len=arr.length();
								ArrayList<PbUser> arr_user = new ArrayList<PbUser>();
								for(int a=0;a<len;++a) {
									JSONObject p=arr.getJSONObject(a);
									PbUser pbuser = new PbUser(p);
									arr_user.add(pbuser);
								}
								devicepb.setPbUsers(arr_user);
							}
						}
					}
				}
			} catch (JSONException e) {
				// Any JSONException from either pass aborts the whole parse as a RequestException.
				throw new RequestException(e);
			}
		}
	}
	public ArrayList<DevicePb> getDevicepb_list() {
		return devicepb_list;
	}
}
