package nl.zenvaro.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Tree of type tokens, built from the generic type arguments of the superclass.
 */
public class TypeTokenTree<T>
{
   /**
    * The root node of the tree structure
    */
   private final TypeToken root;

   /**
    * Constructor for anonymous class construction
    */
   public TypeTokenTree()
   {
      // getClass() returns the runtime subclass, so this only works for an anonymous or extending
      // subclass with type arguments, e.g. new TypeTokenTree<Map<String,Integer>>(){}.
      this.root = this.retrieve(this.getClass());
   }

   /**
    * Constructor for extending classes construction
    * @param klass The extending class
    */
   public TypeTokenTree(Class<?> klass)
   {
      this.root = this.retrieve(klass);
   }

   /**
    * Return the root of the type hierarchy
    * @return The root of the type hierarchy
    */
   public TypeToken getRoot()
   {
      return this.root;
   }

   /**
    * Walk the class hierarchy and add this as a root node to the tree
    */
   private TypeToken retrieve(final Class<?> klass)
   {
      // Obtain a container for the type arguments
      Type superclass = klass.getGenericSuperclass();

      // A plain Class superclass means no type arguments were given, so there is nothing to read.
      if(superclass instanceof Class)
      {
         // The root node holds the given class itself; its children are the superclass's type
         // arguments.
         throw new TypeNotPresentException("Should be anonymous or extended", new ClassCastException());
      }

      // Create a new node
      TypeToken node = new TypeToken(klass);

      // Add parameters as subnodes
      for(Type t : ((ParameterizedType)superclass).getActualTypeArguments())
      {
         node.add(this.retrieve(t));
      }

      return node;
   }

   /**
    * Walk the type hierarchy and add it as a subtree
    */
   private TypeToken retrieve(final Type type)
   {
      // Container for the new node
      TypeToken node;

      // Check type: just a class or a parameterized type?
      if(type instanceof Class<?>)
      {
         // Create a new leaf
         node = new TypeToken((Class<?>)type);
      }
      else if(type instanceof ParameterizedType)
      {
         // Obtain raw type
         Type rawType = ((ParameterizedType)type).getRawType();

         // Create a new node
         node = this.retrieve(rawType);

         // Add the parameterized types
         for(Type arg : ((ParameterizedType)type).getActualTypeArguments())
         {
            node.add(this.retrieve(arg));
         }
      }
      else
      {
         // Type variables, wildcards and generic arrays are rejected, so every argument must be
         // concrete.
         throw new IllegalArgumentException("Illegal parameter type " + type);
      }

      return node;
   }
}
