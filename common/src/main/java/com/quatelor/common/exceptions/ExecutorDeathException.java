package com.quatelor.common.exceptions;

/**
 * Thrown to end an executor's thread; its message alone is logged.
 */
public class ExecutorDeathException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor with message.
	 * 
	 * @param message
	 *            message describing why the executor ends.
	 */
	public ExecutorDeathException(String message) {
		super(message);
	}
}
