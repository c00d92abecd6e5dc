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
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.share.FastMessageFormat;

import org.w3c.dom.Node;

/***
 *
 * XmlCreationAction is an AbstractAction to create XML nodes at a position based on one or more XmlKeys.
 * The action is named and enabled after the last XmlKey.  To group actions, static createActions()
 * accepts a list of lists of XmlKeys and creates one action per list.
 */
public class XmlCreationAction extends AbstractAction
{
  public XmlCreationAction(AbstractModel model, DomPosition position, XmlKey key)
  {
    _init(model, position, Collections.singletonList(key));
  }


  public XmlCreationAction(AbstractModel model, DomPosition position, List xmlKeyList)
  {
    // The list is wrapped, not copied, so later changes to the caller's list still show through
    // this action.
    _init(model, position, Collections.unmodifiableList (xmlKeyList));
  }

  /**
   * Takes a list of lists of XmlKeys and adds an XmlCreationAction
   * based on each one to the actions list directly.
   */
  public static List createActions(AbstractModel model, List creatableKeyLists, DomPosition position)
  {
    List actions = new ArrayList(creatableKeyLists.size());

    for (Iterator iter = creatableKeyLists.iterator(); iter.hasNext();)
    {
      List childKeyList = (List)iter.next();
      actions.add(new XmlCreationAction(model, position, childKeyList));
    }
    
    return actions;
  }


  /**
   * Utility method returning a Collection (lazily evaluated) to create actions
   * from Keys without creating them all in the JVM
   */
  public static Collection createLazyActionCollectionFromKeyCollection(
                                                                      final AbstractModel model,
                                                                      final DomPosition position,
                                                                      final Collection keyCollection)
  {
    return new AbstractCollection()
    {

      public int size()
      {
        return keyCollection.size();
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
          // Each element must be an XmlKey, or this cast throws ClassCastException.
          XmlKey key = (XmlKey)_realItor.next();

          return new XmlCreationAction(model, position, key);
        }

        public void remove()
        {
          throw new UnsupportedOperationException();
        }

        private final Iterator _realItor = keyCollection.iterator();
      }

    };
  }


  /**
   * Inserts all XmlKeys in one transaction, each one after the node
   * created for the previous one.
   */
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      XmlModelUtils.setModalDialogRunning(true);
            // An empty key list means nothing is created; a warning is logged instead.
            if (getLastXmlKey() != null)
      {
        final List xmlKeys = getXmlKeys();
        final int keyCount = xmlKeys.size();
        String transDescFormat = _model.getTranslatedString("INSERT_DESCRIPTION_FORMAT");
        String transDescription = FastMessageFormat.formatMessage(transDescFormat,
                                                                  getValue(Action.NAME).toString());
        new FixedNameTransactionTask(transDescription)
        {
          @Override
          protected void performTask(AbstractModel model)
            throws XmlCommitException
          {  
            DomPosition position = _position;
            // The loop has no condition; it ends through the break after the last key.
            for (int i=0; ;i++)
            {
              XmlKey currKey = (XmlKey)xmlKeys.get(i);
              Node createdNode = _model.insertXmlKey(currKey, position);
              if (i+ 1 < keyCount)
              {
                // If no node is created for a key, the next key is inserted at the same position.
                if (createdNode != null)
                {
                  position = DomPositionFactory.createInsideOrAfterPosition(createdNode);
                }
              }
              else 
              {
                break;
              }
            }

          }
        }.run(_model);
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

  public List getXmlKeys()
  {
    return _xmlKeys;
  }

  /**
   * Returns the last XmlKey, or null if there are none.
   */
  public XmlKey getLastXmlKey()
  {
    List xmlKeys = getXmlKeys();
    int size = xmlKeys.size();
    if (size == 0)
    {
      return null; 
    }

    return (XmlKey)xmlKeys.get(size - 1);
  }

  /**
   * Overriding this initializes the icon of the action lazily, on the first
   * request for the small icon.
   */
  public Object getValue(String key)
  {
    Object value = super.getValue(key);
    // The icon is resolved only once, on the first SMALL_ICON lookup.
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
  public String toString()
  {
    return (String)getValue(Action.NAME);
  }

  //////////////////////////////////////
  // Private Methods
  //////////////////////////////////////

  private Icon _createIcon()
  {
    XmlKey lastXmlKey = getLastXmlKey();

    if (lastXmlKey != null)
    {
      Icon smallIcon = _model.getXmlMetadataResolver().getSmallIcon(lastXmlKey);
      if (smallIcon != null)
      {
        // store the icon so later requests reuse it
        putValue(Action.SMALL_ICON, smallIcon);
      }
      return smallIcon;
    }
    
    return null;
  }

  private void _init(AbstractModel model, DomPosition position, List xmlKeyList)
  {
    putValue("ActionCommandKey", _CREATE_COMMAND);
    _model = model;
    _position = position;
    _xmlKeys = xmlKeyList;
    XmlKey lastKey = getLastXmlKey();
    setEnabled(lastKey != null);
    
    // The name is looked up even when lastKey is null, and charAt(0) requires the name to be
    // non-empty.
    String name = model.getXmlMetadataResolver().getShortDisplayName(lastKey);
    putValue(Action.NAME, name);
    char mnemonic = Character.toUpperCase(name.charAt(0));
    putValue(Action.MNEMONIC_KEY, (int)mnemonic);
  }

  ////////////////////////////////////
  // Instance Variables
  ////////////////////////////////////
  private boolean _iconInitialized = false;
  private List _xmlKeys;
  private DomPosition _position;
  private AbstractModel _model;
  private static final Logger _LOGGER =
    Logger.getLogger(XmlCreationAction.class.getName());
  private static final String _CREATE_COMMAND = "create";
}
