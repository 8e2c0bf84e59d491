package com.quatelor.common.events;

/**
 * Calls the event method of one listener.
 * 
 * @param <ListenerType>
 *            The type of listeners called.
 */
public interface IEventCaller<ListenerType extends IEventListener> {

	/**
	 * @param listener
	 *            listener to call.
	 */
	void callFor(ListenerType listener);
}
