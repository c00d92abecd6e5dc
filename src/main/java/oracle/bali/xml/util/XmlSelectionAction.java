package oracle.bali.xml.util;

import javax.swing.Action;
import javax.swing.KeyStroke;

import oracle.bali.share.nls.StringUtils;
import oracle.bali.share.util.IntegerUtils;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.Selection;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.action.BaseModelAction;

/**
 * Base class for actions whose enabled state depends on the selection. <p>
 *
 */
public class
  XmlSelectionAction
  extends BaseModelAction
{
  /**
   * @param mnemonicAndDisplayName mnemonic and name of action per convention documented in
   *   StringUtils.parseMnemonicFromName(), null allowed
   */
  public
    XmlSelectionAction(String mnemonicAndDisplayName,
                       KeyStroke accelerator,
                       String actionCommand,
                       boolean needsSelection)
  {
    // Passed to the base class as needing a selection or not, and never as needing an insertion
    // point.
    super(mnemonicAndDisplayName, accelerator, actionCommand,
          needsSelection,  // needs selection
          false);          // needs insertion point
    _needsSelection = needsSelection;
  }


  public boolean
    isActiveViewAction()
  {
    return true;
  }


  /**
   * Only selection, range-selection and read-only changes cause the enabled state to be
   * recomputed, because isEnabledImpl depends only on these.
   */
  protected boolean
    needToUpdateEnabled(XmlModelEvent event)
  {
    // Enable/disable is completely based on the type of selection-changed event.
    return (event.isSelectionOrRangeSelectionChanged() ||
            this.needsToRespondToReadOnlyChange(event));
  }


  /**
   * @return true if enabled
   */
  protected boolean
    isEnabledImpl()
  {
    if (!super.isEnabledImpl())
      return false;

    // only enabled in the context of a selection
    AbstractModel model = this.getModel();
    // The read lock is held while the selection is queried, and it is released in finally even if
    // a query throws.
    model.acquireReadLock();
    try
    {
      Selection s = model.getSelection();

      // Determine if there is a selection.
      boolean emptySelection = s.isEmpty();

      // A RangeSelection is empty if it has a length of 0
      if (s.hasRangeSelection() && (s.getRangeSelection().getStart() == s.getRangeSelection().getEnd()))
      {
        emptySelection = true;
      }
      // XOR result: actions that need a selection are enabled only when it is non-empty, and the
      // others only when it is empty.
      return _needsSelection ^ emptySelection;
    }
    finally
    {
      model.releaseReadLock();
    }
  }
  
  /**
   * Sets the Name and MnemonicKey of this action. The actionName is parsed
   * for mnemonic and name as documented in StringUtils.parseMnemonicFromName(),
   * ie. "&amp;name (M: mnemonic)". <p>
   *
   * @param action BaseAction to update
   *
   * @param actionName name of action per convention documented in StringUtils.parseMnemonicFromName();
   *   name is updated if null.
   */
  protected static void
    setActionName(Action action,
                  String actionName)
  {
    // The name and the mnemonic key are both parsed from the same string, which has the form
    // "&name (M: mnemonic)".
    String strippedString = StringUtils.stripMnemonic(actionName);
    int mnemonicKeyCode = StringUtils.getMnemonicKeyCode(actionName);

    action.putValue(Action.NAME, strippedString);
    action.putValue(Action.MNEMONIC_KEY,
                    IntegerUtils.getInteger(mnemonicKeyCode));
  }

  private final boolean _needsSelection;
}
