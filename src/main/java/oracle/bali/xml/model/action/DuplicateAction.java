/*
 * Duplicates the current selection. Inside a selection-based transaction, it clones the selected
 * nodes and inserts the clones directly after the node the selection reports as latest selected.
 * One shared Task, which holds no state, serves every invocation, and actionPerformed logs commit
 * failures at SEVERE level.
 */
package oracle.bali.xml.model.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.logging.Level;

import javax.swing.KeyStroke;

import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.task.SelectionBasedTransactionTask;
import oracle.bali.xml.model.task.StandardTransactionTask;
import oracle.bali.xml.util.XmlModelUtils;
import oracle.bali.xml.util.XmlTransferableSelectionAction;

import org.w3c.dom.Node;

public class DuplicateAction
  extends XmlTransferableSelectionAction
{
  /**
   * Binds Ctrl+K to the command "duplicate" and requests only a model listener. The mutating flag
   * set below makes the inherited enabled check reject read-only models.
   */
  public DuplicateAction(String nameAndMnemonic)
  {
    // set all short description, no icon, no long description
    super(nameAndMnemonic,
          KeyStroke.getKeyStroke(KeyEvent.VK_K, 
                                 InputEvent.CTRL_MASK), 
          "duplicate",
          true, // model listener
          false); // no context listener
    putValue("XmlContext.MUTATES_MODEL", Boolean.TRUE);
  }

  /**
   * Insert a copy of the selection after the latest selected node.
   */
  public void actionPerformed(ActionEvent ae)
  {
    try
    {
      this._doDuplicate(this);
    }
    catch (XmlCommitException xce)
    {
        getModel().getLogger().log(Level.SEVERE,
                                   "Validation failed in:"+this,
                                   xce);
    }
  }

  private void _doDuplicate(ModelAction action) throws XmlCommitException
  {
    _TASK.runThrowingXCE(action.getModel());
  }

  private static class Task
    extends SelectionBasedTransactionTask
  {
    protected void performTask(AbstractModel model)
      throws XmlCommitException
    {
      Collection clones = XmlModelUtils.getCloneOfSelection(model);

      // When the clone collection is empty, nothing is inserted and no insertion position is
      // looked up.
      if (!clones.isEmpty())
      {
        Node loc = model.getSelection().getLatestSelectedNode();

        // The insertion is anchored after the latest selected node rather than the first one, so
        // all clones go in as one group at that position.
        model.insertNodes(DomPositionFactory.after(loc),
                          "duplicate",
                          clones,
                          true);
      }
    }

    protected String computeMultipleSelectionTransactionName(
      AbstractModel model,
      int numSelected)
    {
      return model.getTranslatedString("DUPLICATE_DESCRIPTION_MULTIPLE");
    }

    protected String computeSingleSelectionTransactionName(
      AbstractModel model)
    {
      // The singular name uses the same latest selected node as the insertion anchor and passes
      // its short display name as the format argument.
      Node node = model.getSelection().getLatestSelectedNode();
      String nodeDisplayName =
        model.getXmlMetadataResolver().getShortDisplayName(node);

      return (model.getTranslatedString("DUPLICATE_DESCRIPTION_SINGULAR_FORMAT",
                                        nodeDisplayName));
    }
  }

  private static final StandardTransactionTask _TASK = new Task();
}
