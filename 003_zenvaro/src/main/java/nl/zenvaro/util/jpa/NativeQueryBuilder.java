package nl.zenvaro.util.jpa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * A class is used to build SQL queries. The class has the ability to keep
 * track of parameters and use them in insert queries (see method
 * appendValuesText()).
 *
 * The result of a NativeQueryBuilder instance is a native (meaning not
 * object oriented) query. That means a query that works with a database table,
 * instead of with entities. This type query is handy e.g. when using temp tables
 * that are created via a native query too.
 */
public class NativeQueryBuilder {

    private static final long serialVersionUID = 1L;
    public final static String SOURCECODE_VERSION = "$Revision: 1.3 $";

    /**
     * SQL text and positional parameters grow together; the order of parameters must match the
     * order of "?" markers in the text.
     */
    StringBuffer iStringBuffer = new StringBuffer();
    List<Object> iParameters = new ArrayList<Object>();

    public void append(final String part) {
        iStringBuffer.append(part);
    }

    public void append(final String part, final Object parameter) {
        iStringBuffer.append(part);
        iParameters.add(parameter);
    }

    public void append(final String part, final Object[] parameters) {
        iStringBuffer.append(part);
        for (int i = 0; i < parameters.length; i++) {
            iParameters.add(parameters[i]);
        }
    }

    /**
     * Emits one "?" per parameter collected so far, e.g. three parameters give " values(?,?,?)";
     * call it after all column values are appended.
     */
    public void appendValuesText() {
        append(" values(");
        for (int i = 0; i < iParameters.size(); i++) {
            if (i != 0) {
                append(",");
            }
            append("?");
        }
        append(")");
    }

    public String getSql() {
        return iStringBuffer.toString();
    }

    public List<Object> getParameters() {
        return Collections.unmodifiableList(iParameters);
    }

    /**
     * JPA positional parameters are 1-based, so list index 0 binds to ?1.
     */
    public Query createNativeQuery(EntityManager entityManager) {
        Query lQuery = entityManager.createNativeQuery(getSql());
        for (int i = 0; i < iParameters.size(); i++) {
            lQuery.setParameter(i + 1, iParameters.get(i));
        }
        return lQuery;
    }
}
