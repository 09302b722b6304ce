/*
 * Stateless singleton factory with which the component container builds DataCollectionCheckerImpl,
 * passing the Context that getComponent declares as required.
 */
package datacollection;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Factory that creates the data collection checker from the component container.
 */
final class DataCollectionRegistrar implements ComponentFactory
{
	/**
	 * One shared instance is enough because the factory holds no state.
	 */
	private static final DataCollectionRegistrar INSTANCE = new DataCollectionRegistrar();

	private DataCollectionRegistrar()
	{
	}

	public static ComponentFactory getInstance()
	{
		return INSTANCE;
	}

	@Override
	public Object create(ComponentContainer container)
	{
		return new DataCollectionCheckerImpl(container.get(Context.class));
	}
}
