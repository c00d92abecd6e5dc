package oracle.bali.xml.dom;

import java.util.Iterator;
import java.util.Map;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.dom.util.DummyNode;
import oracle.bali.xml.dom.view.standalone.ProxyingAttr;
import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A {@link org.w3c.dom.NamedNodeMap NamedNodeMap}
 * that proxies an instance of NamedNodeMap to allow replacing of, or removing,
 * Child {@link org.w3c.dom.Node Node}s from those contained in
 * the backing map. 
 * The methods in here operate like those in 
 * {@link oracle.bali.xml.dom.MapNamedNodeMap MapNamedNodeMap}, except the 
 * {@link #removeNamedItem(String)}, {@link #removeNamedItemNS(String, String)},
 * methods do not actually remove items from the backing proxied
 * {@link org.w3c.dom.NamedNodeMap NamedNodeMap}, and the
 * {@link #setNamedItem(Node)} and {@link #setNamedItemNS(Node)} only 
 * override 
 * instead of replacing the item in the proxied map.  Also, the
 * use of a {@link oracle.bali.xml.dom.view.standalone.ProxyingAttr ProxyingAttr}
 * as storage is primarily to allow easy retrieval of items when they aren't
 * overridden.
 * <p>
 * {@link #item(int)}, {@link #getLength()}, {@link #getNamedItem(String)}, and
 * {@link #getNamedItemNS(String, String)} return the items that
 * appear only in the proxied {@link NamedNodeMap} along with those in this
 * instance's backing storage.
 * <p>
 * The backing storage of this uses elements that override similarly-named items
 * in the proxied
 * {@link NamedNodeMap} with a {@link oracle.bali.xml.dom.view.standalone.ProxyingAttr ProxyingAttr} 
 * instance.  They are passed to the {@link java.util.Map Map} passed into
 * the constructor of {@link oracle.bali.xml.dom.MapNamedNodeMap MapNamedNodeMap},
 * from which this class extends.
 */
public class ProxyingMapNamedNodeMap
    extends MapNamedNodeMap
{

    public ProxyingMapNamedNodeMap(Element elemOwner, Map storage,
        NamedNodeMap proxiedMap)
    {
        super(elemOwner, storage);
        if (proxiedMap == null)
        {
            throw new IllegalArgumentException("No map to proxy specified");
        }
        
        _proxiedMap = proxiedMap;
    }



    /**
     * @see MapNamedNodeMap#getNamedItem(String)
     */
    public Node getNamedItem(String name)
    {
        // A stored _REMOVED_NODE marks a proxied item hidden by removal and is reported as absent.
        // Any other stored node overrides the proxied one.
        final Node getFromStorage = super.getNamedItem(name);
       
        if (getFromStorage != null)
        {
            return getFromStorage == _REMOVED_NODE ? null : getFromStorage;
        }
        
        // Else, override with the proxied node and add it to the storage
        Node proxiedAttr = _proxiedMap.getNamedItem(name);
        if (proxiedAttr != null)
        {
            // need to make this a proxyingnode instance referring to proxied
            _overrideCount++;
            Node overrideAttr = _createAttrProxy((Attr) proxiedAttr);
            // The proxy is cached in storage, so later lookups return the same instance.
            super.setNamedItem(overrideAttr);
            return overrideAttr;
        }
        
        return null;
    }


    /**
     * @see MapNamedNodeMap#removeNamedItem(String)
     */
    public Node removeNamedItem(String name) throws DOMException
    {
        // The proxied item is looked up so that a removal is allowed even when the item exists
        // only in the proxied map.
        return _removeKeyedItem(getKey(name), 
            _proxiedMap.getNamedItem(name));
    }


        

    /**
     * @see MapNamedNodeMap#setNamedItem(Node)
     */
    public Node setNamedItem(Node arg) throws DOMException
    {
        // if it overrides a proxied attr, return the one in _proxiedMap
        Node returnedNode = super.setNamedItem(arg);
        // A removal marker in storage means the item had been removed, so nothing is replaced;
        // the entry counts as an override again, as it was counted down when removed.
        if (returnedNode == _REMOVED_NODE)
        {
            _removedCount--;
            _overrideCount++;
            return null;
        }
        // A null result means storage had no entry. If the proxied map has this name, the new node
        // now overrides it, and that proxied node is returned as the replaced item.
        if (returnedNode == null)
        {
            returnedNode = _proxiedMap.getNamedItem(arg.getNodeName());
            if (returnedNode != null)
            {
                _overrideCount++;
            }
        }
        
        return returnedNode;
    }



    /**
     * @see MapNamedNodeMap#item(int)
     */
    public Node item(int index)
    {
        // This is a little heavyweight, to make this an ordered set of
        // proxying nodes
        if (index < 0)
        {
            return null;
        }
        
        final NamedNodeMap proxiedMap = _proxiedMap;
        final int proxiedMapSize = proxiedMap.getLength();
        
        // When the counts do not account for every proxied item, proxies are copied into storage
        // so that indexing can run over storage alone.
        if (_overrideCount + _removedCount != proxiedMapSize)
        {
            // must add the proxied nodes to the storage to provide a sane
            // answer
            
            for (int i = 0; i < proxiedMapSize; i++)
            {
                final Node currProxiedNode = proxiedMap.item(i);
                Node overrideNode = super.getNamedItemNS(
                    currProxiedNode.getNamespaceURI(), 
                    DomUtils.getLocalName(currProxiedNode));
                
                // Items that already have an entry in storage, including removal markers, are left
                // as they are.
                if (overrideNode == null)
                {
                    // add the proxying copy
                    _overrideCount++;
                    super.setNamedItem(_createAttrProxy((Attr) currProxiedNode));
                }
                
                // Don't do a break current #nodes == #proxied nodes --
                // a programmer might have overridden a node while un-overriding 
                // another
            }
        }


        final boolean hasRemovedNodes = _removedCount != 0;
        if (!hasRemovedNodes)
        {
            return super.item(index);
        }
        else 
        {
            // Inefficient; iterates the backing map and calls 
            // Map.keySet.iterator, and re-tests the resulting nodes for
            // _REMOVED_NODE -- removedCount nodes will be re-tested.
            final Map storage = getStorage();
            
            if (!storage.isEmpty())
            {
                for (Iterator iter = storage.keySet().iterator(); iter.hasNext();)
                {
                    final Object currKey = iter.next();
                    final Object currVal = storage.get(currKey);
        
                    // Removal markers take up slots in the storage map but are skipped, so indexes
                    // count only visible items.
                    if (currVal == _REMOVED_NODE)
                    {
                        continue;
                    }
                    else if (index == 0)
                    {
                        return (Node) currVal;
                    }
                    else
                    {
                        index--;
                    }
                }
            }
                        
            return null;
        }
    }
    


    /**
     * @see MapNamedNodeMap#getLength()
     */
    public int getLength()
    {
        // Each removal marker is subtracted twice: once for its storage entry and once for the
        // hidden proxied item. For example, with 3 proxied items, one overridden and one removed,
        // storage holds 2 entries: 2 + 3 - 2 - 1 = 2 visible items.
        return super.getLength() + _proxiedMap.getLength() -
            _removedCount*2 - _overrideCount;
    }



    /**
     * @see MapNamedNodeMap#getNamedItemNS(String, String)
     */
    public Node getNamedItemNS(String namespaceURI, String localName)
    {
        final Node getFromStorage = super.getNamedItemNS(namespaceURI, localName);
        
        if (getFromStorage != null)
        {
            return getFromStorage == _REMOVED_NODE ? null : getFromStorage;
        }
        
        // Else, override with the proxied node and add it to the storage
        Node proxiedAttr = _proxiedMap.getNamedItemNS(namespaceURI, localName);
        if (proxiedAttr != null)
        {
            // need to make this a proxyingnode instance referring to proxied
            _overrideCount++;
            Node overrideAttr = _createAttrProxy((Attr) proxiedAttr);
            super.setNamedItem(overrideAttr);
            return overrideAttr;
        }
        
        return null;
    }



    /**
     * @see MapNamedNodeMap#removeNamedItemNS(String, String)
     */
    public Node removeNamedItemNS(String namespaceURI, String localName)
        throws DOMException
    {
        final QualifiedName qName = 
            QualifiedName.getQualifiedName(namespaceURI, localName);
        return _removeKeyedItem(qName,         
            _proxiedMap.getNamedItemNS(namespaceURI, localName));
    }



    public Node setNamedItemNS(Node arg) throws DOMException
    {
        Node returnedNode = super.setNamedItemNS(arg);
        if (returnedNode == _REMOVED_NODE)
        {
            _removedCount--;
            _overrideCount++;
            return null;
        }
        if (returnedNode == null)
        {
            returnedNode = _proxiedMap.getNamedItemNS(arg.getNamespaceURI(),
                DomUtils.getLocalName(arg));
            if (returnedNode != null)
            {
                _overrideCount++;
            }
        }
        
        return returnedNode;
    }
    

    
    private Node _removeKeyedItem(Object key, Node proxiedMapItem)
    {
        // What type of override to work with ?
        Object current = getKeyedItem(key);
        // Removing twice, or removing a name found in neither map, raises NOT_FOUND_ERR.
        if ((current == _REMOVED_NODE) || (current == null && proxiedMapItem == null))
        {
            // can't remove null items       
            throw new DOMException(DOMException.NOT_FOUND_ERR,
                "Not attribute named " + key + " found in " + getOwner());        
        }
        
        
        // An existing override entry is turned into a marker, so it no longer counts as an
        // override.
        if (current != null)
        {
            _overrideCount--;
        }
        _removedCount++;

        // get the prior item, set this one in its place.
        return (Node) getStorage().put(key, _REMOVED_NODE);        
    }

    
    private Attr _createAttrProxy(Attr nodeBeingProxied)
    {
        return new ProxyingAttr((Element)getOwner(), nodeBeingProxied);
    }
    
    

    
    private NamedNodeMap _proxiedMap;
    private int _removedCount = 0;
    private int _overrideCount = 0;
    
    
    // use the DummyNode.INSTANCE to keep track of which nodes were removed from
    // the NamedNodeMap at the proxied location.
    private static final Node _REMOVED_NODE = DummyNode.INSTANCE;
}
