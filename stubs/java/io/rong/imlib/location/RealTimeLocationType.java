package io.rong.imlib.location;

/** Part of the IM cloud replacement (io.rong is not served): the coordinate system of a shared location. */
public enum RealTimeLocationType {
	WGS84, GCJ02, BD09
}
