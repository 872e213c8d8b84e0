/*
 * Gathers text between start and finish, then runs it as one JDBC statement on the host's
 * connection.
 */
package nl.evlavel.cheyenne.engine.components;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the Cheyenne engine's Sql component: runs its text on the JDBC connection that the host gives.
 */
public class Sql {

    private final Connection iConnection;
    private final StringBuilder iText = new StringBuilder();
    private String iId;

    public Sql(Connection pConnection) {
        iConnection = pConnection;
    }

    public void setId(String pId) {
        iId = pId;
    }

    public void start() {
        iText.setLength(0);
    }

    public void append(String pText) {
        iText.append(pText);
    }

    public void finish() {
        if (iConnection == null) {
            throw new IllegalStateException("Sql " + iId + ": no database connection for: " + iText.toString().trim());
        }
        try (Statement lStatement = iConnection.createStatement()) {
            lStatement.execute(iText.toString());
        } catch (SQLException e) {
            throw new IllegalStateException("Sql " + iId + " failed: " + e.getMessage(), e);
        }
    }
}
