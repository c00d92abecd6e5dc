/*
 * Wraps a Xerces element declaration, together with the particle that places it and the global def
 * it refers to when there are any, and answers element questions through the model. Attribute and
 * child element queries delegate to the declared type: complex types answer them, and simple types
 * give empty results. A reference shares the substitution group of its target, which the target
 * creates lazily.
 */
package oracle.bali.xml.grammar.schema;

import java.util.Collection;
import java.util.Collections;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SubstitutionGroup;
import oracle.bali.xml.grammar.Type;

import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;

/**
 * An element declaration: global (no particle), local (in a particle) or a
 * reference to a global one (in a particle).
 */
final class XsdElementDef
  extends XsdComponent
  implements ElementDef
{
  XsdElementDef(XsdModel              model,
                XSElementDeclaration  declaration,
                XSParticle            particle,
                XsdElementDef         referenced)
  {
    super(model, particle);
    _declaration = declaration;
    _referenced = referenced;
    // The namespace goes through XsdModel.normalize before the name is built, once.
    _name = QualifiedName.getQualifiedName(XsdModel.normalize(declaration.getNamespace()),
                                           declaration.getName());
  }

  @Override
  public String getName()
  {
    return _name.getName();
  }

  @Override
  public String getTargetNamespace()
  {
    return _name.getNamespace();
  }

  @Override
  public QualifiedName getQualifiedName()
  {
    return _name;
  }

  @Override
  public Type getType()
  {
    return getModel().getType(_declaration.getTypeDefinition());
  }

  @Override
  public Collection<AttributeDef> getAttributeDefs()
  {
    Type type = getType();
    // Simple types have no attributes, so an empty list is returned.
    if (type instanceof ComplexType)
      return ((ComplexType)type).getAttributeDefs();
    return Collections.emptyList();
  }

  @Override
  public Collection<ElementDef> getElementDefs()
  {
    Type type = getType();
    // Needs the XsdComplexType itself, because the cached child defs live there; any other type
    // gives an empty list.
    if (type instanceof XsdComplexType)
      return ((XsdComplexType)type).getChildElementDefs();
    return Collections.emptyList();
  }

  @Override
  public ElementDef getElementDefByName(QualifiedName name)
  {
    Type type = getType();
    // Looks the name up in the type's cached map; gives null for simple types or unknown names.
    if (type instanceof XsdComplexType)
      return ((XsdComplexType)type).getChildElementDef(name);
    return null;
  }

  @Override
  public String getDefaultValue()
  {
    // Read from the declaration alone; unlike attributes, there is no use to override it.
    return (_declaration.getConstraintType() == XSConstants.VC_DEFAULT) ?
      _declaration.getConstraintValue() : null;
  }

  @Override
  public String getFixedValue()
  {
    return (_declaration.getConstraintType() == XSConstants.VC_FIXED) ?
      _declaration.getConstraintValue() : null;
  }

  @Override
  public boolean isAbstract()
  {
    return _declaration.getAbstract();
  }

  @Override
  public boolean isNillable()
  {
    return _declaration.getNillable();
  }

  @Override
  public boolean isReference()
  {
    return _referenced != null;
  }

  @Override
  public ElementDef getReferencedElementDef()
  {
    return _referenced;
  }

  @Override
  public SubstitutionGroup getSubstitutionGroup()
  {
    // A reference delegates, so it and its global target share one substitution group object.
    if (_referenced != null)
      return _referenced.getSubstitutionGroup();
    // The lock is taken only after the reference check, which reads a final field alone.
    synchronized (this)
    {
      if (_substitutionGroup == null)
        _substitutionGroup = new XsdSubstitutionGroup(this);
      return _substitutionGroup;
    }
  }

  /**
   * @return the Xerces declaration
   */
  XSElementDeclaration getDeclaration()
  {
    return _declaration;
  }

  @Override
  XSObjectList getAnnotations()
  {
    return _declaration.getAnnotations();
  }

  private final XSElementDeclaration _declaration;
  private final XsdElementDef _referenced;
  private final QualifiedName _name;
  private SubstitutionGroup _substitutionGroup;
}
