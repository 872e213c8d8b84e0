package nl.zenvaro.util;

import java.util.AbstractSequentialList;
import java.util.LinkedList;

/**
 * A TypeToken is the representation of a Java type, which
 * itself can have type arguments, like generics.
 */
public class TypeToken
{
   /**
    * The element of this node (Map)
    */
   private final Class<?> element;

   /**
    * The children of this node (key, value)
    */
   private final AbstractSequentialList<TypeToken> children;

   /**
    * Constructor, taking a Java type
    * @param klass The Java type as class
    */
   public TypeToken(Class<?> klass)
   {
      this.element = klass;
      this.children = new LinkedList<TypeToken>();
   }

   /**
    * Return the type as class
    * @return The type as class
    */
   public Class<?> getElement()
   {
      return this.element;
   }

   /**
    * Return the argument type by number
    * @param index The number of the argument, 0 or higher
    * @return The Type Token of the argument
    */
   public TypeToken get(int index)
   {
      // Throws IndexOutOfBoundsException when the index is beyond the added children.
      return this.children.get(index);
   }

   /**
    * Return all children
    * @return All children
    */
   public Iterable<TypeToken> children()
   {
      return this.children;
   }

   /**
    * Add a child as class and return the just added child
    * @param klass The class of the new child to add to this node
    * @return The newly added child
    */
   TypeToken add(Class<?> klass)
   {
      // Builds a new leaf; its own children can be added to it afterwards through the returned
      // node.
      TypeToken node = new TypeToken(klass);
      this.children.add(node);
      return node;
   }

   /**
    * Add a child as type token
    * @param node The new child token to add to this node
    * @return The Token of the newly added child
    */
   TypeToken add(TypeToken node)
   {
      this.children.add(node);
      return node;
   }
}
