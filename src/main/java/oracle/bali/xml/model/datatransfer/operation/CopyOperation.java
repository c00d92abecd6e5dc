package oracle.bali.xml.model.datatransfer.operation;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.datatransfer.FetchMode;
import oracle.javatools.datatransfer.TransferDataInfo;

import org.w3c.dom.DocumentFragment;

/**
 * The CopyOperation takes the given data as a DocumentFragment
 * and then adds that fragment (using importNode and a deep copy) to the
 * position in question.
 */
class CopyOperation
  extends AbstractPositionTargetingOperation
{
  /**
   * Constructor
   */
  CopyOperation()
  {
    super ();
  }

  /** {@inheritDoc} */
  @Override
  public boolean apply(
    AbstractModel model,
    DomPosition   pos,
    TransferDataInfo       data,
    TransactionToken       token
    ) throws IOException, XmlCommitException
  {
    // STANDARD mode is a full fetch, unlike the NO_SIDE_EFFECTS peek used during validation, so it
    // may throw IOException.
    final DocumentFragment fragment =
      (DocumentFragment) data.getData (FetchMode.STANDARD, false);
    if ( fragment != null )
    {
      final String  txnName = getDisplayName (model, data);

      // A null result means the model declined the insertion, and it is reported as failure.
      final Collection  ret =
        __insertNodes (model, pos, fragment, txnName, token);

      // return success only if the insertion worked
      return ret != null;
    }
    else
    {
      return false;
    }
  }


  /**
   * {@inheritDoc}
   * <p>
   * Includes the description of the underlying data when available.
   */
  @Override
  public String getDisplayName(
    AbstractModel model,
    TransferDataInfo       info
    )
  {
    final String infoDesc =
      info == null ? null :
      (String) info.getMetadata (TransferDataInfo.METADATA_MEDIUM_DESCRIPTION);

    if ( infoDesc == null )
    {
      return model.getTranslatedString ("DragCopy");
    }
    else
    {
      return model.getTranslatedString ("DragCopy_Data", infoDesc);
    }
  }

  /** 
   * {@inheritDoc}
   * @return this implementation always returns 0.9 as a suitability ranking
   */
  @Override
  public float getSuitabilityRank()
  {
    return 0.9f;
  }

  /** {@inheritDoc} */
  @Override
  public int getSupportedActions()
  {
    return DnDConstants.ACTION_COPY;
  }

  /** {@inheritDoc} */
  @Override
  protected DataFlavor getRequiredDataFlavor()
  {
    return XmlTransferUtils.FLAVOR_DOCUMENTFRAGMENT;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean isValidData(
    AbstractModel  model,
    TransferDataInfo        info,
    Object          datum
    )
  {
    // Copy applies only to data that carries original nodes or a range;
    // CreateFromFragmentOperation takes the opposite case. A null datum is accepted because the
    // validation fetch may not deliver it.
    return super.isValidData (model, info, datum) &&
           ((datum == null) || (datum instanceof DocumentFragment)) &&
           XmlTransferUtils.hasOriginalNodesOrRange (info);
  }                                   

  /** {@inheritDoc} */
  @Override
  protected boolean isValidPosition(
    AbstractModel  model,
    DomPosition    pos,
    TransferDataInfo        info,
    Object         datum
    )
  {
    if ( !super.isValidPosition (model, pos, info, datum) )
    {
      return false;
    }

    return __isValidPosition (model, pos, info, datum);
  }

  /** {@inheritDoc} */
  @Override
  protected DomPosition convertPosition(
    AbstractModel  model,
    DomPosition    originalPos,
    Object         datum
    )
  {
    // Validation and insertion use the position the model converts to, not the raw drop position.
    return model.convertInsertionPosition (originalPos);
  }

  static boolean __isValidPosition(
    AbstractModel  model,
    DomPosition    pos,
    TransferDataInfo        data,
    Object         datum
    )
  {
    // The general child check runs first, so every later branch only refines a position that can
    // take a child at all.
    if ( !model.getXmlMetadataResolver().canAddChild (pos) )
    {
      return false;
    }

    // A null datum means the fragment could not be fetched during validation, so the key list
    // stands in for its contents.
    if ( datum == null )
    {
      // the fragment isn't available yet, so fall back on the key list
      final List  keys = (List) data.getMetadata (XmlTransferUtils.KEY_XMLKEY_LIST);

      if ( keys == null )
      {
        // have to OK all positions here, once we pass the general test above
        return true;
      }

      // Checks the insertion against the listed keys in place of the fragment's child nodes.
      return model.getXmlMetadataResolver().isValidInsertion (pos, keys);
    }


    final DocumentFragment fragment = (DocumentFragment) datum;

    // check to see if you're allowed to insert there
    return
      model.getXmlMetadataResolver().isValidInsertion
        (pos, fragment.getChildNodes ())
    ;
  }

  /**
   * Imports and inserts the supplied DocumentFragment into the model, under
   * the supplied position.
   * @param model     the model
   * @param pos       the position
   * @param fragment  the new fragment to insert - will NOT be modified.
   *                  The doc fragment will be imported into the model's Document,
   *                  so the origin's document does not matter.
   * @param txnName   the name for the undo info
   * @param token     the token
   * @return the new nodes, or {@code null} if the model couldn't insert them.
   * @throws XmlCommitException   if an error occurred when trying to commit
   *                              the changes
   */
  static Collection __insertNodes(
    final AbstractModel  model,
    final DomPosition    pos,
    final DocumentFragment  fragment,
    final String            txnName,
    final TransactionToken  token
    ) throws XmlCommitException
  {
    // One-element array so the anonymous task can pass its result back out; it stays null if the
    // task does not run to the assignment.
    final Collection[]  ret = new Collection[1];

    new FixedNameTransactionTask (txnName)
    {
      @Override
      protected void performTask(
        AbstractModel model
        ) throws XmlCommitException
      {
        // The token is set inside the task so the insertion joins the caller's transaction.
        model.getContext ().setTransactionToken (token);

        // Deep import into the model's document, so the caller's fragment is left unmodified and
        // may come from any document.
        final DocumentFragment  imported = (DocumentFragment)
          model.getDocument ().importNode (fragment, true)
        ;

        ret[0] =
          model.insertNodes (
            pos,
            "internal __insertNodes transaction",
            DomUtils.nodeListToList (imported.getChildNodes ()),
            true // selectAfter
          );
      }
    }.runThrowingXCE (model);

    // the task hands its result back through the array
    return ret[0];
  }
}
