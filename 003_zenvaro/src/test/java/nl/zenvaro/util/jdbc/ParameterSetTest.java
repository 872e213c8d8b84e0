/*
 * ParameterSet takes values only for the fields declared with addFields and rejects other names
 * with IllegalArgumentException. assertAllFieldsHaveBeenSet fails until every field has a value,
 * and getValues returns the values in declaration order, not put order: fields b, a with a=1, b=2
 * give {2, 1}.
 */
package nl.zenvaro.util.jdbc;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParameterSetTest
{
  @Test
  public void fieldsInOrderAndAllSet()
  {
    ParameterSet lParameterSet = new ParameterSet();
    lParameterSet.addFields(new String[] { "b", "a" });
    try
    {
      lParameterSet.put("c", 1);
      fail();
    }
    catch (IllegalArgumentException e) { }
    lParameterSet.put("a", 1);
    try
    {
      lParameterSet.assertAllFieldsHaveBeenSet();
      fail();
    }
    catch (RuntimeException e) { }
    lParameterSet.put("b", 2);
    lParameterSet.assertAllFieldsHaveBeenSet();
    assertArrayEquals(new Object[] { 2, 1 }, lParameterSet.getValues());
  }
}
