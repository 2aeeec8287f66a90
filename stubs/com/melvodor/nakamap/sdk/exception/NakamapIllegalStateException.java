package com.melvodor.nakamap.sdk.exception;

/**
 * Stand-in for the Nakamap SDK's exception for a wrong setup.
 */
public class NakamapIllegalStateException extends RuntimeException {
	public NakamapIllegalStateException(String message) {
		super(message);
	}
}
