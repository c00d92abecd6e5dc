package oracle.bali.xml.dom;

import java.util.Iterator;
import java.util.Map;

import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A {@link org.w3c.dom.NamedNodeMap NamedNodeMap}
 * that stores its {@link org.w3c.dom.Node Nodes} in a simple {@link java.util.Map Map}
 * data structure. Subclasses may add additional functionality.
 */
public class MapNamedNodeMap
    implements NamedNodeMap
{
    public MapNamedNodeMap(Element attrOwner, Map storage)
    {
        this(attrOwner, Node.ATTRIBUTE_NODE, storage);
    }
    

    /**
     * The owner/type pairing is checked first: an Element may only hold attributes, and a
     * DocumentType may only hold entities or notations. Every other owner type is rejected.
     */
    public MapNamedNodeMap(Node nodeOwner, short allowedChildType,
        Map storage)
    {
        if (nodeOwner == null)
        {
            throw new IllegalArgumentException("No owner node specified");
        }
        
        final short ownerType = nodeOwner.getNodeType();
        
        if (ownerType == Node.ELEMENT_NODE)
        {
            // Only Attr's
            if (allowedChildType != Node.ATTRIBUTE_NODE)
            {
                throw new IllegalArgumentException(
                    "Element nodes such as " + nodeOwner +
                    " can only have Attribute NamedNodeMaps");
            }
        }
        else if (ownerType == Node.DOCUMENT_TYPE_NODE)
        {
            // Only entities or notations
            if ((allowedChildType != Node.ENTITY_NODE) &&
                (allowedChildType != Node.NOTATION_NODE))
            {
                throw new IllegalArgumentException(
                    "DocumentType nodes such as " + nodeOwner +
                    " can only have Entity or Notation NamedNodeMaps");
            }
        }
        else
        {
            throw new IllegalArgumentException(
                "Owning node " + nodeOwner + " can't have a NamedNodeMape");
        }
        
        
        if (storage == null)
        {
            throw new IllegalArgumentException("No storage Map provided");
        }
        
        _owner = nodeOwner;
        _allowedNodeType = allowedChildType;        
        _storage = storage;
    }
    
    
    
    
    /**
     * Get the {@link org.w3c.dom.Node Node} with the specified 
     * {@link org.w3c.dom.Node#getNodeName() name}
     */
    public Node getNamedItem(String name)
    {
        return getKeyedItem(getKey(name));
    }



    /**
     * Like {@link org.w3c.dom.NamedNodeMap#setNamedItem(Node)}; a node with a
     * namespace is keyed by its qualified name, any other node by the key
     * for its {@link org.w3c.dom.Node#getNodeName() name}.
     * @see #getKey(String)
     */
    public Node setNamedItem(Node arg) throws DOMException
    {
        // For the same node, this key matches the one setNamedItemNS uses only when the node has a
        // namespace; otherwise the key comes from getKey on the node name.
        Object key;
        String ns = arg.getNamespaceURI();
        if (ns != null)
        {
            key = QualifiedName.getQualifiedName(
                ns, DomUtils.getLocalName(arg));
        }
        else
        {
            key = getKey(arg.getNodeName());
        }
        
        return setKeyedItem(key, arg);
    }



    /**
     * @see org.w3c.dom.NamedNodeMap#removeNamedItem(String)
     * @see #getKey(String)
     */
    public Node removeNamedItem(String name) throws DOMException
    {
        return removeKeyedItem(getKey(name));
    }



    /**
     * @see org.w3c.dom.NamedNodeMap#item(int)
     */
    public Node item(int index)
    {
        // Out-of-range indexes return null, as NamedNodeMap specifies, instead of throwing.
        if (index < 0 || index >= getLength())
        {
            return null;
        }
        
        // Get the node based on the order of keys in the backing map
        for (Iterator iter = _storage.keySet().iterator(); iter.hasNext();)
        {
            Object currKey = iter.next();
            
            if (index == 0)
            {
                return (Node) _storage.get(currKey);
            }
            else
            {
                index--;
            }
        }
        
        // This is reached only if the map shrinks between the getLength check and the iteration.
        throw new IllegalStateException("This should never happen");
    }



    /**
     * Get the items in this {@link NamedNodeMap} according to the current state
     * of the backing {@link java.util.Map Map}.
     * @see org.w3c.dom.NamedNodeMap#getLength()
     */
    public int getLength()
    {
        return _storage.size();
    }



    /**
     * Get the namespace qualified item from this {@link NamedNodeMap}
     * @see org.w3c.dom.NamedNodeMap#getNamedItemNS(String, String)
     */
    public Node getNamedItemNS(String namespaceURI, String localName)
    {
        QualifiedName qName = 
            QualifiedName.getQualifiedName(namespaceURI, localName);
        return getKeyedItem(qName);        
    }



    /**
     * Remove the node with the specified QName; throws a DOMException if
     * there is none.
     * @see org.w3c.dom.NamedNodeMap#removeNamedItemNS(String, String)
     */
    public Node removeNamedItemNS(String namespaceURI, String localName)
        throws DOMException
    {
        QualifiedName qName = 
            QualifiedName.getQualifiedName(namespaceURI, localName);
        return removeKeyedItem(qName);                
    }




    /**
     * Like {@link org.w3c.dom.NamedNodeMap#setNamedItemNS(Node)}, but
     * this will directly set the backing {@link java.util.Map Map} with the key
     * corresponding to the namespace and local name
     * of the passed <code>arg</code> node.
     * <p>
     * If other {@link org.w3c.dom.Node Nodes} with the same qualified name exist
     * in the backing {@link java.util.Map Map}, they are replaced.
     * @see org.w3c.dom.NamedNodeMap#setNamedItemNS(Node)
     */ 
    public Node setNamedItemNS(Node arg) throws DOMException
    {
        QualifiedName qName = 
            QualifiedName.getQualifiedName(arg.getNamespaceURI(),
                 DomUtils.getLocalName(arg));
        return setKeyedItem(qName, arg);
    }

    

    // Used when qualified getting or removal of items
    protected Node getKeyedItem(Object key)
    {
        return (Node) _storage.get(key);
    }
    
    
    
    /*
     * Remove an item and throw DOMException when item can't be found.
     */
    protected Node removeKeyedItem(Object key)        
    {
        final Object removed;
        
        try
        {
            // An unmodifiable backing map reports its refusal as UnsupportedOperationException,
            // which is translated into a DOM error.
            removed = _storage.remove(key);
        }
        catch (UnsupportedOperationException e)
        {
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, 
                "Can't remove " + key + " from " + this);
        }
        // A missing key is an error here, not a null return, matching the NOT_FOUND_ERR required
        // by removeNamedItem.
        if (removed == null)
        {
            throw new DOMException(DOMException.NOT_FOUND_ERR, 
                key + " not found in " + this);
        }
        
        return (Node) removed;
    }
    
    
    
    /* 
     * set an item in the backing Map
     */
    protected Node setKeyedItem(Object key, Node arg)
    {
        // The document check runs before any cast, so a node from a foreign document is rejected
        // even when it is not an Attr.
        if (arg.getOwnerDocument() !=
            getOwner().getOwnerDocument())
        {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
                arg + " is not in " + getOwner() + "'s document");
        }

        if (getOwner().getNodeType() == Node.ELEMENT_NODE)
        {
            // This cast assumes that an element owner only receives Attr nodes. A non-Attr passed
            // in fails here with ClassCastException, before the type check below can report it.
            Element elem = ((Attr) arg).getOwnerElement();
            if (elem != null && elem != getOwner())
            {
                throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR,
                    arg + " can not be added to " + getOwner() +
                    " because it already belongs to " + elem);                
            }
        }
        
        
        
        if (arg.getNodeType() != _allowedNodeType)
        {
            // wrong type
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
                arg + "s not allowed in " + getOwner() + "'s NamedNodeMap"); 
        }
        
        
        try
        {
            // The previous value under the key is returned, or null if there was none.
            return (Node) _storage.put(key, arg);
        }
        catch (UnsupportedOperationException e)
        {
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, 
                "Can't set " + arg + " on " + this);
        }
    }
    

    
    /*
     * Whether this map has the item associated with the specified key
     */
    protected boolean hasKeyedItem(Object key)
    {
        return _storage.containsKey(key);
    }


    
    /**
     * Get the key associated with the specified <code>name</code> given the
     * type of children supported by this {@link NamedNodeMap}. When
     * attributes are supported, {@link #getKey(String)} will return
     * a {@link QualifiedName} created using 
     * {@link oracle.bali.xml.grammar.QualifiedName#getQualifiedName(String)}.
     * For other types, {@link #getKey(String)} will simply return
     * <code>name</code>.
     * <p>
     * This method allows subclasses to properly determine the
     * key by which to access items stored in the map.
     * @return the key to use when performing lookups or modifications in the
     *      backing {@link java.util.Map Map}.
     */
    protected final Object getKey(String name)
    {
        Object key = name;
        
        // Attribute keys are QualifiedNames, so plain and prefixed names share one key space with
        // the namespace lookups. Other node types are keyed by their raw name.
        if (_allowedNodeType == Node.ATTRIBUTE_NODE)
        {
            // can have local names or prefixed names
            key = QualifiedName.getQualifiedName(name);
        }

        return key;
    }



    /**
     * Get the backing storage map
     */
    protected final Map getStorage()
    {
        return _storage;
    }

    
    
    /**
     * Get the owner node
     */
    protected final Node getOwner()
    {
        return _owner;
    }

    
    
    private short _allowedNodeType;
    private Node _owner;
    private Map _storage;
}
