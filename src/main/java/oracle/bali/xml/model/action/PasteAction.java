package oracle.bali.xml.model.action;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.KeyStroke;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.Selection;
import oracle.bali.xml.model.TransactionOptions;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.datatransfer.operation.OperationProcessor;
import oracle.bali.xml.share.clipboard.ClipboardManager;
import oracle.javatools.datatransfer.AugmentableTransferable;
import oracle.javatools.datatransfer.ExtendedTransferable;
import oracle.javatools.datatransfer.TransferUtils;

/**
 * A paste action.
 * <p>
 * Implementation notes:
 * There are two situations in which the enabled state of this action
 * can be affected quite directly by the change of the document.
 * <ul>
 *   <li>When the document is read-only</li>
 *   <li>When the location of the cursor changes</li>
 * </ul>
 */
public class PasteAction
  extends BaseModelAction
{
  public PasteAction(
    String nameAndMnemonic)
  {
    super(nameAndMnemonic,
          KeyStroke.getKeyStroke(KeyEvent.VK_V, 
                                 InputEvent.CTRL_MASK), 
          "paste", 
          true, // needs model listener
          true); // needs context listener
    // Only copy operations are allowed, so a paste never removes the source data.
    putValue("XmlContext.MUTATES_MODEL", Boolean.TRUE);
    // allow only copy operations
    _processor.setActionMask(DnDConstants.ACTION_COPY);
  }

  public void actionPerformed(ActionEvent e)
  {
    // The enabled state is checked again on invocation, because it only refreshes on cursor,
    // read-only and clipboard flavor changes.
    if (this.isEnabledImpl())
    {
      // unsuitableClipboardContent has already shown the error message.
      if (unsuitableClipboardContent())
        return;

      try
      {
        // When several operations tie for the highest rank, the choice goes to the model's
        // "paste_special" action if there is one. Otherwise the simple apply below runs.
        if (_processor.hasMoreThanOneOperationWithHighestRank())
        {
          Action act = getModel().getAction("paste_special");
          if (act != null)
          {
            act.actionPerformed(e);
            return;
          }
        }

        TransactionOptions transOptions =
          new TransactionOptions(this.getModel().
                                   getTranslatedString("PASTE_DESCRIPTION_MULTIPLE"),
                                 false,
                                 false,
                                 true);
        
        // With a null target, the processor uses the cursor position given to it by
        // _checkClipboard.
        _processor.forceSimpleApply(null, // target
                                    this.getModel().
                                      getTranslatedString("PASTE_DESCRIPTION_MULTIPLE"),
                                    transOptions);
      }
      catch (Exception ex)
      {
        // Any failure is logged and shown to the user; nothing propagates to the caller.
        _LOGGER.log(Level.WARNING,
                    "Error in paste",
                    ex);
        AbstractModel model = getModel();
        XmlContext context = model.getContext();
        String title = context.getTranslatedString("ErrorDuringPasteTitle");
        String message = context.getTranslatedString("ErrorDuringPaste");
        context.showErrorMessage(message, title, ex);
      }
    }
  }

  /**
   * Returns <CODE>true</CODE>;  This action tracks the active
   * {@link oracle.bali.xml.model.AbstractModel}.
   *
   * @return True.
   */
  public boolean isActiveViewAction()
  {
    return true;
  }

  protected boolean needToUpdateEnabled(XmlModelEvent evt)
  {
    // Only cursor moves and, for this mutating action, read-only changes trigger recalculation.
    return (evt.getCursorLocationPropertyChange() != null ||
            needsToRespondToReadOnlyChange(evt));
  }

  protected boolean needToUpdateEnabled(PropertyChangeEvent evt)
  {
    String changedProperty = evt.getPropertyName();
    // A null property name means an unspecified set of properties changed, so the state is
    // recalculated.
    return ((changedProperty == null) ||
            "XmlContext.CLIPBOARD_FLAVORS".equals(changedProperty));
  }

  /**
   * Subclasses may override this stub.
   *
   * @return The result of the base enabled check.
   */
  public boolean isEnabledImpl()
  {
    // Enablement does not look at the clipboard. Clipboard content is checked only when the action
    // is performed.
    if (!super.isEnabledImpl())
    {
      return false;
    }
    return true;
  }

  //
  // protected interface

  /**
   * Check whether this is suitable content to be pasted into the location;
   * shows an error message when it is not.
   *
   * @return True if the clipboard content cannot be pasted.
   */
  public boolean unsuitableClipboardContent()
  {
    // This has a side effect: when the check fails, an error dialog is shown.
    if (!_checkClipboard())
    {
      AbstractModel model = getModel();
      XmlContext context = model.getContext();
      String message = context.getTranslatedString("CannotPasteInvalidDoc");
      context.showErrorMessage(message);
      return true;
    }
    return false;
  }

  protected boolean hasValidInsertoinPoint()
  {
    AbstractModel model = getModel();
    if (model == null) return false;
    model.acquireReadLock();
    try
    {
      Selection selection = model.getSelection();

      DomPosition cursorPosition = selection.getCursorLocation();

      // Without a cursor there is no insertion point.
      if (cursorPosition == null)
      {
        return false;
      }
      else if (model.
        getXmlMetadataResolver().
          canAddChild(cursorPosition))
      {
        return true;
      }

      return false;
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  public OperationProcessor getOperationProcessor()
  {
    // Refreshes the processor from the clipboard before handing it out. The check result is
    // ignored.
    _checkClipboard();
    return _processor;
  }

  //
  // implementation

  /**
   * Examine the {@link ClipboardManager} contents.
   * Then set the transferable content for the operation processor.
   *
   * @return True if the operation processor supports an operation
   *         for the clipboard contents at the cursor location.
   */
  private boolean _checkClipboard()
  {
    // This expects a model to be set.
    AbstractModel model = getModel();
    // when the clipboard contents cannot be acquired, the enabled
    // state is recalculated 200 milliseconds later
    ClipboardManager clipboard = model.getContext().getClipboardManager();
    Transferable trans;
    try
    {
       trans = clipboard.getContents();
    }
    catch (IllegalStateException ise)
    {
      // When the clipboard is busy, the enabled state is recalculated 200 milliseconds later
      // instead of being retried at once.
      scheduleRecalculateEnabled(200); // don't pummel the system
      return false;
    }

    // These are identity comparisons against the ClipboardManager sentinel objects.
    if ((trans != ClipboardManager.EMPTY_CONTENTS) &&
        (trans != ClipboardManager.UNKNOWN_CONTENTS))
    {
      AugmentableTransferable transferable =
      TransferUtils.asAugmentableTransferable(trans);
      model.acquireReadLock();
      try
      {
        // Read-only state, target and cursor are read under one read lock so that they describe
        // the same model state.
        _processor.setEditable(!model.isReadOnly());
        _processor.setTargetModel(model);
        _processor.setTransferable((ExtendedTransferable) transferable);
        DomPosition cursor = model.getSelection().getCursorLocation();
        if (cursor != null)
        {
          // Only the single cursor position is offered as a paste location.
          _processor.update(Collections.singletonList(cursor));
        }
        else return false; // can't do without a cursor
        return _processor.hasSupportedOperation();
      }
      finally
      {
        model.releaseReadLock();
      }
    }
    return false;
  }

  /**
   * A single processor per action is reused. Each clipboard check overwrites its state.
   */
  private final OperationProcessor _processor = new OperationProcessor(null);
  private static final Logger _LOGGER =
    Logger.getLogger(PasteAction.class.getName());
}
