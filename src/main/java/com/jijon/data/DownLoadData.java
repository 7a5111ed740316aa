package com.jijon.data;

/**
 * One file for DownloadTask: strUrl is saved as strSavePath + strSaveFileName.
 */
public class DownLoadData {
	public String strUrl;
	public String strSavePath;
	public String strSaveFileName;
}
