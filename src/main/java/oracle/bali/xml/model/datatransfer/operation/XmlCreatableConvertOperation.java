/*
 * Node-targeting operation that passes conversion of existing nodes to a creatable carried in the
 * transfer data. It acts only when that creatable also implements XmlCreatableConvertable, which
 * both chooses the candidate nodes and performs the conversion.
 */
package oracle.bali.xml.model.datatransfer.operation;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.creatable.XmlCreatable;
import oracle.bali.xml.model.creatable.XmlCreatableConvertable;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.datatransfer.FetchMode;
import oracle.javatools.datatransfer.TransferDataInfo;

import org.w3c.dom.Node;

/**
 * Variant of {@link XmlCreatableOperation} used for converting nodes
 * instead of creating nodes.
 */
class XmlCreatableConvertOperation extends AbstractNodeTargetingOperation
{
  public XmlCreatableConvertOperation()
  {
  }


  public String getDisplayName(final AbstractModel model, TransferDataInfo info)
  {
    // include the data description when available
    String infoDesc = info == null ? null :
      (String) info.getMetadata(TransferDataInfo.METADATA_MEDIUM_DESCRIPTION);
    if (infoDesc == null)
      return model.getTranslatedString("DragConvert");
    return model.getTranslatedString("DragConvert_Data", infoDesc);
  }


  /**
   * Ties at 0.45 with the surround operations; OperationProcessor's comparator orders equal ranks
   * by hash code, so which of them comes first is not fixed.
   */
  @Override
  public float getSuitabilityRank()
  {
    return 0.45f;
  }


  /**
   * Action mask 0 means OperationProcessor considers it only under SHOW_ALL_OPERATIONS; any
   * narrower mask filters it out.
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

    // A creatable that is not convertable leaves the operation inapplicable, so it reports false
    // rather than failing.
    if (creatable != null && creatable instanceof XmlCreatableConvertable)
    {
      XmlCreatableConvertable convertable = (XmlCreatableConvertable)creatable;
      return convertable.doConvert(model, node);
    }
    return false;
  }


  protected List getApplicableNodesForDataImpl(AbstractModel model,
    List possibleNodes, TransferDataInfo data)
  {
    try
    {
      // An IOException while reading the data or picking nodes is swallowed and treated like
      // unsuitable data, giving an empty list so the operation simply does not apply.
      XmlCreatable creatable = (XmlCreatable) data.getData(FetchMode.STANDARD, false);

      if (creatable != null && creatable instanceof XmlCreatableConvertable)
      {
        XmlCreatableConvertable convertable = (XmlCreatableConvertable)creatable;
        return convertable.getConvertNodes(model, possibleNodes);
      }
    }
    catch (IOException e)
    {
      // ignore
    }
    return Collections.EMPTY_LIST;
  }
}
