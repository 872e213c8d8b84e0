package nl.zenvaro.util.jpa;

import java.util.Map;

import nl.zenvaro.util.GenericsUtil;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;

/**
 * Initializer to register all tables and their properties.
 */
public class EclipselinkDescriptorCustomizer implements DescriptorCustomizer
{
  /**
   * Retrieve a specific classdescriptor.
   *
   * @param pClass The class of which to return the ClassDescriptor
   * @return The ClassDescriptor
   */
  @SuppressWarnings("unchecked")
  public static ClassDescriptor getClassDescriptor(final Class pClass)
  {
    // Yields null for a class whose descriptor never passed through customize.
    return iClassDescriptorMap.get(pClass);
  }


  /**
   * Mapping saving the classdescriptors for all customized classes.
   */
  static Map<Class, ClassDescriptor> iClassDescriptorMap;

  static
  {
    // One map shared by all customizer instances and the static lookup.
    iClassDescriptorMap = GenericsUtil.newHashMap();
  }


  /**
   * @see org.eclipse.persistence.config.DescriptorCustomizer#customize(ClassDescriptor)
   */
  public void customize(final ClassDescriptor pClassDescriptor) throws Exception
  {
    System.out.println("Remembering ClassDescriptor for " + pClassDescriptor.getJavaClass());

    // Keyed by the descriptor's Java class, so a later customize call for the same class replaces
    // the earlier descriptor.
    iClassDescriptorMap.put(pClassDescriptor.getJavaClass(), pClassDescriptor);
  }
}
