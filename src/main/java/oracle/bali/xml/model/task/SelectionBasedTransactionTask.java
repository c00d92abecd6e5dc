package oracle.bali.xml.model.task;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.Selection;

/**
 * Runs a task to create a model transaction if needed, performing
 * selection-based transaction naming.
 *
 */
public abstract class SelectionBasedTransactionTask
  extends StandardTransactionTask
{
  /**
   * Returns the relevant selection, based on which the transaction name will
   * generated. The default implementation returns the model selection; 
   * subclasses may override to return a different selection.
   * @param model the model
   * @return the relevant selection
   */
  protected Selection getRelevantSelection(
    AbstractModel model)
  {
    return model.getSelection();
  }

  /**
   * Zero selected gives null, so no inner transaction is started; one uses the singular name; for
   * example three selected calls the plural form with 3.
   */
  @Override
  protected final String computeTransactionName(AbstractModel model)
  {
    // The selection is read once here and is assumed not to change while the name is built.
    Selection sel = getRelevantSelection(model);
    int       numSelected = sel.size();

    if(numSelected == 0)
    {
      return null;
    }
    else if(numSelected == 1)
    {
      // singular name; generated in subclass
      return computeSingleSelectionTransactionName(model);
    }
    else
    {
      //plural name; generated in subclass
      return computeMultipleSelectionTransactionName(model, numSelected);
    }
  }

  /**
   * Generate transaction name for a single-element selection.
   */
  protected abstract String computeSingleSelectionTransactionName(
    AbstractModel model);

  /**
   * Generate transaction name for a multiple- element selection.
   */
  protected abstract String computeMultipleSelectionTransactionName(
    AbstractModel model,
    int           selectionSize);

  /**
   * Checked under the read lock before the wrapper starts and checked again inside it, so an empty
   * selection skips the task both times.
   */
  @Override
  protected boolean requiresTask(AbstractModel model)
  {
    return !(getRelevantSelection(model).isEmpty());
  }
}
