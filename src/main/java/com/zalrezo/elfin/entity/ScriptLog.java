package com.zalrezo.elfin.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/** 脚本日志 */
public class ScriptLog implements Parcelable {

	private String name;
	private String size;
	private File file;
	private boolean select;

	public ScriptLog() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; change both together.
	 */
	private ScriptLog(Parcel in) {
		name = in.readString();
		size = in.readString();
		file = new File(in.readString());
		// select is sent as an int: 1 means true, anything else false.
		select = in.readInt() == 1;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(size);
		// file must be set before parcelling, since its path is written here.
		dest.writeString(file.getPath());
		dest.writeInt(select ? 1 : 0);
	}

	public static final Creator<ScriptLog> CREATOR = new Creator<ScriptLog>() {

		@Override
		public ScriptLog createFromParcel(Parcel in) {
			return new ScriptLog(in);
		}

		@Override
		public ScriptLog[] newArray(int size) {
			return new ScriptLog[size];
		}
	};
}
