package oracle.bali.xml.util;

import javax.swing.KeyStroke;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlMetadataResolver;

import org.w3c.dom.Element;

/**
 * A selection action with transferable checks.
 *
 */
public class
  XmlTransferableSelectionAction
  extends XmlSelectionAction
{
  /**
   * @param mnemonicAndDisplayName mnemonic and name of action per convention documented in
   *   StringUtils.parseMnemonicFromName(), null allowed
   */
  public
    XmlTransferableSelectionAction(String mnemonicAndDisplayName,
                                   KeyStroke accelerator,
                                   String actionCommand,
                                   boolean checkTransferable,
                                   boolean checkDeletable)
  {
    super(mnemonicAndDisplayName, accelerator, actionCommand, true);
    _checkTransferable = checkTransferable;
    _checkDeletable = checkDeletable;
  }


  /**
   * @return true if enabled
   */
  protected boolean
    isEnabledImpl()
  {
    if (!super.isEnabledImpl())
      return false;

    AbstractModel model = this.getModel();
    XmlMetadataResolver resolver = model.getXmlMetadataResolver();

    // Transfer and delete checks apply only when the matching constructor flag is set.
    if (_checkTransferable && !resolver.isSelectionTransferable())
      return false;

    if (_checkDeletable)
    {
      if (!resolver.isSelectionDeletable())
        return false;

      // prevent delete of doc elem if model requires valid model
      Element root = model.getDocument().getDocumentElement();

      // disabled for any selection including the root element
      if (model.requiresValidModel() && model.getSelection().contains(root))
        return false;
    }

    return true;
  }

  private final boolean _checkTransferable;
  private final boolean _checkDeletable;
}
