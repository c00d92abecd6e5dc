package oracle.bali.xml.util;

import javax.swing.KeyStroke;

import oracle.bali.xml.model.AbstractModel;

import org.w3c.dom.Node;

/**
 * A selection action which requires a single selection.
 *
 */
public class
  XmlSingleSelectionAction
  extends XmlSelectionAction
{
  /**
   * @param mnemonicAndDisplayName mnemonic and name of action per convention documented in
   *   StringUtils.parseMnemonicFromName(), null allowed
   */
  public
  XmlSingleSelectionAction(String mnemonicAndDisplayName,
                 KeyStroke accelerator,
                 String actionCommand)
  {
    super(mnemonicAndDisplayName, accelerator, actionCommand, true);
  }


  /**
   * @return true if enabled
   */
  protected final boolean
    isEnabledImpl()
  {
    boolean enabled = super.isEnabledImpl();

    Node node = null;

    // The hide flag is written only when the base check passes. If the base check fails, the
    // previous flag value stays.
    if (enabled)
    {
      AbstractModel model = this.getModel();

      // enabled only if exactly one node is selected
      enabled = model.getSelection().getSelectedNodesCount() == 1;

      // hide the action while it is disabled
      this.putValue("XmlContext._HIDE_WHEN_DISABLED", !enabled);

      if (enabled)
      {
        node = model.getSelection().getFirstSelectedNode();

        // The node-level hook is called only when exactly one node is selected, and with that
        // node.
        enabled = isEnabledImpl(node);
      }
    }

    // updateName is always called, with a null node whenever the action is disabled before a node
    // is chosen.
    updateName(node,
               enabled);

    return enabled;
  }


  /**
   * Override this method to initialize the enabled state
   * based on the selected node.
   *
   * This method is only invoked if the selection is a single node.
   */
  protected boolean
    isEnabledImpl(Node node)
  {
    return true;
  }


  /**
   * Called after isEnabledImpl() is complete to allow the
   * action's name to be updated if necessary.
   */
  protected void
    updateName(Node node,
               boolean enabled)
  {
  }
}
