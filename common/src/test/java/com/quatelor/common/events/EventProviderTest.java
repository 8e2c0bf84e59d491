/*
 * Tests EventProvider, which calls registered listeners. Async calls run in order on a worker, by
 * default a thread named from the provider's name; after dispose they run on the caller's thread.
 * Duplicate and null listeners are rejected, and a throwing listener does not stop the others. An
 * async call uses the listener list as it stood when the call was queued.
 */
package com.quatelor.common.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class EventProviderTest {

	interface NameListener extends IEventListener {
		void named(String name);
	}

	/** Records each name with the thread that called it. */
	static final class Recorder implements NameListener {
		/**
		 * A copy-on-write list because listeners are called on the worker thread while the test
		 * reads from its own thread.
		 */
		final List<String> _calls = new CopyOnWriteArrayList<>();

		@Override
		public void named(String name) {
			_calls.add(name + "@" + Thread.currentThread().getName());
		}
	}

	@Test
	void callsListenersOnItsNamedWorker() throws Exception {
		EventProvider<NameListener> provider = new EventProvider<>("events");
		Recorder recorder = new Recorder();
		provider.addListener(recorder);
		CountDownLatch done = new CountDownLatch(1);
		provider.callListenersAsync(l -> l.named("async"));
		// Calls run in order on one worker, so when this latch opens the first call has already
		// been recorded.
		provider.callListenersAsync(l -> done.countDown());
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("async@events-1", recorder._calls.get(0));

		// After dispose an async call runs on the calling thread, which lets the test read the
		// result without waiting.
		provider.dispose();
		Recorder late = new Recorder();
		provider.addListener(late);
		provider.callListenersAsync(l -> l.named("late"));
		assertEquals("late@" + Thread.currentThread().getName(), late._calls.get(0));
	}

	@Test
	void listenerRules() throws Exception {
		ExecutorService worker = Executors.newSingleThreadExecutor();
		EventProvider<NameListener> provider = new EventProvider<>(worker);
		Recorder first = new Recorder();
		provider.addListener(first);
		assertThrows(IllegalArgumentException.class, () -> provider.addListener(first));
		assertThrows(IllegalArgumentException.class, () -> provider.addListener(null));
		assertThrows(IllegalArgumentException.class, () -> provider.removeListener(null));

		// The failing listener sits between two recorders, and both recorders are still called
		// once.
		NameListener failing = name -> {
			throw new IllegalStateException("failing listener");
		};
		provider.addListener(failing);
		Recorder last = new Recorder();
		provider.addListener(last);
		provider.callListenersSync(l -> l.named("sync"));
		assertEquals(1, first._calls.size());
		assertEquals(1, last._calls.size());

		CountDownLatch release = new CountDownLatch(1);
		// Blocks the single worker so the next async call is queued behind it while listeners
		// change.
		worker.execute(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		provider.callListenersAsync(l -> l.named("snapshot"));
		Recorder added = new Recorder();
		provider.addListener(added);
		provider.removeListener(first);
		release.countDown();
		worker.shutdown();
		assertTrue(worker.awaitTermination(5, TimeUnit.SECONDS));
		// first, removed after queuing, still got "snapshot" and added got nothing, so the
		// listener list is captured when the call is queued.
		assertEquals(2, first._calls.size());
		assertEquals(2, last._calls.size());
		assertTrue(added._calls.isEmpty());

		// With no worker, async calls throw IllegalStateException instead of running inline.
		provider.setEventWorker(null);
		assertThrows(IllegalStateException.class, () -> provider.callListenersAsync(l -> l.named("x")));
		provider.dispose();
	}
}
