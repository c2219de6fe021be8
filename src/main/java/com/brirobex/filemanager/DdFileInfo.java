package com.brirobex.filemanager;

import android.os.Parcel;
import android.os.Parcelable;

/** A file picked in the file manager, as it is handed back to the screen that asked: name, path, size and time. */
public class DdFileInfo implements Parcelable {

	private String fileName;
	private String filePath;
	private long fileSize;
	private long modifiedTime;

	public DdFileInfo() {
	}

	public DdFileInfo(String fileName, String filePath, long fileSize, long modifiedTime) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.modifiedTime = modifiedTime;
	}

	protected DdFileInfo(Parcel in) {
		this(in.readString(), in.readString(), in.readLong(), in.readLong());
	}

	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getPath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(filePath);
		dest.writeLong(fileSize);
		dest.writeLong(modifiedTime);
	}

	public static final Creator<DdFileInfo> CREATOR = new Creator<DdFileInfo>() {
		@Override
		public DdFileInfo createFromParcel(Parcel in) {
			return new DdFileInfo(in);
		}

		@Override
		public DdFileInfo[] newArray(int size) {
			return new DdFileInfo[size];
		}
	};
}
