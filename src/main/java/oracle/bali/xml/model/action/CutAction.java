/*
 * Cuts the current selection. Within one selection-based transaction, it first copies the
 * selection to the context clipboard through CopyAction and then deletes it through ClearAction.
 * Each invocation builds its own Task, because the task must hold the action whose model the copy
 * and the delete work on.
 */
package oracle.bali.xml.model.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.KeyStroke;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.TransactionOptions;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.task.SelectionBasedTransactionTask;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.util.XmlTransferableSelectionAction;

import org.w3c.dom.Node;

public class CutAction
  extends XmlTransferableSelectionAction
{
  /**
   * Binds Ctrl+X to the command "cut" and requests both a model listener and a context listener.
   * The mutating flag set below makes the inherited enabled check reject read-only models.
   */
  public CutAction(String nameAndMnemonic)
  {
    // set all short description, no icon, no long description
    super(nameAndMnemonic, 
          KeyStroke.getKeyStroke(KeyEvent.VK_X, 
                                 InputEvent.CTRL_MASK), 
          "cut",
          true, // yes, needs a model listener
          true); // needs a context listener too
    putValue("XmlContext.MUTATES_MODEL", Boolean.TRUE);
  }

  /**
   * Copy the selection to the clipboard and delete it.
   */
  public void actionPerformed(ActionEvent ae)
  {
    try
    {
      this._doCut(this);
    }
    catch (XmlCommitException xce)
    {
        getModel().getLogger().log(Level.SEVERE,
                                   "Validation failed in:"+this,
                                   xce);
    }
  }

  private void _doCut(ModelAction action) throws XmlCommitException
  {
    new Task(action).runThrowingXCE( action.getModel());
  }

  private static class Task
    extends SelectionBasedTransactionTask
  {
    public Task(ModelAction action)
    {
      _action = action;
    }

    protected TransactionOptions getTransactionOptions(String txnName)
    {
      return new TransactionOptions(txnName,
                                    false,
                                    true,
                                    false);
    }

    protected void performTask(AbstractModel model)
      throws XmlCommitException
    {
      // The copy runs first so that the clipboard holds the nodes before they are removed. It
      // returns false when there is no model or no transferable, or when setting the clipboard
      // throws IllegalStateException.
      boolean copyOK = CopyAction.__doCopy(_action);
      if (! copyOK)
        cancelTask();
      ClearAction.__doClear(_action);
    }

    /**
     * The name for several nodes is a fixed translated string, and numSelected is not used.
     */
    protected String computeMultipleSelectionTransactionName(
      AbstractModel model,
      int numSelected)
    {
      return (model.getTranslatedString("CUT_DESCRIPTION_MULTIPLE"));
    }

    protected String computeSingleSelectionTransactionName(
      AbstractModel model)
    {
      String transFormat =
        model.getTranslatedString("CUT_DESCRIPTION_SINGULAR_FORMAT");
      Node selectedNode = model.getSelection().getFirstSelectedNode();
      String nodeDisplayName =
        model.getXmlMetadataResolver().getShortDisplayName(selectedNode);

      return (FastMessageFormat.formatMessage(transFormat, nodeDisplayName));
    }

    private final ModelAction _action;
  }
}
