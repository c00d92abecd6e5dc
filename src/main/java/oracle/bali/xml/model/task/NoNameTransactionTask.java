package oracle.bali.xml.model.task;

/**
 * A StandardTransactionTask that may run without a transaction name.
 */
public abstract class NoNameTransactionTask
  extends StandardTransactionTask
{
  @Override
  boolean __isNullNameOK()
  {
    // This lets the task run with a null transaction name.
    return true;
  }
}
