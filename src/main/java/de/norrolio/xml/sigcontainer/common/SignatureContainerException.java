/*
 * Checked exception for signature container failures, offering the four standard constructor forms
 * that pass message and cause to Exception.
 */
package de.norrolio.xml.sigcontainer.common;

public class SignatureContainerException extends Exception {

	private static final long serialVersionUID = 1L;

	public SignatureContainerException() {
		super();
	}

	public SignatureContainerException(String message) {
		super(message);
	}

	public SignatureContainerException(String message, Throwable cause) {
		super(message, cause);
	}

	public SignatureContainerException(Throwable cause) {
		super(cause);
	}
	
}
