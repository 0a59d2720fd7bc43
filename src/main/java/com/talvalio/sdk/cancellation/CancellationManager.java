package com.talvalio.sdk.cancellation;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open cancellation pages, all closed when the account is cancelled.
 */
public class CancellationManager {
	public static final List<Activity> list = new ArrayList<Activity>();
}
