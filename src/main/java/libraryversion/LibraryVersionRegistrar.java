/*
 * Stateless singleton factory that the component container calls to build HeartBeatInfoImpl from
 * the registered LibraryVersion set and the process-wide LibraryVersionStore.
 */
package libraryversion;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Factory that creates the heart beat info from the registered library versions.
 */
final class LibraryVersionRegistrar implements ComponentFactory
{
	private static final LibraryVersionRegistrar INSTANCE = new LibraryVersionRegistrar();

	private LibraryVersionRegistrar()
	{
	}

	public static ComponentFactory getInstance()
	{
		return INSTANCE;
	}

	@Override
	public Object create(ComponentContainer container)
	{
		return new HeartBeatInfoImpl(container.setOf(LibraryVersion.class),
				LibraryVersionStore.getInstance());
	}
}
