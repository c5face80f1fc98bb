/*
 * Holds the details of an available app update: package name, download URL, version strings, size,
 * description and whether an update is needed. currentVersion and fileSize can only be set;
 * nothing here reads them back.
 */
package com.ellaza.android.train.common;

/**
 * 版本更新信息
 */
public class VersionInfo {
	private String apkName;
	private String apkUrl;
	private String currentVersion;
	private String versionInfo;
	private String fileSize;
	private String versionName;
	/**
	 * Stays false until setNeedUpdate is called.
	 */
	private boolean needUpdate;

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}
}
