package io.rong.imlib.model;

/** Part of the IM cloud replacement (io.rong is not served): the visitor's details for a customer service chat. */
public class CSCustomServiceInfo {

	public static class Builder {
		private String nickName;

		public Builder nickName(String name) {
			nickName = name;
			return this;
		}

		public CSCustomServiceInfo build() {
			CSCustomServiceInfo info = new CSCustomServiceInfo();
			info.nickName = nickName;
			return info;
		}
	}

	private String nickName;

	public String getNickName() {
		return nickName;
	}
}
