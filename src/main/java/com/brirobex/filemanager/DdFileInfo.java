/*
 * Parcelable value that carries a chosen file's name, path, size and modified time between
 * activities. writeToParcel and CREATOR must keep the same field order, because Parcel reads
 * values back by position.
 */
package com.brirobex.filemanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件选择器返回给调用方的一个文件: 名称、完整路径、大小和修改时间。
 */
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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	@Override
	public int describeContents() {
		// 0 because the contents hold no file descriptors.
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
			// Java evaluates arguments left to right, so the reads follow the write order: name,
			// path, size, time.
			return new DdFileInfo(in.readString(), in.readString(), in.readLong(), in.readLong());
		}

		@Override
		public DdFileInfo[] newArray(int size) {
			return new DdFileInfo[size];
		}
	};
}
