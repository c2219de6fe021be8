/*
 * Groups the location-share events as static nested types, so a subscriber picks the one it wants
 * by class. An event carrying data is built through its obtain factory, which sets the private
 * fields. With no setters, an event cannot be changed after it is built, so every subscriber sees
 * the same values.
 */
package org.lanvavo.college.rongIM.model;

/**
 * Events of a real-time location share, posted on the IM event bus for the chat screen.
 */
public class RongEvent {

	/** The signed-in user joined the share. */
	public static class RealTimeLocationMySelfJoinEvent {
	}

	/** A participant joined the share. */
	public static class RealTimeLocationJoinEvent {
		/**
		 * Set only by obtain; an instance made with new leaves it null.
		 */
		private String userId;

		public static RealTimeLocationJoinEvent obtain(String userId) {
			RealTimeLocationJoinEvent event = new RealTimeLocationJoinEvent();
			event.userId = userId;
			return event;
		}

		public String getUserId() {
			return userId;
		}
	}

	/** A participant left the share. */
	public static class RealTimeLocationQuitEvent {
		private String userId;

		public static RealTimeLocationQuitEvent obtain(String userId) {
			RealTimeLocationQuitEvent event = new RealTimeLocationQuitEvent();
			event.userId = userId;
			return event;
		}

		public String getUserId() {
			return userId;
		}
	}

	/** A participant's position arrived. */
	public static class RealTimeLocationReceiveEvent {
		private String userId;
		/**
		 * Latitude and longitude are stored exactly as passed to obtain; an instance made with new
		 * holds 0.0 for both.
		 */
		private double latitude;
		private double longitude;

		public static RealTimeLocationReceiveEvent obtain(String userId, double latitude, double longitude) {
			RealTimeLocationReceiveEvent event = new RealTimeLocationReceiveEvent();
			event.userId = userId;
			event.latitude = latitude;
			event.longitude = longitude;
			return event;
		}

		public String getUserId() {
			return userId;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}
}
