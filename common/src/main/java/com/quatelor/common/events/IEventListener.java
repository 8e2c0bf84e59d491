package com.quatelor.common.events;

/**
 * Marker interface of the listeners an {@link EventProvider} calls.
 */
public interface IEventListener {
}
