/*
 * Gives a task a constant, non-null transaction name from its constructor, which the base run path
 * uses for the wrapper transaction without reading the model.
 */
package oracle.bali.xml.model.task;

import oracle.bali.xml.model.AbstractModel;

/**
 * A StandardTransactionTask with a fixed transaction name, supplied to the
 * constructor.
 */
public abstract class FixedNameTransactionTask
  extends StandardTransactionTask
{
  protected FixedNameTransactionTask(String txnName)
  {
    if (txnName == null)
    {
      throw new IllegalArgumentException("null name");
    }

    _txnName = txnName;
  }

  @Override
  protected final String getTransactionNameWithoutModelAccess()
  {
    return _txnName;
  }

  @Override
  protected final String computeTransactionName(AbstractModel model)
  {
    // Not called by the base run path, because the fixed name is never null.
    return null;
  }

  private final String _txnName;
}
