/*
 * Node-targeting operation that lets a creatable from the transfer data wrap existing nodes,
 * acting only when it implements XmlCreatableSurroundable. That interface picks the surroundable
 * candidates and performs the surround, receiving the token and this operation's display name.
 */
package oracle.bali.xml.model.datatransfer.operation;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.creatable.XmlCreatable;
import oracle.bali.xml.model.creatable.XmlCreatableSurroundable;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.datatransfer.FetchMode;
import oracle.javatools.datatransfer.TransferDataInfo;

import org.w3c.dom.Node;

/**
 * Variant of {@link XmlCreatableOperation} used for surrounding nodes
 * instead of creating nodes.
 */
class XmlCreatableSurroundOperation extends AbstractNodeTargetingOperation
{
  public XmlCreatableSurroundOperation()
  {
  }


  public String getDisplayName(final AbstractModel model, TransferDataInfo info)
  {
    // include the data description when available
    String infoDesc = info == null ? null :
      (String) info.getMetadata(TransferDataInfo.METADATA_MEDIUM_DESCRIPTION);
    // Uses the same display strings as SurroundOperation, so both offer the same label.
    if (infoDesc == null)
      return model.getTranslatedString("DragSurround");
    return model.getTranslatedString("DragSurround_Data", infoDesc);
  }


  @Override
  public float getSuitabilityRank()
  {
    return 0.45f;
  }


  /**
   * Action mask 0: considered by OperationProcessor only under SHOW_ALL_OPERATIONS, since mask & 0
   * is never above zero.
   */
  @Override
  public int getSupportedActions()
  {
    return 0;
  }


  @Override
  protected DataFlavor getRequiredDataFlavor()
  {
    return XmlTransferUtils.FLAVOR_XMLCREATABLE;
  }


  @Override
  protected boolean applyImpl(AbstractModel model, Node node,
    TransferDataInfo data, TransactionToken token)
    throws IOException, XmlCommitException
  {
    XmlCreatable creatable = (XmlCreatable) data.getData(FetchMode.STANDARD, false);

    if (creatable != null && creatable instanceof XmlCreatableSurroundable)
    {
      XmlCreatableSurroundable surroundable = (XmlCreatableSurroundable)creatable;
      // The display name passed along uses the data's medium description when present, giving
      // DragSurround_Data rather than DragSurround.
      return surroundable.doSurround(model, node, token, getDisplayName(model, data));
    }
    return false;
  }


  protected List getApplicableNodesForDataImpl(AbstractModel model,
    List possibleNodes, TransferDataInfo data)
  {
    try
    {
      // Data that cannot be read and data that is not surroundable both yield an empty list, so
      // the operation drops out instead of raising an error.
      XmlCreatable creatable = (XmlCreatable) data.getData(FetchMode.STANDARD, false);

      if (creatable != null && creatable instanceof XmlCreatableSurroundable)
      {
        XmlCreatableSurroundable surroundable = (XmlCreatableSurroundable)creatable;
        return surroundable.getSurroundableNodes(model, possibleNodes);
      }
    }
    catch (IOException e)
    {
      // ignore
    }
    return Collections.EMPTY_LIST;
  }
}
