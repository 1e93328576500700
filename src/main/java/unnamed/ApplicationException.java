/*
 * Defines an unchecked exception, which callers need not declare or catch, with an optional
 * message.
 */
package unnamed;

public class ApplicationException extends RuntimeException {

	public ApplicationException() {
		super();
	}

	public ApplicationException(String message) {
		super(message);
	}

}
