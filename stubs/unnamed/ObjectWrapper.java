// Stands in for Play services' ObjectWrapper: wraps an object as an IObjectWrapper and back.
package unnamed;

public final class ObjectWrapper extends RemoteStub implements IObjectWrapper {
	private final Object wrapped;

	private ObjectWrapper(Object wrapped) {
		super(DESCRIPTOR);
		this.wrapped = wrapped;
	}

	public static IObjectWrapper wrap(Object object) {
		return new ObjectWrapper(object);
	}

	public static Object unwrap(IObjectWrapper wrapper) {
		return wrapper == null ? null : ((ObjectWrapper) wrapper).wrapped;
	}
}
