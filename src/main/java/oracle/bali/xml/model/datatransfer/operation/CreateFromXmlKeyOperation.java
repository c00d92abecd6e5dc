/*
 * Handles drops of XmlKey data as copy actions. Each candidate drop position goes through the
 * model's insertion-position conversion. A position is kept when the metadata resolver allows a
 * child there and, if the key could already be read, allows inserting that key. Applying the drop
 * reads the key with standard fetch mode and inserts it in a nested transaction, which is
 * cancelled when the model returns no node. The display name is a translated string that includes
 * the data's medium description when one is present.
 */
package oracle.bali.xml.model.datatransfer.operation;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;
import oracle.bali.xml.model.task.NoNameTransactionTask;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.datatransfer.FetchMode;
import oracle.javatools.datatransfer.TransferDataInfo;

import org.w3c.dom.Node;

/**
 * The CreateFromXmlKeyOperation simply inserts an XmlKey using
 * insertXmlKey().
 */
class CreateFromXmlKeyOperation
  extends AbstractPositionTargetingOperation
{
  /**
   * Constructor
   */
  CreateFromXmlKeyOperation()
  {
    super ();
  }

  /** {@inheritDoc} */
  @Override
  public boolean apply(
    final AbstractModel  model,
    final DomPosition    pos,
    final TransferDataInfo         data,
    final TransactionToken token
    ) throws IOException, XmlCommitException
  {
    // Unlike the no-side-effects read used while validating, this standard fetch may do real work,
    // and an IOException from it propagates to the caller.
    final XmlKey  key = (XmlKey) data.getData (FetchMode.STANDARD, false);

    if ( key != null )
    {
      // now, insert it in there. we can nest these transaction safely
      new NoNameTransactionTask ()
      {
        @Override
        protected void performTask(
          AbstractModel model
          ) throws XmlCommitException
        {
          // Sets the caller's token on the model context before inserting, so the insertion runs
          // under that transaction token.
          model.getContext ().setTransactionToken (token);

          final Node node = model.insertXmlKey (key, pos);

          if ( node == null )
          {
            // A null node means the model could not insert the key, so the task is cancelled.
            cancelTask ();
          }
        }

      }.runThrowingXCE (model);

      // a key was available, so report success
      return true;
    }
    else
    {
      // No key could be read, so nothing is inserted.
      return false;
    }
  }

  /** {@inheritDoc} */
  @Override
  public String getDisplayName(
    AbstractModel model,
    TransferDataInfo       info
    )
  {
    // When the info is null or has no medium description, the generic name is used instead.
    String infoDesc =
      info == null ? null :
      (String) info.getMetadata (TransferDataInfo.METADATA_MEDIUM_DESCRIPTION);

    if ( infoDesc == null )
    {
      return model.getTranslatedString ("DragCreate");
    }
    else
    {
      return model.getTranslatedString ("DragCreate_Data", infoDesc);
    }
  }

  /**
   * {@inheritDoc}
   * @return this implementation always returns 0.9 as a suitability ranking.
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
    return XmlTransferUtils.FLAVOR_XMLKEY;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean isValidData(
    AbstractModel  model,
    TransferDataInfo        info,
    Object          datum
    )
  {
    // The datum is null when the side-effect-free read returned nothing or failed, and such data
    // still passes.
    return
      super.isValidData (model, info, datum) &&
      ((datum == null) || (datum instanceof XmlKey))
   ;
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

    // The converted position can be null, so reject it before asking the resolver.
    if ( pos == null )
    {
      return false;
    }

    if ( !model.getXmlMetadataResolver().canAddChild (pos) )
    {
      return false;
    }

    if ( datum == null )
    {
      // the key isn't available yet, so accept any position that
      // passed the general test above
      return true;
    }

    // Wraps the single key in a list because isValidInsertion takes a list.
    final List  nodes = Collections.singletonList (datum);

    // check to see if you're allowed to insert there
    return model.getXmlMetadataResolver().isValidInsertion (pos, nodes);
  }

  /** {@inheritDoc} */
  @Override
  protected DomPosition convertPosition(
    AbstractModel  model,
    DomPosition    originalPos,
    Object         datum
    )
  {
    // The converted position is used both to validate the drop and as the insertion point later
    // passed to apply.
    return model.convertInsertionPosition (originalPos);
  }
}
