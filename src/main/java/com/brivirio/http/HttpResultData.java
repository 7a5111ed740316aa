package com.brivirio.http;

import com.jijon.task.HttpMultiTask;

/**
 * A reply of HttpMultiTask: code "0" with the body as data, or the task's failure code
 * ("-1100" disconnect, "-1200" timeout) with no data.
 */
public class HttpResultData {
	private String strCode = "";
	private String strData = "";

	public void setData(String body) throws Exception {
		if (body == null) throw new Exception("no reply");
		if (body.equals(HttpMultiTask.RESULT_DISCONNECT) || body.equals(HttpMultiTask.RESULT_TIMEOUT)) {
			strCode = body;
			strData = "";
		} else {
			strCode = "0";
			strData = body;
		}
	}

	public String getCode() {
		return strCode;
	}

	public String getData() {
		return strData;
	}
}
