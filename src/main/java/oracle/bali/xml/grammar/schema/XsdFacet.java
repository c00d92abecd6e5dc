/*
 * Holds one constraining facet of a simple type as a kind, a literal value and an annotation, with
 * no target namespace.
 */
package oracle.bali.xml.grammar.schema;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.ConstrainingFacet;

/**
 * One facet value of a simple type.
 */
final class XsdFacet
  implements ConstrainingFacet
{
  XsdFacet(int kind, String value, Annotation annotation)
  {
    _kind = kind;
    _value = value;
    _annotation = annotation;
  }

  @Override
  public String getName()
  {
    // The kind indexes _NAMES. Kind 0 has a null name, and a kind outside 0 to 12 throws
    // ArrayIndexOutOfBoundsException.
    return _NAMES[_kind];
  }

  @Override
  public String getTargetNamespace()
  {
    return null;
  }

  @Override
  public Annotation getAnnotation()
  {
    return _annotation;
  }

  @Override
  public int getKind()
  {
    return _kind;
  }

  @Override
  public String getConstraintValue()
  {
    return _value;
  }

  @Override
  public String toString()
  {
    // For example, a length facet with value 5 prints as length=5.
    return getName() + "=" + _value;
  }

  private final int _kind;
  private final String _value;
  private final Annotation _annotation;

  private static final String[] _NAMES =
  {
    null, "enumeration", "fractionDigits", "length", "maxExclusive", "maxInclusive",
    "maxLength", "minExclusive", "minInclusive", "minLength", "pattern", "totalDigits",
    "whiteSpace"
  };
}
