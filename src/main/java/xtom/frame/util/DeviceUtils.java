package xtom.frame.util;

/** Another name of DeviceUtil that callers use. */
public class DeviceUtils extends DeviceUtil {
}
