/*
 * Describes an element as it is when an xsi:type attribute gives it another type. Occurrence,
 * nillable, default, fixed, abstract and substitution group come from the base element. Content,
 * attributes and annotation come from the new type. The qualified name adds the xsi:type attribute
 * and its value, so each variant of one element has a distinct name. getFixedAttribute reports
 * xsi:type as a required attribute fixed to that value.
 */
package oracle.bali.xml.grammar.schema.xsi;

import java.util.Collection;
import java.util.Collections;

import oracle.bali.xml.grammar.Annotation;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.SubstitutionGroup;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.grammar.util.TypeUtils;

/**
 * An element definition with the type an <code>xsi:type</code> value names.
 */
final class XsiTypeElementDef
  implements FixedAttributeElementDef
{
  XsiTypeElementDef(ElementDef base, Type type)
  {
    _base = base;
    _type = type;
    QualifiedName baseName = base.getQualifiedName();
    // The value text for the type comes from XsiTypeElementDefProvider, and it serves both the
    // name and the fixed attribute.
    _value = XsiTypeElementDefProvider.getTypeValue(type);
    // The base name plus the xsi type attribute and its value, so two variants of one element
    // never share a name.
    _name = QualifiedName.getQualifiedName(baseName.getNamespace(), baseName.getName(),
                                           XsiTypeElementDefProvider.XSI_NAMESPACE,
                                           "type", _value);
    // Wraps the shared xsi:type attribute definition with this variant's value.
    _fixedAttribute = new FixedAttribute(
      SchemaGrammarProvider.getXsiAttributeDef("type"), _value);
  }

  @Override
  public AttributeDef getFixedAttribute()
  {
    return _fixedAttribute;
  }

  @Override
  public QualifiedName getQualifiedName()
  {
    return _name;
  }

  @Override
  public Type getType()
  {
    return _type;
  }

  @Override
  public Collection<AttributeDef> getAttributeDefs()
  {
    // Only complex types carry attributes, so a simple type gives an empty list.
    if (_type instanceof ComplexType)
      return ((ComplexType)_type).getAttributeDefs();
    return Collections.emptyList();
  }

  @Override
  public synchronized Collection<ElementDef> getElementDefs()
  {
    // Computed from the type on first use and then reused under the object's lock.
    if (_elementDefs == null)
      _elementDefs = TypeUtils.getElementDefs(_type);
    return _elementDefs;
  }

  @Override
  public String getDefaultValue()
  {
    return _base.getDefaultValue();
  }

  @Override
  public String getFixedValue()
  {
    return _base.getFixedValue();
  }

  @Override
  public boolean isAbstract()
  {
    return _base.isAbstract();
  }

  @Override
  public boolean isNillable()
  {
    return _base.isNillable();
  }

  @Override
  public boolean isReference()
  {
    // A variant is never a reference, even when the base element is one.
    return false;
  }

  @Override
  public ElementDef getReferencedElementDef()
  {
    return null;
  }

  @Override
  public SubstitutionGroup getSubstitutionGroup()
  {
    return _base.getSubstitutionGroup();
  }

  @Override
  public int getMinOccurs()
  {
    return _base.getMinOccurs();
  }

  @Override
  public int getMaxOccurs()
  {
    return _base.getMaxOccurs();
  }

  @Override
  public String getName()
  {
    return _base.getName();
  }

  @Override
  public String getTargetNamespace()
  {
    return _base.getTargetNamespace();
  }

  @Override
  public Annotation getAnnotation()
  {
    // The annotation comes from the type, not from the base element.
    return _type.getAnnotation();
  }

  @Override
  public String toString()
  {
    return "XsiTypeElementDef[" + _name + "]";
  }

  /**
   * <code>xsi:type</code> with the variant's type as its fixed value.
   */
  private static final class FixedAttribute
    implements AttributeDef
  {
    /**
     * Takes its name, namespace and type from the xsi:type definition, and is required with the
     * variant's value as its fixed value.
     */
    FixedAttribute(AttributeDef xsiType, String value)
    {
      _xsiType = xsiType;
      _value = value;
    }

    @Override
    public QualifiedName getQualifiedName()
    {
      return _xsiType.getQualifiedName();
    }

    @Override
    public SimpleType getType()
    {
      return _xsiType.getType();
    }

    @Override
    public boolean isRequired()
    {
      return true;
    }

    @Override
    public String getDefaultValue()
    {
      return null;
    }

    @Override
    public String getFixedValue()
    {
      return _value;
    }

    @Override
    public boolean isReference()
    {
      return false;
    }

    @Override
    public String getName()
    {
      return _xsiType.getName();
    }

    @Override
    public String getTargetNamespace()
    {
      return _xsiType.getTargetNamespace();
    }

    @Override
    public Annotation getAnnotation()
    {
      // Has no annotation of its own.
      return null;
    }

    private final AttributeDef _xsiType;
    private final String _value;
  }

  private final ElementDef _base;
  private final Type _type;
  private final String _value;
  private final QualifiedName _name;
  private final AttributeDef _fixedAttribute;
  private Collection<ElementDef> _elementDefs;
}
