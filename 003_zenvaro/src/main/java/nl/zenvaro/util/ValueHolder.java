/*
 * Mutable single-slot holder for one value of type T; setValue and getValue simply delegate to set
 * and get.
 */
package nl.zenvaro.util;

public class ValueHolder<T>
{
   private T iValue;

   public ValueHolder()
   {
   }

   public ValueHolder(T value)
   {
      set(value);
   }

   public void set(T value)
   {
      iValue = value;
   }

   public T get()
   {
      return iValue;
   }

   public void setValue(T value)
   {
      set(value);
   }

   public T getValue()
   {
      return get();
   }
}
