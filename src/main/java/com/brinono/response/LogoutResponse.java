package com.brinono.response;

/**
 * Logout reply. Nothing waits for it, so the codes go to StatusResponse's own plain handler.
 */
public class LogoutResponse extends StatusResponse {

	public LogoutResponse() {
		super();
	}

}
