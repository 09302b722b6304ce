package publisher;

import java.util.concurrent.Executor;

/**
 * Interface that allows to register listeners that will be notified when the corresponding events
 * are emitted.
 */
public interface Subscriber
{
	/**
	 * Registers the passed listener to be notified when events of the specified <T> type are
	 * emitted.
	 *
	 * @param type     the type of the events the listener wants to subscribe for
	 * @param listener the listener to be notified for the events of the desired type
	 */
	<T> void subscribe(Class<T> type, Listener<? super T> listener);

	/**
	 * Registers the passed listener to be notified when events of the specified <T> type are
	 * emitted. Events will be delivered in the specified {@link Executor}.
	 *
	 * @param type     the type of the events the listener wants to subscribe for
	 * @param executor the executor where events should be delivered
	 * @param listener the listener to be notified for the events of the desired type
	 */
	<T> void subscribeOn(Class<T> type, Executor executor, Listener<? super T> listener);
}
