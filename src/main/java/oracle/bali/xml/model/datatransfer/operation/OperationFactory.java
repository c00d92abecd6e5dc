package oracle.bali.xml.model.datatransfer.operation;

import java.util.List;

import oracle.bali.xml.model.XmlContext;
import oracle.javatools.datatransfer.ExtendedTransferable;

/**
 * Creates the operations that apply to a transferable.
 * @see OperationManager#registerOperationFactory(OperationFactory)
 */
public interface OperationFactory
{
  /**
   * Returns the operations relevant for the data dropped or pasted into
   * the context.
   */
  public List<Operation> createRelevantOperations(XmlContext context,
                                                  ExtendedTransferable data);
}
