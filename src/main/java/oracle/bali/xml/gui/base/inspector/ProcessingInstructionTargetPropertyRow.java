/*
 * Shows a processing instruction's target as a required, read-only row. Every way of setting or
 * resetting the value throws UnsupportedOperationException with a translated required-field
 * message, while reading returns the target of the row's node.
 */
package oracle.bali.xml.gui.base.inspector;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlMetadataResolver;

import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

/**
 * GridRow for inspecting a ProcessingInstruction target, which is read-only.
 */
class ProcessingInstructionTargetPropertyRow extends XmlKeyPropertyRow {

  public ProcessingInstructionTargetPropertyRow (BaseInspectorGui gui, XmlKey key, Node node, PropertyRowOwner owner)
  {
    super(gui, key, node, owner);
  }

  protected PropertyRow.UpdateResult setRowValueImpl (Object newValue)
  {
    throw new UnsupportedOperationException(getView().getTranslatedString("RESOLVER.REQUIRED_ERROR"));
  }

  protected void setDefaultRowValueImpl()
  {
    throw new UnsupportedOperationException(getView().getTranslatedString("RESOLVER.REQUIRED_ERROR"));
  }

  // The target is required, so it cannot be modified here.
  protected PropertyRow.UpdateResult setDataboundValue (Object newValue)
  {
    throw new UnsupportedOperationException(getView().getTranslatedString("RESOLVER.REQUIRED_ERROR"));
  }

  @Override
  boolean __isDrillable ()
  {
    return false;
  }

  protected boolean isWritable ()
  {
    return false;
  }

  protected boolean isReadable ()
  {
    return true;
  }

  @Override
  String getPropertyDisplayName (XmlMetadataResolver resolver, Node n)
  {
    String s = getView().getTranslatedString("RESOLVER.TARGET_PROPERTY_NAME");
    // The asterisk marks the name as required, in line with isRequired.
    return s  + " *"; // always required
  }
  
  @Override
  protected boolean isRequired()
  {
    return true;
  }
  
  @Override
  protected boolean isSet()
  {
    // Reported as set regardless of whether a node is held.
    return true;
  }

  @Override
  Object __createPropertyId ()
  {
    return "target: " + getKey();
  }

  protected String getRowValueAsString (final boolean useDefault)
  {
    // A null node gives a null value, and useDefault is ignored since the row has no default.
    ProcessingInstruction pi = (ProcessingInstruction)getNode();
    return pi == null ? null : pi.getTarget();
  }

  @Override
  protected String getDefaultValue ()
  {
    return null;
  }

}
