/*
 * A parcelable option whose identity is its id alone. Two options with the same id are equal
 * whatever their names, which is how the option list finds the earlier choice and toggles ticked
 * options.
 */
package com.brirobex.selectuser.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a plain option list (SelCommenListActivity), such as a leave type. Options with the
 * same section number are shown together.
 */
public class DdCommonOption implements Parcelable {
	private int id;
	private String name;
	private String desc;
	private int state;
	/**
	 * Neighbouring options with different section numbers are split by padding in the list.
	 */
	private int section;

	public DdCommonOption(int id, String name, String desc, int state, int section) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.state = state;
		this.section = section;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them; changing one side alone shifts
	 * every later field.
	 */
	protected DdCommonOption(Parcel in) {
		id = in.readInt();
		name = in.readString();
		desc = in.readString();
		state = in.readInt();
		section = in.readInt();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public int getState() {
		return state;
	}

	public int getSection() {
		return section;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DdCommonOption && ((DdCommonOption) o).id == id;
	}

	/**
	 * Uses the id, so hashing agrees with equals.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeInt(state);
		dest.writeInt(section);
	}

	public static final Creator<DdCommonOption> CREATOR = new Creator<DdCommonOption>() {
		@Override
		public DdCommonOption createFromParcel(Parcel in) {
			return new DdCommonOption(in);
		}

		@Override
		public DdCommonOption[] newArray(int size) {
			return new DdCommonOption[size];
		}
	};
}
