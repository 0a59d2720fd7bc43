/*
 * Performs one blocking HTTP exchange described by a RequestBase and reports to the Response. A
 * non-2xx reply calls onFailure with the status code. Anything that throws calls onFailure with -1
 * and the exception text. Otherwise onSuccess gets the body read as UTF-8. The connection is
 * disconnected in every case, and RequestManager runs this on a worker thread.
 */
package com.talvalio.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs a RequestBase over HttpURLConnection; a 2xx status is a success, anything else a failure.
 */
public class HttpClient {
	public void execute(RequestBase request, Response response) {
		HttpURLConnection connection = null;
		try {
			boolean isGet = "GET".equalsIgnoreCase(request.getMethod());
			String url = request.getUrlString();
			if (isGet && request.getParams() != null) {
				// For GET the params string becomes the query, joined with & when the URL already
				// has one; "h/a?x=1" with "b=2" becomes "h/a?x=1&b=2".
				url += (url.contains("?") ? "&" : "?") + request.getParams();
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(request.getMethod());
			// The same millisecond timeout limits both connecting and reading; zero means no
			// limit.
			connection.setConnectTimeout(request.getTimeOut());
			connection.setReadTimeout(request.getTimeOut());
			connection.setRequestProperty("Content-Type", request.getDataType());
			if (request.getClientInfo() != null) {
				for (Map.Entry<String, String> header : request.getClientInfo().entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (!isGet && request.getParams() != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(request.getParams().getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				response.onFailure(code, connection.getResponseMessage());
				return;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			response.onSuccess(code, connection.getResponseMessage(), body.toString("UTF-8"));
		} catch (Exception e) {
			response.onFailure(-1, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
