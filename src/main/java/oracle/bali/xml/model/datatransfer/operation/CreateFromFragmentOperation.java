package oracle.bali.xml.model.datatransfer.operation;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.datatransfer.XmlTransferUtils;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.model.task.NoNameTransactionTask;
import oracle.bali.xml.model.task.StandardTransactionTask;
import oracle.bali.xml.share.TransactionToken;
import oracle.javatools.datatransfer.FetchMode;
import oracle.javatools.datatransfer.TransferDataInfo;

import org.w3c.dom.DocumentFragment;

/**
 * The CreateFromFragmentOperation fetches a fragment from data that has no
 * original nodes or range and inserts it into the model.
 * <p>
 * The fragment is inserted using a deep copy and importNode into the Model's
 * document.
 */
class CreateFromFragmentOperation
  extends AbstractPositionTargetingOperation
{
  private static final Logger _LOGGER = 
    Logger.getLogger(CreateFromFragmentOperation.class.getName());
  
  /**
   * Constructor
   */
  CreateFromFragmentOperation()
  {
    super ();
  }

  /** {@inheritDoc} */
  @Override
  public boolean apply(
    final AbstractModel   model,
    final DomPosition     pos,
    final TransferDataInfo          data,
    final TransactionToken          token
    ) throws IOException, XmlCommitException
  {
    // The same name is used for both the fetching task and the nested insertion.
    final String  txnName = getDisplayName (model, data);

    // holder so the anonymous task can hand the fragment back
    final Value<DocumentFragment> value = new Value<DocumentFragment>();

    // The fetch runs inside a transaction task; an IOException there is logged and leaves the
    // value null, so apply returns false rather than throwing.
    new FixedNameTransactionTask (txnName)
    {
      @Override
      protected void performTask(
        AbstractModel model
        ) throws XmlCommitException
      {
        final XmlContext context = model.getContext ();
        context.setTransactionToken (token);

        try
        {
          final DocumentFragment fragment =
            (DocumentFragment) data.getData (FetchMode.STANDARD, false);

          // accessed later outside of inner-class
          value.setValue(fragment);
        }
        catch ( IOException ioe )
        {
          _LOGGER.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
      }
    }.runThrowingXCE (model);

    // Null either because the data returned none or because the fetch failed.
    final DocumentFragment fragment = value.getValue();

    if ( fragment != null )
    {
      // optional task to run after the fragment has been inserted
      final StandardTransactionTask callback = (StandardTransactionTask)
        data.getMetadata (XmlTransferUtils.KEY_TASK_TO_EXECUTE_AFTER_INSERTING_FRAGMENT);

      // now, insert it in there. we can nest these transaction safely
      final boolean ok = new NoNameTransactionTask ()
      {
        @Override
        protected void performTask(
          AbstractModel model
          ) throws XmlCommitException
        {
          // null means the model couldn't insert the nodes
          Collection ret =
            CopyOperation.__insertNodes (model, pos, fragment, txnName, token)
          ;

          // Cancelling still lets the callback below run within the cancelled task.
          if ( ret == null )
          {
            cancelTask ();
          }

          if ( callback != null )
          {
            // The callback is nested in the same task, so it runs only after the insertion
            // attempt.
            callback.runThrowingXCE (model);
          }
        }
      }.runThrowingXCE (model);

      // return the outcome of the insertion task
      return
        ok
      ;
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
    // The inverse of CopyOperation's rule: only data without original nodes or range is created
    // from a fragment, so the two operations never both accept the same info.
    return
      super.isValidData (model, info, datum) &&
      ((datum == null) || (datum instanceof DocumentFragment)) &&
      !XmlTransferUtils.hasOriginalNodesOrRange (info);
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

    return CopyOperation.__isValidPosition (model, pos, info, datum);
  }

  /** {@inheritDoc} */
  @Override
  protected DomPosition convertPosition(
    AbstractModel  model,
    DomPosition    originalPos,
    Object         datum
    )
  {
    return model.convertInsertionPosition (originalPos);
  }

  /**
   * Mutable holder because locals captured by the anonymous task must be final.
   */
  private final class Value<V>
  {
    private V _value;
    
    public V getValue()
    {
      return _value;
    }
    
    public void setValue(V value)
    {
      _value = value;
    }
  }
  
}
