package com.quatelor.common.exceptions;

/**
 * Base class of the library's unchecked exceptions.
 */
public class KUKARuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor with message.
	 * 
	 * @param message
	 *            message describing the error.
	 */
	public KUKARuntimeException(String message) {
		super(message);
	}

	/**
	 * Constructor with message and cause.
	 * 
	 * @param message
	 *            message describing the error.
	 * @param cause
	 *            cause of this exception.
	 */
	public KUKARuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor with cause.
	 * 
	 * @param cause
	 *            cause of this exception.
	 */
	public KUKARuntimeException(Throwable cause) {
		super(cause);
	}
}
