package com.brinono.response;

import android.os.Handler;

/**
 * Stores the reply's "metrics" after a social-media status change, as PublicMetricsStatus does for
 * the public status, then sends 1.
 */
public class SocialMetricsStatus extends PublicMetricsStatus {

	public SocialMetricsStatus(Handler handler) {
		super(handler);
	}

}
