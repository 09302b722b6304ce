package publisher;

/**
 * Emits events to the listeners registered with a {@link Subscriber}.
 */
public interface Publisher
{
}
