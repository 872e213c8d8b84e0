/*
 * Marker interface with no members; ConnectorFactory returns connectors under this type.
 */
package org.welrito.swing.connector;

public interface Connector {
	
}
