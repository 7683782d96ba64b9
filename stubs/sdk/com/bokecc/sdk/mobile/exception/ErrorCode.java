// Stand-in for the bokecc video cloud SDK's error codes (the codes the app tells apart).
package com.bokecc.sdk.mobile.exception;

public enum ErrorCode {

	INVALID_REQUEST(101), NETWORK_ERROR(102), PROCESS_FAIL(103);

	private final int value;

	ErrorCode(int value) {
		this.value = value;
	}

	public int Value() {
		return value;
	}
}
