package oracle.bali.xml.model.datatransfer.operation;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.TransactionOptions;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.share.RefCounter;
import oracle.bali.xml.share.TransactionToken;
import oracle.bali.xml.share.UnmodifiableIterator;
import oracle.javatools.datatransfer.ExtendedTransferable;
import oracle.javatools.logging.LogUtils;

// TODO: hang onto content->operation for speedier subsequent lookups
public class OperationProcessor
{
  /**
   * Holds the model that operations are queried against and applied to; every setter clears the
   * caches, since cached results depend on it.
   */
  public OperationProcessor(AbstractModel targetModel)
  {
    _targetModel = targetModel;
  }


  public void setTransferable(ExtendedTransferable transferable)
  {
    // The identity check keeps the caches when the same transferable is set again.
    if (transferable != _transferable)
    {
      _transferable = transferable;
      _clearCaches();
    }
  }


  public void setTargetModel(AbstractModel targetModel)
  {
    if (_targetModel != targetModel)
    {
      _targetModel = targetModel;
      _clearCaches();
    }
  }


  public void setActionMask(int actionMask)
  {
    if (actionMask != _actionMask)
    {
      _actionMask = actionMask;
      _clearCaches();
    }
  }


  public void setEditable(boolean editable)
  {
    if (editable != _editable)
    {
      _editable = editable;
      _clearCaches();
    }
  }


  /**
   * Computes the applicable operations for these locations once per distinct list, then makes that
   * result current.
   */
  public void update(List locations)
  {
    Map info = (Map) _locationsToInfoCache.get(locations);

    if (info == null)
    {
      // Operations inspect the model while being queried, so the query runs under the read lock.
      _targetModel.acquireReadLock();
      try
      {
        info = _computeInfo(locations);

        if (_LOGGER.isLoggable(Level.FINER))
          _LOGGER.log(Level.FINER, "Computed info for {0}: {1}", new Object[] { locations, info });
      }
      finally
      {
        _targetModel.releaseReadLock();
      }
      // The key is copied so later changes to the caller's list cannot corrupt the HashMap lookup.
      locations = new ArrayList(locations);
      _locationsToInfoCache.put(locations, info);
    }

    if (info != _currentInfo)
    {
      _currentInfo = info;
    }
  }


  public boolean hasSupportedOperation()
  {
    return ((_currentInfo != null) && !_currentInfo.isEmpty());
  }


  /**
   * Returns the first position that occurs most often across all data entries of all operations,
   * or null before update() has run.
   */
  public DomPosition getRepresentativeOperationPosition()
  {
    if (_currentInfo != null)
    {
      RefCounter counter = new RefCounter();
      Iterator dapListItor = _currentInfo.values().iterator();
      while (dapListItor.hasNext())
      {
        List dapList = (List) dapListItor.next();
        Iterator dapItor = dapList.iterator();
        while (dapItor.hasNext())
        {
          DataAndPositions dataAndPos = (DataAndPositions) dapItor.next();
          counter.addCount(dataAndPos.getPositions().get(0));
        }
      }
      return (DomPosition) counter.getMaxValue();
    }
    return null;
  }


  /**
   * Returns an iterator consisting of the supported Operation objects.
   * The iterator will not support remove().
   *
   * @return the iterator
   */
  public Iterator getSupportedOperations()
  {
    if (_currentInfo != null)
    {
      return new UnmodifiableIterator(_currentInfo.keySet().iterator());
    }
    return Collections.EMPTY_LIST.iterator();
  }


  public List getListOfDataAndPositions(Operation operation)
  {
    if (_currentInfo != null)
    {
      return (List) _currentInfo.get(operation);
    }
    return null;
  }


  /**
   * Indicates whether operating on the current positions was explicitly
   * rejected by an operation ranked higher than any applicable one.
   *
   * @return true if the drop was rejected
   */
  public boolean wasExplicitlyRejected()
  {
    // The rejection sentinel is compared by identity, because it is equal to any other empty map.
    return ((_currentInfo != null) && (_currentInfo == _OPERATING_WAS_REJECTED));
  }


  /**
   * Applies the highest ranked operation without wrapping it in a transaction
   * and without dispatching the token afterwards.
   *
   * @exception IllegalArgumentException if token is null
   */
  public boolean forceSimpleApplyWithoutTokenDispatch(TransactionToken token)
    throws XmlCommitException, IOException
  {
    if (token == null)
      throw new IllegalArgumentException("token must be non-null");

    // Unlike forceSimpleApply, this does not check for an open transaction or a supported
    // operation first.
    return _forceSimpleApplyImpl(token, null, null);
  }


  /**
   * Same as calling <code>forceSimpleApply(token, null, null)</code>.
   *
   * @return true if according to the Operation, the action performed ok;
   * there is no sort of checking or fallback if it was false.
   */
  public final boolean forceSimpleApply(TransactionToken token)
    throws XmlCommitException, IOException
  {
    return forceSimpleApply(token, null);
  }


  /**
   * Same as calling <code>forceSimpleApply(token, txnName, null)</code>.
   *
   * @return true if according to the Operation, the action performed ok;
   * there is no sort of checking or fallback if it was false.
   */
  public final boolean forceSimpleApply(TransactionToken token, String txnName)
    throws XmlCommitException, IOException
  {
    return forceSimpleApply(token,txnName, null);
  }


  /**
   * Just like the other forceSimpleApply() method but allowing the datatransfer
   * action to be associated with TransactionOptions if txnName is non-null.
   *
   * <p>If txnName is non-null, this method wraps a transaction with that name
   * around the action. It applies the highest ranked operation against its
   * first data and position and returns that operation's result.</p>
   *
   * <p><b>No fallbacks</b></p>
   *
   * <p>This method does not cycle through the other available operations, so the
   * used operation is not guaranteed to result in an actual completed data
   * transfer, as seen in the return value.</p>
   *
   * <p>If token is null, a token is created from the model's context. The token
   * is always dispatched afterwards.</p>
   *
   * @return true if according to the Operation, the action performed ok;
   * if there is more than one operation for the same highest
   * suitability rank, then this method may use any one of them.
   *
   * @exception IllegalStateException if hasSupportedOperation() returns false,
   * or if the model is already in a transaction
   */
  public boolean forceSimpleApply(TransactionToken token, String txnName, TransactionOptions transOptions)
    throws XmlCommitException, IOException
  {
    if (_targetModel.getBaseModel().isInTransaction())
      throw new IllegalStateException("model is in transaction!");

    if (!hasSupportedOperation())
      throw new IllegalStateException("! hasSupportedOperation()");

    if (token == null)
    {
      // A token created here is owned by this processor, so the dispatch in the finally block can
      // complete it.
      token = _targetModel.getContext().createTransactionToken();
      if (token != null)
        // claim ownership of the newly created token
        token.setOwnerIfUnset(this);
    }

    boolean applySuccess = false;
    try
    {
      applySuccess = _forceSimpleApplyImpl(token, txnName, transOptions);
    }
    finally
    {
      // Runs even when apply throws; applySuccess is then still false.
      TransactionToken.dispatch(token, this, applySuccess);
    }

    return applySuccess;
  }


  /**
   * Returns true if there are two or more Operations with the same
   * highest suitability rank.
   *
   * <p>In such cases, the result for forceSimpleApply() is not
   * predictable, unless the Operation implementations are re-ranked.
   *
   * @return true if there are multiple Operations sharing the highest
   * suitability rank; false if there are none or only one.
   */
  public boolean hasMoreThanOneOperationWithHighestRank()
  {
    // Relies on the current map being sorted by descending rank, so only the first two keys need
    // comparing.
    Iterator itor = this.getSupportedOperations();

    if (!itor.hasNext())
      return false;

    Operation firstOp = (Operation) itor.next();
    if (!itor.hasNext()) // just one operation, is max by definition
      return false;

    Operation nextOp = (Operation) itor.next();

    if (firstOp.getSuitabilityRank() == nextOp.getSuitabilityRank())
      return true;
    else
      return false;
  }



  private boolean _forceSimpleApplyImpl(TransactionToken token, String txnName,
    TransactionOptions transOptions)
    throws XmlCommitException, IOException
  {
    // Assumes a supported operation exists; with none, next() throws.
    Operation op = (Operation) this.getSupportedOperations().next();
    List listOfDap = this.getListOfDataAndPositions(op);
    DataAndPositions dap = (DataAndPositions) listOfDap.get(0);
    DomPosition pos = (DomPosition) dap.getPositions().iterator().next();

    if (_LOGGER.isLoggable(Level.FINER))
    {
      _LOGGER.log(Level.FINER, "Calling op {0}, data {1}, pos {2} in forceSimplyApply",
        new Object[] {op, dap.getData(), pos });
    }

    boolean ok;
    if (txnName == null)
    {
      ok = _apply(token, op, dap, pos);
    }
    else
    {
      // The anonymous task cannot return a value or throw IOException, so the result or the
      // exception is passed out through this array.
      final Object[] holder = new Object[1];
      final Operation fop = op;
      final DataAndPositions fdap = dap;
      final DomPosition fpos = pos;

      new FixedNameTransactionTask(txnName)
      {
        @Override
        protected TransactionOptions getTransactionOptions(String txnName)
        {
          if (transOptions != null)
            return transOptions;
          return super.getTransactionOptions(txnName);
        }

        protected void performTask(AbstractModel ignored)
          throws XmlCommitException
        {
          try
          {
            boolean innerOK = _apply(token, fop, fdap, fpos);
            holder[0] = Boolean.valueOf(innerOK);
          }
          catch (IOException e)
          {
            holder[0] = e;
          }
        }
      }.runThrowingXCE(_targetModel);
      // An IOException caught inside the transaction is thrown again here, after the task has
      // finished.
      if (holder[0] instanceof IOException)
        throw (IOException) holder[0];

      ok = ((Boolean) holder[0]).booleanValue();
    }
    if (ok)
    {
      _LOGGER.finer("last apply succeeded");
    }
    else
      _LOGGER.finer("last apply returned false");

    return ok;
  }


  private boolean _apply(TransactionToken token, Operation op,
    DataAndPositions dap, DomPosition pos)
    throws IOException, XmlCommitException
  {
    return op.apply(_targetModel, pos, dap.getData(), token);
  }


  /**
   * Returns a rank-sorted map from operation to its non-empty data and positions, an empty map, or
   * the rejection sentinel.
   */
  private Map _computeInfo(List positions)
  {
    // enumerate applicable operations
    float highestRankOpThatRejected = Float.MIN_VALUE;
    TreeMap opsMap = null;
    Iterator opItor = _getPotentialOperations().iterator();
    while (opItor.hasNext())
    {
      Operation operation = (Operation) opItor.next();

      /*
       * If we're not editable, skip operations that mutate the model.
       */
      if (!_editable && operation.doesActionMutateModel())
        continue;

      /*
       * Check if the operation supports any of the actions of interest,
       * which are indicated by the _actionMask.
       */
      boolean considerOp = (_actionMask == SHOW_ALL_OPERATIONS ||
                           ((_actionMask & operation.getSupportedActions()) > 0));
      // Because SHOW_ALL_OPERATIONS is -1, every operation passes, even one whose supported-action
      // bits are 0.
      if (considerOp)
      {
        try
        {
          List list = operation.
            getApplicableDataAndPositions(_targetModel, positions, _transferable);
          if (!list.isEmpty())
          {
            if (opsMap == null)
              opsMap = new TreeMap(_BY_RANK_COMPARATOR);
            opsMap.put(operation, list);
          }
        }
        catch (Operation.RejectOperatingAndDontQueryLowerRankedOps e)
        {
          // we know it was rejected for a fact; record the operation's rank
          highestRankOpThatRejected = Math.max(highestRankOpThatRejected,
            operation.getSuitabilityRank());
        }
        catch (Exception e)
        {
          // unexpected exceptions are logged as a warning but otherwise ignored
          LogUtils.log(_LOGGER, Level.WARNING, "Exception querying operation {0}", operation, e);
        }
      }
    }

    // if we have no valid operations, return an empty Map (or the rejection
    // sentinel if some operation rejected operating)
    if (opsMap == null || opsMap.isEmpty())
    {
      // Float.MIN_VALUE is the smallest positive float, not the most negative one, so a rejecting
      // operation of rank 0 or below never counts.
      if (highestRankOpThatRejected > Float.MIN_VALUE)
        return _OPERATING_WAS_REJECTED;

      return Collections.EMPTY_MAP;
    }

    // The opsMap is ordered by descending suitability rank, so the first
    // key is the operation with the highest rank.

    Operation highestRankInMap = (Operation) opsMap.firstKey();
    // A rejection outranks every applicable operation only when it is strictly higher; a tie keeps
    // the operations.
    if (highestRankInMap.getSuitabilityRank() < highestRankOpThatRejected)
      return _OPERATING_WAS_REJECTED;

    // The opsMap may still contain more than one entry with the same
    // suitability rank; ties are ordered by the comparator

    return opsMap;
  }


  /**
   * Cached until a setter clears it; with no transferable the empty list is returned and nothing
   * is cached.
   */
  private List _getPotentialOperations()
  {
    if (_potentialOps == null)
    {
      if (_transferable == null)
        return Collections.EMPTY_LIST;
      OperationManager manager = _targetModel.getContext().getOperationManager();
      _potentialOps = manager.createApplicableOperations(_transferable);
    }
    return _potentialOps;
  }

  /**
   * Called whenever an input changes; the rejection sentinel and computed maps are dropped along
   * with everything else.
   */
  private void _clearCaches()
  {
    _LOGGER.finer("clearing caches");

    _potentialOps = null;
    _currentInfo = null;
    _locationsToInfoCache.clear();
  }

  private TransactionOptions _transOptions;

  private ExtendedTransferable _transferable = null;

  private int _actionMask = SHOW_ALL_OPERATIONS;

  private boolean _editable = true;

  private AbstractModel _targetModel = null;

  private transient List _potentialOps = null;
  private transient Map _currentInfo = null;
  private final Map _locationsToInfoCache = new HashMap();

  private static final Logger _LOGGER = Logger.getLogger(OperationProcessor.class.getName());

  /**
   * All bits are set, so the mask test accepts every operation.
   */
  public static final int SHOW_ALL_OPERATIONS = -1;

  // this is a sentinel for _currentInfo when explicit action was rejected;
  // it imitates a Map with no entries ever
  private static final Map _OPERATING_WAS_REJECTED =
    new AbstractMap()
    {
      public Set entrySet()
      {
        return Collections.EMPTY_SET;
      }
    };

  /**
   * Sorts by descending rank; for example ranks 0.9 and 0.45 put 0.9 first.
   */
  private static final Comparator _BY_RANK_COMPARATOR =
    new Comparator()
    {
      public int compare(Object first, Object second)
      {
        Operation opA = ((Operation) first);
        Operation opB = ((Operation) second);
        float rankDiff = opB.getSuitabilityRank() - opA.getSuitabilityRank();
        
        if (rankDiff < 0.0f)
          return -1;
        if (rankDiff > 0.0f)
          return 1;
        // A result of 0 for different operations would make the TreeMap drop one of them, so only
        // equal operations may return 0.
        if (opA.equals(opB))
          return 0;
          
        // TODO we can do better than this lame implementation for distinct
        // Operations having the same rank
        return opA.hashCode() - opB.hashCode();
      }
    };
}
