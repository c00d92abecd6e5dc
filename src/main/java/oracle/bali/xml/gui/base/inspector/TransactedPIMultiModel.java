package oracle.bali.xml.gui.base.inspector;

import java.util.HashSet;
import java.util.Set;

import oracle.bali.inspector.PropertyModel;
import oracle.bali.inspector.multi.MultiObjectModel;
import oracle.bali.xml.dom.NodeChangeDetails;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.GrammarException;
import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.grammar.resolver.GrammarResolverListener;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.XmlModelListener;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.share.TransactionToken;

import org.w3c.dom.Node;

/**
 * The model for the PropertyInspector component.  This provides
 * the data for the tabular display of elements and attributes.
 */
public class TransactedPIMultiModel extends MultiObjectModel
  implements XmlPropertyModel, XmlModelListener, GrammarResolverListener
{


  /**
   * Constructor.
   * @param gui Cannot be null.
   */
  public TransactedPIMultiModel( BaseInspectorGui gui )
  {
    // Fails fast, because every later step registers listeners through the gui.
    if (gui == null)
    {
      throw new IllegalArgumentException( "No gui" );
    }
    _gui = gui;

    // Registers for DOM and grammar changes so that open listeners are told when displayed values
    // may be stale; dispose() undoes both registrations.
    _gui.addModelListener( this );
    _gui.getGuiContext().getGrammarResolver().addGrammarResolverListener(this);
  }



  /**
   *  Disposes of this model.
   */
  @Override
  public void dispose()
  {
    super.dispose();
    // Listeners are cleared before unregistering, so no event that arrives while the model is
    // being disposed reaches them.
    _listeners.clear();
    _gui.removeModelListener( this );
    _gui.getGuiContext().getGrammarResolver().removeGrammarResolverListener(this);
  }



  @Override
  public void setValueAt( Object data, int rowIndex, int columnIndex )
  {
    // Stays false when the string representation cannot be computed, so the raw value is still
    // applied below.
    boolean didRefactor = false;
    
    try
    {
      // Column 25 holds the row's XmlKey.
      XmlKey key = (XmlKey) getValueAt(rowIndex, 25);

      String newStringValue = _getStringRepresentation(key, data);
      if (newStringValue != null)
      {
        // At this point, we have the string representation of the
        // proposed value.  Now we must compare that to the string rep of the
        // original value.  If they are different, we should do
        // refactoring here.

        // This is the previous string representation (column 2 is the value).
        String oldStringValue = _getStringRepresentation(key, getValueAt(rowIndex, 2));

        // Column 5 tells whether the value is currently set.
        boolean isSet = Boolean.TRUE.equals(getValueAt(rowIndex, 5));

        // A set value whose string form is unchanged, or has no string form, needs neither
        // refactoring nor a change.
        if (isSet && (oldStringValue == null || oldStringValue.equals(newStringValue)))
        {
          // Punt.
        }
        else
        {
          // Column 17 holds the value node.
          Node node = (Node) getValueAt(rowIndex, 17);
          // When refactoring handles the change, the plain value task is skipped, so the value is
          // not written twice.
          didRefactor = getGui().doValueRefactoring(node, oldStringValue, newStringValue);
          if (didRefactor)
            invalidateValueData();
        }
      }
    }
    catch (GrammarException ignored)
    {
      // There was a problem getting the string representation, but we'll
      // still attempt applying the raw change.
    }

    if (!didRefactor)
    {
      // This starts false so that an exception thrown by the task also reaches the invalidation in
      // the finally block.
      boolean ok = false;
      try
      {
        // The change runs as a named transaction on the view, so it forms one undoable unit.
        ok = new SetValueTask( data, rowIndex, columnIndex ).run( getView() );
      }
      finally
      {
        // Cheap protection against a crash.  The data model shows the current
        // state of the DOM, so it should be cheap to pick back up where we
        // are.
        if (!ok)
        {
          _invalidate();
        }
      }
    }
  }



  /**
   * Sets the transaction token used when the view's context has none.
   */
  @Override
  public void setTransactionToken( TransactionToken token )
  {
    _token = token;
  }




  /**
   * The set already ignores duplicates, so this check only mirrors that; adding a listener twice
   * leaves it registered once.
   */
  @Override
  public void addXmlPropertyChangeListener( XmlPropertyModelListener listener )
  {
    if (!_listeners.contains( listener ))
    {
      _listeners.add( listener );
    }
  }


  @Override
  public void removeXmlPropertyChangeListener( XmlPropertyModelListener listener )
  {
    if (_listeners.contains( listener ))
    {
      _listeners.remove( listener );
    }
  }


  @Override
  public void fireXmlPropertyModelEvent( Object column )
  {
    // Each listener gets its own event object, so no listener sees another listener's use of a
    // shared event.
    for (XmlPropertyModelListener listener : _listeners)
    {
      listener.propertyModelChanged( new XmlPropertyModelEvent( column ) );
    }
  }


  @Override
  public boolean isFormLayoutPromoted()
  {
    return true;
  }


  // Dead interface methods.
  @Override
  public void listenerAttached(XmlModelEvent e)
  {
  }

  // Dead interface methods.
  @Override
  public void invalidate(XmlModelEvent e)
  {
  }


  /**
   * Only the first matching kind of change fires. A null column means every column may have
   * changed.
   */
  @Override
  public void modelChanged(XmlModelEvent event)
  {
    if (event.isDomTreeChanged())
    {
      fireXmlPropertyModelEvent( null );
    }
    else if (event.isAnnotationModelChanged())
    {
      fireXmlPropertyModelEvent( null );
    }
    else if (event.getIssueListPropertyChange() != null)
    {
      fireXmlPropertyModelEvent( PropertyModel.COLUMN_VALIDATION_ISSUES );
    }
    else if (event.getReadOnlyPropertyChange() != null)
    {
      // The object has changed its read-only vs. read-write state on the fly.
      fireXmlPropertyModelEvent( null );
    }
  }


  // Dead interface methods.
  @Override
  public void noChange(XmlModelEvent e)
  {
  }

  // Dead interface methods.
  @Override
  public void listenerDetached(XmlModelEvent e)
  {
  }


  @Override
  public void grammarResolverChanged( GrammarResolverEvent e )
  {
    fireXmlPropertyModelEvent( null ); 
  }


  public final BaseInspectorGui getGui()
  {
    return _gui;
  }



  public final XmlView getView()
  {
    return _gui.getView();
  }



  /**
   * Returns whether some entity in the given event is relevant to the
   * current state of our model.
   */
  private boolean _isRelevantChange( XmlModelEvent event )
  {
    // An empty model shows nothing, so no change can be relevant to it.
    if (getRowCount() == 0)
    {
      return false;
    }

    NodeChangeDetails ncd = event.getNodeChangeDetails();
    // Changes without node details are treated as irrelevant rather than as a full refresh.
    if (ncd == null || NodeChangeDetails.NO_DETAILS_AVAILABLE.equals( ncd ))
    {
      // These should, probably, be analyzed to see if
      // they are relevant.
      return false;
    }

    if (_relevantNodeFound( event.getChangeRoot(), ncd.getChangedNodes() ))
    {
      return true;
    }

    // Through here, is in essence a 'no change'.  Contractually, since
    // we've already determined there are expected rows on the current
    // model state, nothing has changed.
    return false;
  }



  private boolean _relevantNodeFound( Node rootNode, Set<Node> nodes )
  {
    // Row 0's ancestor node is the node being inspected. A change is relevant if it touches that
    // node or anything above it.
    Node inspectableNode = PropertyModelUtils.getAncestorNode( this, 0 );

    if (rootNode == inspectableNode ||
        DomUtils.isDescendant( rootNode, inspectableNode ))
    {
      return true;
    }

    for ( Node n : nodes )
    {
      if (n == inspectableNode ||
          DomUtils.isDescendant( n, inspectableNode ))
      {
        return true;
      }
    }

    return false;
  }

  
  // Applies the value change through the superclass inside a transaction.
  private class SetValueTask extends FixedNameTransactionTask
  {

    public SetValueTask( Object data, int rowIndex, int columnIndex )
    {
      super( getView().getTranslatedString( "INSPECTOR.CHANGE_ATTRIBUTE_KEY" ) );
      _data = data;
      _rowIndex = rowIndex;
      _columnIndex = columnIndex;
    }



    // Runs within the transaction, using the model's own token when the
    // view's context has none.
    @Override
    protected void performTask( AbstractModel model )
    {
      // The view's own token takes precedence, and the model's token only fills the gap. When both
      // are null, the context is left untouched.
      TransactionToken token = getView().getContext().getTransactionToken();
      if (token == null)
      {
        token = _token;
      }
      if (token != null)
      {
        getView().getContext().setTransactionToken( token );
      }
      // This goes through a helper because an inner class cannot call the outer class's super
      // method directly.
      _superSetValueAt( _data, _rowIndex, _columnIndex );
    }



    @Override
    protected boolean handleThrownRuntimeException( AbstractModel model, RuntimeException re, String txnName )
    {
      // Returning true rethrows the exception only when this system property is exactly "true".
      // Any other value, or no value, swallows it.
      final String prop = System.getProperty( "TRANSACTEDPIMULTIMODEL.RETHROW" ); // null is no
      if ("true".equals( prop ))
        return true;

      // Otherwise the exception is swallowed.
      return false;
    }



    private final Object  _data;
    private final int     _rowIndex;
    private final int     _columnIndex;
  }


  private void _superSetValueAt( Object data, int rowIndex, int columnIndex )
  {
    super.setValueAt( data, rowIndex, columnIndex );
  }



  // Drops the cached value data after a failed change.
  private void _invalidate()
  {
    invalidateValueData();
  }



  /**
   * This can throw GrammarException, which setValueAt catches so it can fall back to a raw set.
   */
  private String _getStringRepresentation( XmlKey key, Object newValue ) throws GrammarException
  {
    return getGui().getView().getXmlMetadataResolver().getStringRepresentation( key, newValue );
  }



  private final BaseInspectorGui _gui;
  private TransactionToken _token;

  private Set<XmlPropertyModelListener> _listeners = new HashSet<XmlPropertyModelListener>(3);
}
