/*
 * Deletes the current selection of the action's model inside a selection-based transaction task.
 * Both actionPerformed and the package-level __doClear run one shared Task, which holds no state,
 * against the action's model. The Task deletes the selection and names the transaction from how
 * many nodes are selected and, for one node, from that node's display name. A commit failure is
 * logged by actionPerformed at SEVERE level.
 */
package oracle.bali.xml.model.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.KeyStroke;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.Selection;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.task.SelectionBasedTransactionTask;
import oracle.bali.xml.model.task.StandardTransactionTask;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.util.XmlModelUtils;
import oracle.bali.xml.util.XmlTransferableSelectionAction;

/**
 * An action which deletes the document selection.
 */
public class ClearAction
  extends XmlTransferableSelectionAction
{
  /**
   * Binds the Delete key with no modifiers to the command "clear". Only a context listener is
   * requested, so model events alone do not refresh the enabled state.
   */
  public ClearAction(String nameAndMnemonic)
  {
    // set all short description, no icon, no long description
    super(nameAndMnemonic,
          KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
          "clear",
          false, // doesn't need model listener
          true); // DOES need context listener
      // Marks the action as one that mutates the model, so the inherited enabled check also
      // requires the model not to be read-only.
      putValue("XmlContext.MUTATES_MODEL", Boolean.TRUE);
  }

  /**
   * Delete all content from the selection.
   */
  public void actionPerformed(ActionEvent ae)
  {
    try
    {
      ClearAction.__doClear(this);
    }
    catch (XmlCommitException xce)
    {
        getModel().getLogger().log(Level.SEVERE,
                                   "Validation failed in:"+this,
                                   xce);
    }
  }

  /**
   * It is static and package-visible so that another action's task can reuse the same deletion on
   * that action's model, as the cut task does.
   */
  static void __doClear(ModelAction action) throws XmlCommitException
  {
    _TASK.runThrowingXCE(action.getModel());
  }

  private static class Task
    extends SelectionBasedTransactionTask
  {
    protected void performTask(AbstractModel model) throws XmlCommitException
    {
      XmlModelUtils.deleteSelection(model,
        "delete",
        true);
    }

    /**
     * Fills the count into the translated format; for example, three selected nodes pass the
     * string "3".
     */
    protected String computeMultipleSelectionTransactionName(
      AbstractModel model,
      int numSelected)
    {
      String transFormat =
        model.getTranslatedString("DELETE_DESCRIPTION_MULTIPLE_FORMAT");
      return (FastMessageFormat.formatMessage(
        transFormat,
        String.valueOf(numSelected)));
    }

    protected String computeSingleSelectionTransactionName(
      AbstractModel model)
    {
      Selection selection = getRelevantSelection(model);
      XmlMetadataResolver resolver =
        selection.getModel().getXmlMetadataResolver();
      String name =
        resolver.getMediumDisplayName(selection.getFirstSelectedNode());
      String transFormat =
        model.getTranslatedString("DELETE_DESCRIPTION_SINGULAR_FORMAT");

      return (FastMessageFormat.formatMessage(transFormat, name));
    }

    protected Selection getRelevantSelection(AbstractModel model)
    {
      return (model.getSelection());
    }

  }

  private static final StandardTransactionTask _TASK = new Task();
}
