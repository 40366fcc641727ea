package com.brinono.response;

import android.os.Handler;

/**
 * Sort reply: 1 on "ok", 2 on a rejection, 3 when no HTTP status arrived. The server keeps the
 * order and sends it back as each metrics' "sort" on the next load.
 */
public class SortMetricsResponse extends StatusResponse {

	public SortMetricsResponse(Handler handler) {
		super(handler);
	}

}
