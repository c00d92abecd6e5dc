/*
 * Reads the name, target namespace and base type shared by simple and complex types from their
 * Xerces type definition.
 */
package oracle.bali.xml.grammar.schema;

import oracle.bali.xml.grammar.Type;

import org.apache.xerces.xs.XSTypeDefinition;

/**
 * Base of the simple and complex types: what they read alike from their
 * Xerces type definition.
 */
abstract class XsdType
  extends XsdComponent
  implements Type
{
  XsdType(XsdModel model, XSTypeDefinition definition)
  {
    super(model);
    _typeDefinition = definition;
  }

  @Override
  public String getName()
  {
    return _typeDefinition.getAnonymous() ? null : _typeDefinition.getName();
  }

  @Override
  public String getTargetNamespace()
  {
    return XsdModel.normalize(_typeDefinition.getNamespace());
  }

  @Override
  public Type getBaseType()
  {
    XSTypeDefinition base = _typeDefinition.getBaseType();
    // A definition that is its own base, as xs:anyType is in Xerces, gives null so walks up the
    // chain end. Other bases go through the model, so built-in bases come from BUILT_INS.
    return (base == null || base == _typeDefinition) ? null : getModel().getType(base);
  }

  private final XSTypeDefinition _typeDefinition;
}
