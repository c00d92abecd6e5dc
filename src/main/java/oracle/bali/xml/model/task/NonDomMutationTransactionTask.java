/*
 * Runs a task whose wrapper transaction is started on the run model's base model, with options
 * built with a true flag, and committed through XmlModel.commitTransaction(false).
 */
package oracle.bali.xml.model.task;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.TransactionOptions;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlModel;

public abstract class NonDomMutationTransactionTask
  extends StandardTransactionTask
{
  @Override
  protected final String getTransactionNameWithoutModelAccess()
  {
    // Never null, so the base run path never calls computeTransactionName; a subclass yields this
    // prefix followed by its fully-qualified class name.
    return "non-dom transaction: " + this.getClass().getName();
  }

  @Override
  protected final String computeTransactionName(AbstractModel model)
  {
    return super.computeTransactionName(model);
  }

  @Override
  protected final TransactionOptions getTransactionOptions(String txnName)
  {
    return new TransactionOptions(txnName, true);
  }

  @Override
  void __commitWrapperTransaction(
    AbstractModel commitModel)
    throws XmlCommitException
  {
    ((XmlModel)commitModel).commitTransaction(false);
  }

  /**
   * When the base model differs from the run model, the base run path also starts a named inner
   * transaction on the run model inside this wrapper.
   */
  @Override
  AbstractModel __getWrapperTransactionModel(
    AbstractModel runModel)
  {
    return runModel.getBaseModel();
  }
}
