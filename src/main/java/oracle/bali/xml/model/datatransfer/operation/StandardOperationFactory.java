/*
 * Builds the default list of eight data-transfer operations. The context and transferable
 * arguments are not consulted, so every call returns a fresh list holding the same operations in
 * the same order.
 */
package oracle.bali.xml.model.datatransfer.operation;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.model.XmlContext;
import oracle.javatools.datatransfer.ExtendedTransferable;

public class StandardOperationFactory implements OperationFactory
{
  public StandardOperationFactory()
  {
  }

  public List createRelevantOperations(XmlContext incomingContext,
    ExtendedTransferable data)
  {
    ArrayList operations = new ArrayList(5);

    CopyOperation copy = new CopyOperation();
    operations.add(copy);

    // The move operation is built around the copy instance created just above, so each list's move
    // uses that list's own copy.
    MoveOperation move = new MoveOperation(copy);
    operations.add(move);

    CreateFromXmlKeyOperation createFromXmlKey = new CreateFromXmlKeyOperation();
    operations.add(createFromXmlKey);

    XmlCreatableOperation xmlCreatable = new XmlCreatableOperation();
    operations.add(xmlCreatable);

    CreateFromFragmentOperation createFromFragments = new CreateFromFragmentOperation();
    operations.add(createFromFragments);

    SurroundOperation surround = new SurroundOperation();
    operations.add(surround);

    XmlCreatableSurroundOperation xmlCreatableSurround = new XmlCreatableSurroundOperation();
    operations.add(xmlCreatableSurround);

    XmlCreatableConvertOperation xmlCreatableConvert = new XmlCreatableConvertOperation();
    operations.add(xmlCreatableConvert);

    return operations;
  }
}
