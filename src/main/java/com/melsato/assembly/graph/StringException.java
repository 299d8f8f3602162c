package com.melsato.assembly.graph;

/** Exception whose toString() is just its message */

class StringException extends Exception {
	private String msg;
	
	StringException(String message) {
		msg = message;
	}
	/**
	 * Returns just the message, without the class name that Throwable adds.
	 */
	public String toString() {
		return(msg);
	}
}
