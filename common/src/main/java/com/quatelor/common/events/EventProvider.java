package com.quatelor.common.events;

import com.quatelor.common.NamedThreadFactory;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic implementation of an event provider.
 * 
 * <p>
 * In order to streamline event firing an event provider also offers support for
 * asynchronous event calling with events being queued by means of an
 * {@link ExecutorService}. Exceptions thrown by event listeners are swallowed
 * and logged.
 * 
 * @param <ListenerType>
 *            The type of listeners the event provider supports.
 */
public class EventProvider<ListenerType extends IEventListener> {

	/**
	 * Listener exceptions are logged at warn level with the listener and the stack trace, then the
	 * next listener is called.
	 */
	private static final Logger LOG = LoggerFactory
			.getLogger(EventProvider.class);

	// list of listeners
	private final List<ListenerType> _listeners = new CopyOnWriteArrayList<>();

	// worker for asynchronous event execution
	private ExecutorService _executionEventWorker;

	// if true, the executor was created internally by this event provider
	private boolean _executorOwned = false;

	/**
	 * ctor with event worker name (owned worker will be shut down by
	 * {@link #dispose()}).
	 * 
	 * @param eventWorkerName
	 *            name of the event worker thread.
	 */
	public EventProvider(String eventWorkerName) {
		// A single worker thread runs queued async calls one at a time, in the order they were
		// submitted.
		_executionEventWorker = Executors
				.newSingleThreadExecutor(new NamedThreadFactory(
						eventWorkerName, true));
		// Marks the worker as created here, so only this worker is shut down by dispose() or when
		// it is replaced.
		_executorOwned = true;
	}

	/**
	 * ctor with event worker
	 * <p>
	 * Provided worker won't be shut down by {@link #dispose()}.
	 * 
	 * @param eventWorker
	 *            worker for event execution.
	 */
	public EventProvider(ExecutorService eventWorker) {
		_executionEventWorker = eventWorker;
		_executorOwned = false;
	}

	/**
	 * Disposes any ressources used by the event provider.
	 */
	public void dispose() {
		// An injected worker is left running because its owner decides its lifetime.
		if (_executorOwned && _executionEventWorker != null) {
			try {
				// shutdown() still lets queued calls run. The wait of up to five seconds gives
				// them time to finish.
				_executionEventWorker.shutdown();
				// give running operations a limited time to finish
				_executionEventWorker.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// keep the interrupt visible to the caller
				Thread.currentThread().interrupt();
			}
			// Runs even after a timeout or an interrupt. It stops any calls that are still queued
			// or running.
			_executionEventWorker.shutdownNow();
		}
		// remove any left over listeners
		clearListeners();
	}

	/**
	 * Clears the list of listeners.
	 */
	public void clearListeners() {
		_listeners.clear();
	}

	/**
	 * Sets the event worker of an event provider.
	 * 
	 * <p>
	 * Does nothing if the current event worker is the provided one.
	 * 
	 * <p>
	 * The current event worker is shut down only if it is owned by the event
	 * provider. The new event worker is never owned by the event provider.
	 * 
	 * @param newEventWorker
	 *            the event worker to replace the current one.
	 */
	public void setEventWorker(ExecutorService newEventWorker) {
		// Passing the current worker again does nothing, so an owned worker is neither shut down
		// nor marked as not owned.
		if (newEventWorker != _executionEventWorker) {
			if (_executionEventWorker != null && _executorOwned) {
				// Not awaited: calls already queued on the old worker may still run after the new
				// one is set.
				_executionEventWorker.shutdown();
			}
			// A null worker is accepted here, but callListenersAsync then throws
			// IllegalStateException until a worker is set.
			_executorOwned = false;
			_executionEventWorker = newEventWorker;
		}
	}

	/**
	 * Adds the given listener.
	 * 
	 * <p>
	 * throws {@link IllegalArgumentException} in case the listener already
	 * exists.
	 * 
	 * @param listener
	 *            listener to add.
	 * @throws IllegalArgumentException
	 *             if listener is already registered.
	 */
	public void addListener(final ListenerType listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		// Duplicates are detected with equals(), not identity.
		if (_listeners.contains(listener)) {
			throw new IllegalArgumentException("Listener " + listener
					+ " is already registered");
		}
		_listeners.add(listener);
	}

	/**
	 * Removes the given listener - does nothing if the given listener is not
	 * known by the event provider.
	 * 
	 * @param listener
	 *            listener to remove.
	 * 
	 * @throws IllegalArgumentException
	 *             if listener is <code>null</code>
	 */
	public void removeListener(ListenerType listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}
		_listeners.remove(listener);
	}

	/**
	 * Schedules a call for the set of current listeners.
	 * 
	 * @param caller
	 *            method call object for the listeners.
	 */
	public void callListenersAsync(final IEventCaller<ListenerType> caller) {
		if (_executionEventWorker == null) {
			throw new IllegalStateException(
					"Can't execute caller asynchronously because "
							+ "event provider does not have an execution worker");
		}
		// Taken on the calling thread. A CopyOnWriteArrayList iterator is a snapshot, so the async
		// run sees the listeners registered at call time and ignores later adds and removes.
		final Iterator<ListenerType> it = _listeners.iterator();
		try {
			_executionEventWorker.execute(new Runnable() {
				@Override
				public void run() {
					while (it.hasNext()) {
						ListenerType listener = it.next();
						// Each listener is guarded on its own, so one failing listener does not
						// stop the rest.
						try {
							caller.callFor(listener);
						} catch (Exception ex) {
							LOG.warn("Exception by calling: " + listener, ex);
						}
					}
				}
			});
		} catch (RejectedExecutionException ex) {
			// A rejected task, for example after the worker was shut down, makes the calls run on
			// the caller's thread over the current list rather than the snapshot.
			LOG.debug("Execution rejected - trying synchronously...");
			callListenersSync(caller);
		}
	}

	/**
	 * Call the callers method for all current listeners synchronously
	 * 
	 * @param caller
	 *            method call object for the listeners.
	 */
	public void callListenersSync(final IEventCaller<ListenerType> caller) {
		callListeners(caller);
	}

	private void callListeners(final IEventCaller<ListenerType> caller) {
		// Iterates a snapshot, so listeners may add or remove themselves during a call without a
		// ConcurrentModificationException.
		for (ListenerType listener : _listeners) {
			try {
				caller.callFor(listener);
			} catch (Exception ex) {
				LOG.warn("Exception by calling: " + listener, ex);
			}
		}
	}

	/**
	 * Returns true if at least one event listener was registered.
	 * 
	 * @return true if at least one event listener was registered.
	 */
	public boolean hasListeners() {
		return (_listeners.size() > 0);
	}
}
