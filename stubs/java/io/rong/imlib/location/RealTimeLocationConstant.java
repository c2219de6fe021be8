package io.rong.imlib.location;

/**
 * Part of the IM cloud replacement (io.rong is not served): the states and errors of shared live
 * location. Live location needs the cloud and a device, so here it is never available.
 */
public class RealTimeLocationConstant {

	public enum RealTimeLocationStatus {
		RC_REAL_TIME_LOCATION_STATUS_IDLE, RC_REAL_TIME_LOCATION_STATUS_INCOMING, RC_REAL_TIME_LOCATION_STATUS_OUTGOING, RC_REAL_TIME_LOCATION_STATUS_CONNECTED
	}

	public enum RealTimeLocationErrorCode {
		RC_REAL_TIME_LOCATION_SUCCESS, RC_REAL_TIME_LOCATION_GPS_DISABLED, RC_REAL_TIME_LOCATION_CONVERSATION_NOT_SUPPORT, RC_REAL_TIME_LOCATION_IS_ON_GOING, RC_REAL_TIME_LOCATION_EXCEED_MAX_PARTICIPANT, RC_REAL_TIME_LOCATION_JOIN_FAILURE, RC_REAL_TIME_LOCATION_START_FAILURE, RC_REAL_TIME_LOCATION_NETWORK_UNAVAILABLE, RC_REAL_TIME_LOCATION_NOT_INIT
	}
}
