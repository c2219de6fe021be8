/*
 * isMiui is true only when RomUtils reads a non-empty version name; a failed read gives false.
 */
package xtom.frame.util;

/** Facts about the device that screens choose by. */
public class DeviceInfo {

	public static boolean isMiui() {
		return !"".equals(RomUtils.getMiuiVersion());
	}
}
