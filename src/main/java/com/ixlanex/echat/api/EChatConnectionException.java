/*
 * Checked exception carrying a numeric errorCode beside the message and an optional cause;
 * CODE_UNINIT (-1) is the one code defined here.
 */
package com.ixlanex.echat.api;

public class EChatConnectionException extends Exception {

	private static final long serialVersionUID = 4430170545438361888L;
	public static final int CODE_UNINIT = -1;
	public int errorCode = 0;

	public EChatConnectionException(int errorCode, String errorMsg,
			Throwable cause) {
		super(errorMsg, cause);
		this.errorCode = errorCode;
	}

	public EChatConnectionException(int errorCode, String errorMsg) {
		this(errorCode, errorMsg, null);
	}

}
