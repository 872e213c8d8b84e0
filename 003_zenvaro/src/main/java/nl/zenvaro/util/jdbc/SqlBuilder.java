package nl.zenvaro.util.jdbc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.zenvaro.util.JdbcUtil;

/**
 * Opbouw van SQL-statements op basis van een opmaak à
 * la StringBuffer. Met 'append' voeg je de SQL en de verwissel-parameters aan deze
 * SqlBuilder toe in een syntax die zoveel mogelijk aansluit op de append-methode
 * van de StringBuffer.
 */
public class SqlBuilder {
	private static final long serialVersionUID=1L;
	public static final String SOURCECODE_VERSION="$Revision: 1.3 $";

	StringBuffer iStringBuffer=new StringBuffer();
	/**
	 * Holds the parameters in the order they were appended, matching the order of the "?" markers
	 * in the SQL.
	 */
	List iParameters=new ArrayList();


	/** Appendet een tekstje aan de SQL */
	public SqlBuilder append(String part) {
		iStringBuffer.append(part);
		return this;
	}
	/** Appendet een tekstje aan de SQL, met een parameter erbij */
	public SqlBuilder append(String part, Object parameter) {
		iStringBuffer.append(part);
		// The SQL part itself must contain the matching "?"; this method adds no marker.
		iParameters.add(parameter);
		return this;
	}
	/** Appendet een tekstje aan de SQL, met een array van parameters erbij */
	public SqlBuilder append(String part, Object[] parameters) {
		iStringBuffer.append(part);
		// A null array throws NullPointerException; an empty array only appends the text.
		for (int i=0; i<parameters.length; i++) {
			iParameters.add(parameters[i]);
		}
		return this;
	}
	/** Knutselt de 'values'-tekst met een vraagteken per parameter bij elkaar */
	public SqlBuilder appendValuesText() {
		// Emits one "?" per parameter collected so far, e.g. 3 parameters give " values(?,?,?)".
		// Call it after all value parameters are appended.
		append(" values(");
		for (int i=0; i<iParameters.size(); i++) {
			if (i!=0) append(",");
			append("?");
		}
		append(")");
		return this;
	}

	/** Geef de SQL-code van deze builder */
	public String getSql() {
		return iStringBuffer.toString();
	}

	/** Geef de parameters van deze builder */
	public List getParameters() {
		// Read-only view; later appends still show up in it.
		return Collections.unmodifiableList(iParameters);
	}

	/** Geef de parameters van deze builder dus in array-vorm */
	public Object[] getParameterArray() {
		// A fresh array, so changes to it do not affect the builder.
		return iParameters.toArray();
	}

	/** Geeft een PreparedStatement die is opgebouwd uit de SQL en verwissel-parameters */
	public java.sql.PreparedStatement createPreparedStatement(java.sql.Connection connection) throws SQLException {
		java.sql.PreparedStatement lPreparedStatement=connection.prepareStatement(getSql());
		// Parameters are bound by position in the order they were appended.
		JdbcUtil.setParameters(lPreparedStatement, getParameterArray());
		return lPreparedStatement;
	}

	/** Geeft een PreparedStatement die is opgebouwd uit de SQL en verwissel-parameters */
	public java.sql.PreparedStatement prepareStatement(java.sql.Connection connection) throws SQLException { //alias van createPreparedStatement
		return createPreparedStatement(connection);
	}
}// end of class SqlBuilder
