package oracle.bali.xml.model.action;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.KeyStroke;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.util.XmlTransferableSelectionAction;
import oracle.javatools.clipboard.ClipboardStack;

/**
 * Clipboard copy copies the current selection to the clipboard
 * of the model's context.
 */
public class CopyAction
  extends XmlTransferableSelectionAction
{
  /**
   * Copying leaves the model unchanged, so MUTATES_MODEL is not set and the action stays enabled
   * on read-only models.
   */
  public CopyAction(String nameAndMnemonic)
  {
    // set all short description, no icon, no long description,
    super(nameAndMnemonic, 
          KeyStroke.getKeyStroke(KeyEvent.VK_C, 
                                 InputEvent.CTRL_MASK),
          "copy",
          true, // model listener
          false); // no context listener
  }

  /**
   * Copy model data to the clipboard.
   */
  public void actionPerformed(ActionEvent ae)
  {
    __doCopy(this);
  }

  /**
   * Copy the selection to the clipboard.
   *
   * @param action The action for which we are doing a copy.
   * @return True if the copy succeeded; false if not.
   */
  static boolean __doCopy(ModelAction action)
  {
    AbstractModel model = action.getModel();
    // Returns false without touching the clipboard when there is no model or nothing to transfer.
    if (model == null) return false;

    Transferable copyTransferable =
      model.createTransferable();
    if (copyTransferable == null) return false;

    try
    {
      // The current clipboard is pushed onto ClipboardStack before the new contents are set.
      ClipboardStack.pushCurrentClipboard();
      model.
        getContext().
          getClipboardManager().
            setContents(copyTransferable);
      return true;
    }
    catch (IllegalStateException ise)
    {
      // Failure to set the clipboard is logged and reported as false instead of being thrown.
      model.getLogger().
        log(Level.SEVERE,
            "Exception trying to set clipboard contents!",
            ise);
      return false;
    }
  }
}
