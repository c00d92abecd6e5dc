package oracle.bali.xml.beanmodel;

import java.lang.reflect.Type;

import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * The base of the generated registries that map element names to the
 * bean interfaces generated for them.
 */
public abstract class BeanBaseRegistry
{
  /**
   * Returns the bean interface registered for the element name, or null.
   */
  public Type getClassForQualifiedName(QualifiedName name)
  {
    // Returns null for any name the subclass's map does not hold.
    return getRegistryMap().get(name);
  }

  /**
   * Returns the map from element names to bean interfaces.
   */
  public abstract Map<QualifiedName, Class<? extends XmlBaseType>> getRegistryMap();
}
