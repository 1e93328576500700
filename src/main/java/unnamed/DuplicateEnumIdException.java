package unnamed;

/**
 * Thrown when the same enum ID is registered for the same Enum class multiple times.
 */
@SuppressWarnings("serial")
public final class DuplicateEnumIdException extends RuntimeException 
{
    DuplicateEnumIdException(final Class cls, final Object id)
    {
        super("An enum for class " + cls.getName() + " is already registered for id " + id);
    }
}
