/*
 * Wraps a Xerces complex type definition and maps its content type, derivation, attributes and
 * content model onto the grammar interfaces. Attribute defs, the content group and the child
 * element defs are each built lazily under the object's lock and then cached. Extension types list
 * inherited attributes first. A type without a particle gets an empty sequence, and a lone element
 * or wildcard particle is wrapped as a one-member sequence.
 */
package oracle.bali.xml.grammar.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContentGroup;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.util.TypeUtils;

import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * A complex type.
 */
final class XsdComplexType
  extends XsdType
  implements ComplexType
{
  XsdComplexType(XsdModel model, XSComplexTypeDefinition definition)
  {
    super(model, definition);
    _definition = definition;
  }

  @Override
  public int getVariety()
  {
    switch (_definition.getContentType())
    {
      case XSComplexTypeDefinition.CONTENTTYPE_EMPTY:
        return VARIETY_EMPTY;
      case XSComplexTypeDefinition.CONTENTTYPE_SIMPLE:
        return VARIETY_SIMPLE;
      case XSComplexTypeDefinition.CONTENTTYPE_MIXED:
        return VARIETY_MIXED;
      // Any other content type, element-only included, maps to element-only.
      default:
        return VARIETY_ELEMENT_ONLY;
    }
  }

  @Override
  public int getDerivationMethod()
  {
    // Every derivation other than extension is reported as restriction.
    return (_definition.getDerivationMethod() == XSConstants.DERIVATION_EXTENSION) ?
      DERIVATION_EXTENSION : DERIVATION_RESTRICTION;
  }

  @Override
  public boolean isAbstract()
  {
    return _definition.getAbstract();
  }

  /**
   * The base type's attributes come first, in the base type's order.
   */
  @Override
  public synchronized Collection<AttributeDef> getAttributeDefs()
  {
    if (_attributeDefs == null)
    {
      List<AttributeDef> defs = new ArrayList<AttributeDef>(
        getModel().getAttributeDefs(_definition.getAttributeUses()));
      Type base = getBaseType();
      // Only extension of a complex base reorders; restriction keeps the order Xerces gives.
      if (base instanceof ComplexType && getDerivationMethod() == DERIVATION_EXTENSION)
      {
        List<AttributeDef> ordered = new ArrayList<AttributeDef>(defs.size());
        for (AttributeDef def : ((ComplexType)base).getAttributeDefs())
        {
          // Each base def present here is moved into place in the base's order, and the rest are
          // appended. For example, base [a, b] with uses [c, a, b] gives [a, b, c].
          if (defs.remove(def))
            ordered.add(def);
        }
        ordered.addAll(defs);
        defs = ordered;
      }
      _attributeDefs = Collections.unmodifiableList(defs);
    }
    return _attributeDefs;
  }

  @Override
  public Wildcard getAttributeWildcard()
  {
    return (Wildcard)getModel().getComponent(_definition.getAttributeWildcard());
  }

  @Override
  public synchronized ContentGroup getContentGroup()
  {
    if (_contentGroup == null)
    {
      XSParticle particle = _definition.getParticle();
      // With no particle, the type gets an empty sequence with no components.
      if (particle == null)
        _contentGroup = new XsdContentGroup(getModel(), null, null, null, null);
      else if (particle.getTerm() instanceof XSModelGroup)
        _contentGroup = (ContentGroup)getModel().getParticle(particle);
      else
        _contentGroup = new XsdContentGroup(getModel(), particle);
    }
    return _contentGroup;
  }

  @Override
  public SimpleType getContentSimpleType()
  {
    if (_definition.getContentType() != XSComplexTypeDefinition.CONTENTTYPE_SIMPLE)
      return null;
    return (SimpleType)getModel().getType(_definition.getSimpleType());
  }

  /**
   * @see TypeUtils#getElementDefs
   */
  synchronized Collection<ElementDef> getChildElementDefs()
  {
    if (_childElementDefs == null)
    {
      _childElementDefs = TypeUtils.getElementDefs(this);
      // The map lets getChildElementDef look defs up by name. If two defs share a name, the later
      // one in the list wins.
      Map<QualifiedName, ElementDef> byName = new HashMap<QualifiedName, ElementDef>();
      for (ElementDef def : _childElementDefs)
        byName.put(def.getQualifiedName(), def);
      _childElementDefsByName = byName;
    }
    return _childElementDefs;
  }

  /**
   * @return the allowed child element definition of a name, or null
   */
  synchronized ElementDef getChildElementDef(QualifiedName name)
  {
    // Builds the list and map if needed. The lock is re-entrant, so the nested synchronized call
    // does not block.
    getChildElementDefs();
    return _childElementDefsByName.get(name);
  }

  @Override
  XSObjectList getAnnotations()
  {
    return _definition.getAnnotations();
  }

  private final XSComplexTypeDefinition _definition;
  private List<AttributeDef> _attributeDefs;
  private ContentGroup _contentGroup;
  private Collection<ElementDef> _childElementDefs;
  private Map<QualifiedName, ElementDef> _childElementDefsByName;
}
