/*
 * Wraps a Xerces attribute declaration, together with the attribute use that places it in a type
 * or group when there is one, and answers the grammar's questions from both. The qualified name is
 * built once, with the namespace normalized through the model. The type comes from the model, and
 * value constraints prefer the use over the declaration.
 */
package oracle.bali.xml.grammar.schema;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.SimpleType;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSObjectList;

/**
 * An attribute declaration, global (no use) or as used by a complex type or
 * attribute group.
 */
final class XsdAttributeDef
  extends XsdComponent
  implements AttributeDef
{
  XsdAttributeDef(XsdModel model, XSAttributeDeclaration declaration, XSAttributeUse use)
  {
    super(model);
    _declaration = declaration;
    _use = use;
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
  public SimpleType getType()
  {
    return (SimpleType)getModel().getType(_declaration.getTypeDefinition());
  }

  @Override
  public boolean isRequired()
  {
    // A global declaration with no use is never required.
    return (_use != null) && _use.getRequired();
  }

  @Override
  public String getDefaultValue()
  {
    return _constraint(XSConstants.VC_DEFAULT);
  }

  @Override
  public String getFixedValue()
  {
    return _constraint(XSConstants.VC_FIXED);
  }

  @Override
  public boolean isReference()
  {
    // True only for a use whose declaration is global, that is, a use that refers to a top-level
    // attribute.
    return (_use != null) && (_declaration.getScope() == XSConstants.SCOPE_GLOBAL);
  }

  @Override
  XSObjectList getAnnotations()
  {
    return _declaration.getAnnotations();
  }

  private String _constraint(short kind)
  {
    // A use with its own constraint hides the declaration's: a declaration with default x and a
    // use with fixed y gives no default and fixed y.
    if (_use != null && _use.getConstraintType() != XSConstants.VC_NONE)
      return (_use.getConstraintType() == kind) ? _use.getConstraintValue() : null;
    return (_declaration.getConstraintType() == kind) ? _declaration.getConstraintValue() : null;
  }

  private final XSAttributeDeclaration _declaration;
  private final XSAttributeUse _use;
  private final QualifiedName _name;
}
