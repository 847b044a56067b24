/*
 * Holds an update's version, size text and download URL. It derives file names from a URL by
 * taking the text after the last "/", either whole or cut at its first ".". getDigit keeps only
 * the digit characters of a string.
 */
package com.valvavo.hp.proliant.update;

public class UpdateInfo {
	/**
	 * 0 stays when no valid version was parsed.
	 */
	private long mVersion = 0;
	private String mSize = null;
	private String mFileUrl = null;
	
	public long getVersion() {
		return mVersion;
	}
	
	public void setVersion(long version) {
		mVersion = version;
	}
	
	public String getSize() {
		return mSize;
	}
	
	public void setSize(String size) {
		mSize = size;
	}
	
	public String getFileUrl() {
		return mFileUrl;
	}
	
	public void setFileUrl(String url) {
		mFileUrl = url;
	}
	
	public String getFileName() {
		if (mFileUrl != null) {
			String[] splitedFileUrl = mFileUrl.split("/");
			int splitedfileUrlLength = splitedFileUrl.length;
			
			if (splitedfileUrlLength > 0) {
				String[] splitedFileName = splitedFileUrl[splitedfileUrlLength-1].split("\\.");
				if (splitedFileName.length > 0) {
					return splitedFileName[0];
				}
			}
		}
		
		return mFileUrl;
	}
	
	/**
	 * Unlike the instance method, this does not check url for null. A url of "/" splits into no
	 * parts and is returned unchanged.
	 */
	public static String getFileName(String url) {
		String[] splitedFileUrl = url.split("/");
		int splitedfileUrlLength = splitedFileUrl.length;
		
		if (splitedfileUrlLength > 0) {
			String[] splitedFileName = splitedFileUrl[splitedfileUrlLength-1].split("\\.");
			if (splitedFileName.length > 0) {
				return splitedFileName[0];
			}
		}
		
		return url;
	}
	
	/**
	 * Same split as getFileName, but the extension is kept: ".../qs_pack.v2.zip" gives
	 * "qs_pack.v2.zip".
	 */
	public String getFileNameWithExt() {
		if (mFileUrl != null) {
			String[] splitedFileUrl = mFileUrl.split("/");
			int splitedfileUrlLength = splitedFileUrl.length;
			
			if (splitedfileUrlLength > 0) {
				return splitedFileUrl[splitedfileUrlLength-1];
			}
		}
		
		return mFileUrl;
	}
	
	public static String getFileNameWithExt(String url) {
		String[] splitedFileUrl = url.split("/");
		int splitedfileUrlLength = splitedFileUrl.length;
		
		if (splitedfileUrlLength > 0) {
			return splitedFileUrl[splitedfileUrlLength-1];
		}
		
		return url;
	}
	
	/**
	 * Keeps digits in order, so "v1.2.3b" becomes "123"; a string with no digits gives "", and
	 * null is returned as null.
	 */
	public static String getDigit(String str) {
		if (str != null) {
			StringBuffer strBuffer = new StringBuffer();
			
			for (int i = 0; i < str.length(); i++) {
				if (Character.isDigit(str.charAt(i))) {
					strBuffer.append(str.charAt(i));
				}
			}
			
			str = strBuffer.toString();
		}
		
		return str;
	}
	
	@Override
	public String toString() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("version = " + mVersion + "\n")
			.append("size = " + mSize + "\n")
			.append("url = " + mFileUrl + "\n");
		return strBuffer.toString();
	}
}
