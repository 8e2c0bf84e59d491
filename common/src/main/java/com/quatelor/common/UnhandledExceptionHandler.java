/*
 * Logs uncaught thread exceptions as errors through SLF4J but drops ThreadDeath and
 * IllegalMonitorStateException without logging.
 */
package com.quatelor.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler
{

	private static final Logger LOG = LoggerFactory.getLogger(UnhandledExceptionHandler.class);

	@Override
	public void uncaughtException(Thread t, Throwable ex)
	{
		if (ex instanceof ThreadDeath || ex instanceof IllegalMonitorStateException)
		{
			// dont log this exceptions
			return;
		}
		// The thread name leads the message, and the throwable supplies the stack trace.
		LOG.error("Uncaught exception in " + t.getName(), ex);
	}

}
