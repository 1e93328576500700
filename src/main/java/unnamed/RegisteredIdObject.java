/*
 * Base class for objects identified by an int id that must be unique within each concrete class.
 * The constructor registers every instance in a static per-class table and throws
 * DuplicateEnumIdException on a repeated id. Equality is identity.
 */
package unnamed;

import java.io.Serializable;
import java.util.Hashtable;

public abstract class RegisteredIdObject implements Serializable {
	private static final Hashtable registry = new Hashtable(5, (float) .75);
	private final int id;

	protected RegisteredIdObject(final int id) {
		this.id = id;
		// register object per class; an id may only be used once
		final Hashtable classRegistry = this.getRegistry(this.getClass());
		// Locks the per-class table so two instances with the same id cannot both pass the check.
		synchronized (classRegistry) {
			final Integer idInteger = new Integer(this.id);
			if (!classRegistry.containsKey(idInteger))
				classRegistry.put(idInteger, this);
			else
				throw new DuplicateEnumIdException(this.getClass(), idInteger);
		}
	}

	private synchronized final Hashtable getRegistry(final Class c) {
		Hashtable classRegistry = (Hashtable) registry.get(c);
		if (classRegistry == null) {
			classRegistry = new Hashtable(5, (float) .75);
			registry.put(c, classRegistry);
		}
		return classRegistry;
	}

	public final int getId() {
		return this.id;
	}

	public final boolean equals(final Object other) {
		return other == this;
	}

	/**
	 * Combines id and class name; for example, id 3 of class a.B hashes the string "3:a.B".
	 */
	public final int hashCode() {
		return (this.getId() + ":" + this.getClass().getName()).hashCode();
	}
}
