/*
 * Reports a thread's uncaught exception at SEVERE to the java.util.logging logger it was given,
 * and always also as a warning with stack trace through SLF4J.
 */
package com.quatelor.common;

import com.quatelor.common.exceptions.ExecutorDeathException;

import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UncaughtExceptionLogHandler implements Thread.UncaughtExceptionHandler
{
	private static final Logger LOG = LoggerFactory.getLogger(UncaughtExceptionLogHandler.class);
	private java.util.logging.Logger _logger;

	public UncaughtExceptionLogHandler(java.util.logging.Logger logger)
	{
		this._logger = logger;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		// ExecutorDeathException goes to the java.util.logging logger as its message alone,
		// without thread name or stack trace.
		if (e instanceof ExecutorDeathException)
		{
			_logger.log(Level.SEVERE, e.getMessage());
		}
		else
		{
			_logger.log(Level.SEVERE, "Thread " + t.getName() + ": " + e.getMessage(), e);
		}
		LOG.warn("Exception in Thread " + t.getName(), e);
	}
}
