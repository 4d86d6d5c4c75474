package com.zalrezo.elfin.entity;

import java.io.File;

/** 脚本：script.prop 的内容和脚本各文件（文件不从 json 读取） */
public class Script {

	/**
	 * All file fields are transient, so Gson skips them when parsing script.prop; callers set them
	 * after parsing.
	 */
	private transient File lcFile;
	private transient File propFile;
	private transient File atcFile;
	private transient File uiFile;
	private transient File rtdFile;
	private transient File cfgFile;

	public File getLcFile() {
		return lcFile;
	}

	public void setLcFile(File lcFile) {
		this.lcFile = lcFile;
	}

	public File getPropFile() {
		return propFile;
	}

	public void setPropFile(File propFile) {
		this.propFile = propFile;
	}

	public File getAtcFile() {
		return atcFile;
	}

	public void setAtcFile(File atcFile) {
		this.atcFile = atcFile;
	}

	public File getUiFile() {
		return uiFile;
	}

	public void setUiFile(File uiFile) {
		this.uiFile = uiFile;
	}

	public File getRtdFile() {
		return rtdFile;
	}

	public void setRtdFile(File rtdFile) {
		this.rtdFile = rtdFile;
	}

	public File getCfgFile() {
		return cfgFile;
	}

	public void setCfgFile(File cfgFile) {
		this.cfgFile = cfgFile;
	}
}
