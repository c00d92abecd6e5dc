package oracle.bali.xml.grammar.schema.xsi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.util.TypeUtils;

/**
 * Makes the <code>xsi:type</code> variants of element definitions: for an
 * element whose declared type is a named type other than anyType and
 * anySimpleType, one FixedAttributeElementDef per named, non-abstract type
 * of the grammars derived from the declared type.  A variant's qualified
 * name carries <code>xsi:type</code> with the type's name in the form
 * <code>{namespace}name</code> (<code>name</code> for no namespace).
 */
public class XsiTypeElementDefProvider
{
  /**
   * The XML Schema instance namespace.
   */
  public static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

  /**
   * The name of the <code>xsi:type</code> attribute.
   */
  public static final QualifiedName XSI_TYPE_ATTR_NAME =
    QualifiedName.getQualifiedName(XSI_NAMESPACE, "type");

  /**
   * Returns the <code>xsi:type</code> variants of an element definition.
   * @param elementDef the element definition
   * @param grammars the grammars whose types are candidates
   * @return new variants, in the grammars' order (empty if none)
   */
  public List<FixedAttributeElementDef> getFixedAttributeElementDefs(
    ElementDef            elementDef,
    Collection<Grammar>   grammars)
  {
    // Types are compared by identity below, so the declared type must be the same Type object the
    // grammars hold.
    Type declared = elementDef.getType();
    // In XML Schema every type derives from anyType, and every simple type from anySimpleType. A
    // declared type of either would therefore make nearly every named type of the grammars a
    // variant.
    if (declared == null || declared.getName() == null ||
        (TypeUtils.XSD_NAMESPACE.equals(declared.getTargetNamespace()) &&
         ("anyType".equals(declared.getName()) ||
          "anySimpleType".equals(declared.getName()))))
      return Collections.emptyList();

    List<FixedAttributeElementDef> variants = new ArrayList<FixedAttributeElementDef>();
    for (Grammar grammar : grammars)
    {
      for (Type type : grammar.getTypes())
      {
        // The declared type itself is left out, so only types strictly below it become variants.
        // An equal but distinct Type object does not count as an ancestor.
        if (type != declared && !type.isAbstract() && _isDerivedFrom(type, declared))
          variants.add(new XsiTypeElementDef(elementDef, type));
      }
    }
    return variants;
  }

  /**
   * @return the value of <code>xsi:type</code> that names a type, in the form
   *         the variants' names carry
   */
  public static String getTypeValue(Type type)
  {
    return QualifiedName.getQualifiedName(type.getTargetNamespace(),
                                          type.getName()).getQualifiedName();
  }

  private static boolean _isDerivedFrom(Type type, Type ancestor)
  {
    // The walk starts at the base type, so a type is never its own ancestor. It ends only at a
    // null base type, which every chain must reach.
    for (Type t = type.getBaseType(); t != null; t = t.getBaseType())
    {
      if (t == ancestor)
        return true;
    }
    return false;
  }
}
