package com.brinono.response;

/**
 * Reset-password reply. The caller shows its dialog without waiting, so the codes go to
 * StatusResponse's own plain handler.
 */
public class ChangePasswordResponse extends StatusResponse {

	public ChangePasswordResponse() {
		super();
	}

}
