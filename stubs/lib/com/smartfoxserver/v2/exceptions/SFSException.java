/* Stand-in for the SmartFox client API (not served by any registry): the error an event listener may throw. */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
	public SFSException(String message) {
		super(message);
	}
}
