package com.quatelor.common.persistence;

import com.quatelor.common.exceptions.KUKARuntimeException;

/**
 * Data source related runtime exception.
 */
public abstract class DataSourceRuntimeException extends KUKARuntimeException {

	/**
	 * Keep this value unchanged while the serialized form stays compatible, or deserializing older
	 * instances fails.
	 */
	private static final long serialVersionUID = 2620239134765823064L;

	/**
	 * Constructor with message.
	 * 
	 * @param message
	 *            message describing the error.
	 */
	public DataSourceRuntimeException(String message) {
		super(message);
	}

	/**
	 * Constructor with message and cause.
	 * 
	 * @param reason
	 *            message describing the error.
	 * @param cause
	 *            cause of this exception.
	 */
	public DataSourceRuntimeException(String reason, Throwable cause) {
		super(reason, cause);
	}

	/**
	 * Constructor with cause.
	 * 
	 * @param cause
	 *            cause of this exception.
	 */
	public DataSourceRuntimeException(Throwable cause) {
		super(cause);
	}

}
