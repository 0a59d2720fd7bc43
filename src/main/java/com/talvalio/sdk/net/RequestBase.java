/*
 * Plain holder for everything HttpClient needs to send one request: method, URL, content type,
 * timeout, header map and a params string.
 */
package com.talvalio.sdk.net;

import java.util.Map;

/**
 * One HTTP request: for GET the params go in the query, for POST in the body.
 */
public class RequestBase {
	/**
	 * Extra headers, such as those from ClientInfoWrapper; null means none are added.
	 */
	private Map<String, String> clientInfo;
	/**
	 * HttpClient sends this unchanged, so it must already be encoded.
	 */
	private String params;
	private String method;
	private String dataType;
	private String urlString;
	/**
	 * Milliseconds, used for both connect and read.
	 */
	private int timeOut;

	public Map<String, String> getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(Map<String, String> clientInfo) {
		this.clientInfo = clientInfo;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
