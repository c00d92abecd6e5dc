package oracle.bali.xml.model.task;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlModel;

/**
 * Executes a task inside a non-validating transaction. The wrapper
 * transaction is started on the base model and committed with
 * validation disabled.
 */
public abstract class NonValidatingTransactionTask
  extends StandardTransactionTask
{
  /**
   * Commits without validation; assumes the base model is an XmlModel, otherwise the cast throws
   * ClassCastException.
   */
  @Override
  void __commitWrapperTransaction(
    AbstractModel commitModel)
    throws XmlCommitException
  {
    ((XmlModel)commitModel).commitTransaction(false);
  }

  /**
   * The wrapper transaction goes on the base model, so the inner named transaction runs separately
   * on the run model.
   */
  @Override
  AbstractModel __getWrapperTransactionModel(
    AbstractModel runModel)
  {
    return runModel.getBaseModel();
  }
}
