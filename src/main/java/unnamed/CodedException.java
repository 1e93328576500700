/*
 * Checked exception that can be created with or without a message.
 */
package unnamed;

public class CodedException extends Exception {
	
	private int errorCode = 0;
	
	public CodedException() {
		super();
	}
	
	public CodedException(String s) {
		super(s);
	}

}
