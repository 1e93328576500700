package unnamed;

/**
 * Thrown when the same enum ID is registered for the same Enum class multiple times.
 */
@SuppressWarnings("serial")
public final class DuplicateEnumIdException extends RuntimeException 
{
    DuplicateEnumIdException(final Class p_cls, final Object p_id)
    {
        super("An enum for class " + p_cls.getName() + " is already registered for id " + p_id);
    }
}
