/*
 * Node-targeting operation that wraps an existing node in markup described by an XmlKey from the
 * transfer data. Candidate nodes are filtered by the metadata resolver's surroundability test.
 * Applying it runs a named transaction that selects the target in the base model and asks that
 * model to surround the selection. Its rank of 0.45 and empty action mask keep it behind creation.
 */
package oracle.bali.xml.model.datatransfer.operation;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.datatransfer.FetchMode;
import oracle.javatools.datatransfer.TransferDataInfo;

import org.w3c.dom.Node;

class SurroundOperation extends AbstractNodeTargetingOperation
{
  public SurroundOperation()
  {
  }


  public String getDisplayName(final AbstractModel model, TransferDataInfo info)
  {
    // include the data description when available
    String infoDesc = info == null ? null :
      (String) info.getMetadata(TransferDataInfo.METADATA_MEDIUM_DESCRIPTION);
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
   * With no action bits set, OperationProcessor considers this operation only when its mask is
   * SHOW_ALL_OPERATIONS (-1); for any other mask, mask & 0 is 0 and the operation is skipped.
   */
  @Override
  public int getSupportedActions()
  {
    return 0;
  }

  @Override
  protected DataFlavor getRequiredDataFlavor()
  {
    return XmlTransferUtils.FLAVOR_XMLKEY;
  }


  @Override
  protected boolean applyImpl(final AbstractModel model, final Node node,
    TransferDataInfo data, final TransactionToken token)
    throws IOException, XmlCommitException
  {
    final XmlKey key = (XmlKey) data.getData(FetchMode.STANDARD, false);

    if (key != null)
    {
      return new FixedNameTransactionTask(getDisplayName(model, data))
      {
        @Override
        protected void performTask(AbstractModel model)
          throws XmlCommitException
        {
          // Installs the caller's token on the model context before any change is made inside the
          // transaction.
          model.getContext().setTransactionToken(token);

          Node target = node;
          if (model instanceof XmlView)
          {
            // convert view node into model node
            target = ((XmlView) model).viewToModel(target);
          }

          boolean ok = false;
          if (target != null)
          {
            XmlModel baseModel = model.getBaseModel();
            // Surrounding acts on the selection, so the target must first become the base model's
            // selection; a null result from surroundSelection counts as failure and cancels the
            // task.
            baseModel.getSelection().set(target);
            Node ret = baseModel.surroundSelection(key);
            ok = ret != null;
          }
          if (!ok)
            cancelTask();

        }

      }.run(model);
    }
    return false;
  }


  protected List getApplicableNodesForDataImpl(AbstractModel model,
    List possibleNodes, TransferDataInfo data)
  {
    Iterator itor = possibleNodes.iterator();
    while (itor.hasNext())
    {
      Node node = (Node)itor.next();
      // Returns at most one node: the first candidate, in list order, that is surroundable on its
      // own, or an empty list if none is.
      if (model.getXmlMetadataResolver().isSurroundable(new Node[] {node}, null))
        return Collections.singletonList(node);
    }
    return Collections.EMPTY_LIST;
  }
}
