/*
 * An unchecked exception with a message and an optional cause, so connector failures need no
 * throws clauses.
 */
package org.welrito.swing.connector;

/**
 * Thrown when a connector can't be set up, or can't read or write the model's property.
 */
public class ConnectorException
extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
