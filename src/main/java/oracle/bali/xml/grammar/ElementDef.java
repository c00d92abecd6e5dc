package oracle.bali.xml.grammar;

import java.util.Collection;

/**
 * The definition of an element.  A global definition occurs once (minimum
 * and maximum occurrence 1); a definition found in a content model carries
 * the occurrence range of its particle.  A reference to a global definition
 * answers with the referenced definition's name, type and properties.
 */
public interface ElementDef
  extends Particle
{
  /**
   * @return the name and namespace of the element
   */
  public QualifiedName getQualifiedName();

  /**
   * @return the type of the element, never null
   */
  public Type getType();

  /**
   * @return the attribute definitions allowed on the element (empty for a
   *         simple type), in declaration order, the inherited ones included
   */
  public Collection<AttributeDef> getAttributeDefs();

  /**
   * @return the attribute definition with the given qualified name, or null
   */
  public default AttributeDef getAttributeDefByName(QualifiedName name)
  {
    for (AttributeDef def : getAttributeDefs())
    {
      // Identity comparison relies on QualifiedName interning, where one namespace and name always
      // give one object. A name that carries a discriminating attribute is a different object, so
      // it only matches a fixed-attribute variant.
      if (def.getQualifiedName() == name)
        return def;
    }
    return null;
  }

  /**
   * @return the attribute definition with the given name in no namespace,
   *         or null
   */
  public default AttributeDef getAttributeDefByName(String name)
  {
    // The name is taken in no namespace, so an attribute in a namespace is never found through
    // this overload.
    return getAttributeDefByName(QualifiedName.getQualifiedName(name));
  }

  /**
   * @return the attribute definition with the given namespace and name, or
   *         null
   */
  public default AttributeDef getAttributeDefByName(String namespace, String name)
  {
    return getAttributeDefByName(QualifiedName.getQualifiedName(namespace, name));
  }

  /**
   * Returns the definitions of the child elements the content model allows,
   * in content model order, one per name.  The members of the substitution
   * groups of the allowed elements are included after their heads.
   * @return the allowed child element definitions
   */
  public Collection<ElementDef> getElementDefs();

  /**
   * @return the definition of the allowed child element with the given
   *         qualified name, or null
   */
  public default ElementDef getElementDefByName(QualifiedName name)
  {
    for (ElementDef def : getElementDefs())
    {
      if (def.getQualifiedName() == name)
        return def;
    }
    return null;
  }

  /**
   * @return the first definition of an allowed child element with the given
   *         local name, whatever its namespace, or null
   */
  public default ElementDef getElementDefByName(String name)
  {
    for (ElementDef def : getElementDefs())
    {
      // Only the local name is compared. If two allowed children share a local name in different
      // namespaces, the first in content model order is returned.
      if (def.getName().equals(name))
        return def;
    }
    return null;
  }

  /**
   * @return the definition of the allowed child element with the given
   *         namespace and name, or null
   */
  public default ElementDef getElementDefByName(String namespace, String name)
  {
    // An empty namespace is held as null, so "" and null find the same child.
    return getElementDefByName(QualifiedName.getQualifiedName(namespace, name));
  }

  /**
   * @return the default value of the element's simple content, or null
   */
  public String getDefaultValue();

  /**
   * @return the fixed value of the element's simple content, or null
   */
  public String getFixedValue();

  /**
   * @return true if the element is abstract and never appears itself
   */
  public boolean isAbstract();

  /**
   * @return true if an instance may be empty with <code>xsi:nil="true"</code>
   */
  public boolean isNillable();

  /**
   * @return true if this definition is a reference to a global definition
   */
  public boolean isReference();

  /**
   * @return the referenced global definition for a reference, or null
   */
  public ElementDef getReferencedElementDef();

  /**
   * @return the elements that may substitute for this one, never null
   */
  public SubstitutionGroup getSubstitutionGroup();
}
