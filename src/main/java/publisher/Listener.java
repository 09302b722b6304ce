package publisher;

/**
 * Notified of the events of type T that it subscribed for.
 */
public interface Listener<T>
{
}
