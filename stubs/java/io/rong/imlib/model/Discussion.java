package io.rong.imlib.model;

import java.util.List;

/** Part of the IM cloud replacement (io.rong is not served): a discussion and its members. */
public class Discussion {

	private String id;
	private String name;
	private List<String> memberIdList;

	public Discussion(String id, String name, List<String> memberIdList) {
		this.id = id;
		this.name = name;
		this.memberIdList = memberIdList;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<String> getMemberIdList() {
		return memberIdList;
	}
}
