package oracle.bali.xml.util;

import java.awt.event.ActionEvent;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.creatable.XmlCreatable;
import oracle.bali.xml.model.creatable.XmlCreationContext;
import oracle.bali.xml.model.creatable.XmlCreationResult;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.share.FastMessageFormat;

import org.w3c.dom.Node;

/***
 *
 * XmlCreatableAction is an AbstractAction to create XML nodes based on one or more XmlCreatables.
 * The action is named and enabled after the last XmlCreatable.  To group actions, static
 * createActions() accepts a list of lists of XmlCreatables and creates one action per list.
 */
public class XmlCreatableAction extends AbstractAction
{
  public XmlCreatableAction(XmlCreationContext context, XmlCreatable creatable)
  {
    _init(context, Collections.singletonList(creatable) );
  }


  public XmlCreatableAction(XmlCreationContext context, List<XmlCreatable> creatables)
  {
    // The list is wrapped, not copied, so later changes to the caller's list still show through
    // this action.
    _init(context, Collections.<XmlCreatable>unmodifiableList(creatables));
  }

  /**
   * Takes a list of lists of creatables and adds an XmlCreatableAction
   * based on each one to the actions list directly.
   */
  public static List createActions(XmlCreationContext context,
                                   List<List<XmlCreatable>> creatableLists)
  {
    List actions = new ArrayList(creatableLists.size());

    Iterator<List<XmlCreatable>> iter = creatableLists.iterator();
    while(iter.hasNext())
    {
      List<XmlCreatable> creatables = iter.next();
      actions.add(new XmlCreatableAction(context, creatables));
    }
    
    return actions;
  }


  /**
   * Utility method returning a Collection (lazily evaluated) to create actions
   * from Creatables without creating them all in the JVM
   */
  public static Collection<XmlCreatableAction> createLazyActionCollectionFromCollection(
                                                                                        final XmlCreationContext context,
                                                                                        final Collection<XmlCreatable> creatables)
  {
    return new AbstractCollection<XmlCreatableAction>()
    {

      // The size comes from the underlying collection without building any actions.
      public int size()
      {
        return creatables.size();
      }

      public Iterator iterator()
      {
        return new Itor();
      }

      class Itor implements Iterator
      {

        public boolean hasNext()
        {
          return _realItor.hasNext();
        }

        public Object next()
        {
          XmlCreatable creatable = _realItor.next();

          // Each call builds a new action, so iterating twice produces distinct action objects.
          return new XmlCreatableAction(context, creatable);
        }

        public void remove()
        {
          throw new UnsupportedOperationException();
        }

        private final Iterator<XmlCreatable> _realItor = creatables.iterator();
      }

    };
  }


  /**
   * Creates the nodes of all creatables in one transaction, each one after
   * the nodes created by the previous one.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // The flag is cleared in finally, so it is reset even if the transaction throws.
      XmlModelUtils.setModalDialogRunning(true);
            // A null last creatable means the list is empty, so nothing is created and a warning
            // is logged.
            if (getLastCreatable() != null)
      {
        final List<XmlCreatable> creatables = getCreatables();
        final int keyCount = creatables.size();
        final AbstractModel model = _context.getModel();
        String transDescFormat = model.getTranslatedString("INSERT_DESCRIPTION_FORMAT");
        String transDescription = FastMessageFormat.formatMessage(transDescFormat,
                                                                  getValue(Action.NAME).toString());
        new FixedNameTransactionTask(transDescription)
        {
          @Override
          protected void performTask(AbstractModel model)
            throws XmlCommitException
          {  
            DomPosition position = _context.getDomPosition();
            // The loop has no condition; it ends through the break after the last creatable, and
            // it runs only when the list is non-empty.
            for (int i=0; ;i++)
            {
              XmlCreatable currCreatable = creatables.get(i);
              XmlCreationResult result = currCreatable.createAtPosition(_context, position, null);
              // The position moves only between creatables; after the last one it is left as is.
              if (i+ 1 < keyCount)
              {
                // If a creatable yields no nodes, the next one is created at the same position.
                if (result != null && result.getCreatedNodes() != null && result.getCreatedNodes().size() > 0)
                {
                  List<Node> nodes = result.getCreatedNodes();
                  Node lastNode = nodes.get(nodes.size() -1 );
                  // The next creatable goes inside or after the last node created by this one.
                  position = DomPositionFactory.createInsideOrAfterPosition(lastNode);
                }
              }
              else 
              {
                break;
              }
            }

          }
        }.run(model);
      }
      else
      {
        _LOGGER.log(Level.WARNING,
                    "Can't create element because no XmlKey for {0}",
                    this);
      }
    }
    finally
    {
      XmlModelUtils.setModalDialogRunning(false);
    }    
  }

  public List<XmlCreatable> getCreatables()
  {
    return _creatables;
  }

  /**
   * Returns the last creatable, or null if there are none.
   */
  public XmlCreatable getLastCreatable()
  {
    List<XmlCreatable> creatables = getCreatables();
    int size = creatables.size();
    if (size == 0)
    {
      return null; 
    }

    return creatables.get(size - 1);
  }

  /**
   * Overriding this initializes the icon of the action lazily, on the first
   * request for the small icon.
   */
  @Override
  public Object getValue(String key)
  {
    Object value = super.getValue(key);
    // The icon is built only once, on the first SMALL_ICON lookup; later lookups read the stored
    // value or get null.
    if (Action.SMALL_ICON.equals(key) && !_iconInitialized)
    {
      value = _createIcon();
      _iconInitialized = true;
    }
    
    return  value;
  }


  /**
   * @return the action's name
   */
  @Override
  public String toString()
  {
    return (String)getValue(Action.NAME);
  }

  //////////////////////////////////////
  // Private Methods
  //////////////////////////////////////

  private Icon _createIcon()
  {
    XmlCreatable lastCreatable = getLastCreatable();

    if (lastCreatable != null)
    {
      Icon smallIcon = lastCreatable.getSmallIcon(_context);
      if (smallIcon != null)
      {
        // store the icon so later requests reuse it
        putValue(Action.SMALL_ICON, smallIcon);
      }
      return smallIcon;
    }
    
    return null;
  }

  private void _init(XmlCreationContext context, List<XmlCreatable>creatables)
  {
    putValue("ActionCommandKey", _CREATE_COMMAND);
    _context = context;
    _creatables = creatables;
    
    XmlCreatable lastCreatable = getLastCreatable();
    setEnabled(lastCreatable != null);
    
    // An empty list leaves the action disabled with a null name.
    String name = (lastCreatable != null) ? lastCreatable.getShortDisplayName(_context) : null;
    putValue(Action.NAME, name);
    // The mnemonic is the upper-cased first letter of the name; for example, "table" gives 'T'. No
    // mnemonic is set when the name is null or empty.
    if (name != null && name.length() > 0)
    {
      char mnemonic = Character.toUpperCase(name.charAt(0));
      putValue(Action.MNEMONIC_KEY, (int)mnemonic);
    }
  }

  ////////////////////////////////////
  // Instance Variables
  ////////////////////////////////////
  private boolean _iconInitialized = false;
  private XmlCreationContext _context;
  private List<XmlCreatable> _creatables;
  private static final Logger _LOGGER =
    Logger.getLogger(XmlCreationAction.class.getName());
  private static final String _CREATE_COMMAND = "create";
}
