package nl.zenvaro.util.jdbc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.zenvaro.util.JdbcUtil;
import nl.zenvaro.util.LinearMap;

import org.apache.log4j.Logger;

/**
 * For certain dynamic queries it may be useful to have the parameters in an ordered way.
 I.e. when it needs to be known before the actual prepared statement is executed
 whether all fields that are required have been set.
 For such situations there is this parameter class, which can be populated and then
 checked before its values are passed to the prepared statement, like this:
<pre>
ParameterSet lParameters = new ParameterSet();
lParameters.addFields(new String[] { "ID", "DESCRIPTION" });
PreparedStatement lPreparedStatement = lConnection.prepareStatement("select * from inventory where ID=? and DESCRIPTION=?");
lParameters.put("ID", 12345);
lParameters.put("DESCRIPTION", "Truck");
lParameters.assertAllFieldsHaveBeenSet();
Object[] lValues = lParameters.getValues();
</pre>
 */
public class ParameterSet extends LinearMap
{
	/**
	 * Allow the map to know which fields this prepared statement needs.
	 */
	public void addFields(String[] pFields)
	{
		// Each field is added through super.put with a null value, because this class's put only
		// accepts keys that already exist.
		for (int i = 0; i < pFields.length; i++)
		{
			super.put(pFields[i], null);
		}
if(log4j.isDebugEnabled()) log4j.debug("Fields: " + this.keySet());
	}
	/**
	 * The normal map behaviour, with the addition that values can only be put
	 * into the map using fieldnames that already exist in this map.
	 * In addition, keeps track of all keys (fieldnames) who have gotten a value.
	 */
	@Override
	public Object put(Object pKey, Object pValue)
	{
		if (!containsKey(pKey))
		{
			// A value put under an unknown field name throws here, so a mistyped name fails at
			// once instead of at execution.
			throw new IllegalArgumentException(pKey + " does not exist in " + keySet());
		}
if(log4j.isDebugEnabled()) log4j.debug("set parameter to: " + pKey + " = " + pValue);
		// Repeated puts add the key again. Setting a value to null still counts as set, which is
		// why a separate list is kept instead of checking for null values.
		iKeysWhoHaveAValueSet.add(pKey);
		return super.put(pKey, pValue);
	}
	private List iKeysWhoHaveAValueSet = new ArrayList();
	/**
	 * Purge all values, key structure remains.
	 */
	public void clearValues()
	{
		// Resetting values through super.put keeps all keys and their order.
		Iterator lIter = keySet().iterator();
		while (lIter.hasNext())
		{
			super.put(lIter.next(), null);
		}
		iKeysWhoHaveAValueSet.clear();
if(log4j.isDebugEnabled()) log4j.debug("all values cleared");
	}
	/**
	 * Verifies whether all fields of the prepared statement already have a value set.
	 * If not, throws a runtime exception. As a result, the programmer knows which fields
	 * need to set before the prepared statement can be executed.
	 */
	public void assertAllFieldsHaveBeenSet()
	{
		List lMissingFields = new ArrayList(keySet());
		Iterator lIter = iKeysWhoHaveAValueSet.iterator();
		while (lIter.hasNext())
		{
			// remove drops one occurrence per entry, and the list holds the same key repeatedly
			// when it was set repeatedly, so keys set once or more all end up removed.
			lMissingFields.remove(lIter.next());
		}
		if (lMissingFields.size() > 0)
			throw new RuntimeException("Not all fields have been set, the missing fields are " + lMissingFields);
	}
	public String[] getFields()
	{
		// Fields and values come back in key order, as the LinearMap keeps it, so values line up
		// with the "?" placeholders when fields were added in SQL order.
		return (String[])this.keySet().toArray(new String[0]);
	}
	public Object[] getValues()
	{
		return this.values().toArray();
	}
	// =========================================================================
	static Logger log4j = Logger.getLogger(JdbcUtil.class.getName());
}
