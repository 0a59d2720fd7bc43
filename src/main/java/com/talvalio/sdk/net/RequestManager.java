package com.talvalio.sdk.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests off the UI thread; the response is called on the worker thread.
 */
public class RequestManager {
	private static final RequestManager instance = new RequestManager();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static RequestManager getInstance() {
		return instance;
	}

	public void excute(final HttpClient client, final RequestBase request, final Response response) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				client.execute(request, response);
			}
		});
	}
}
