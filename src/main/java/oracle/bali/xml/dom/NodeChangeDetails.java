package oracle.bali.xml.dom;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * Information about changes on {@link org.w3c.dom.Node Node} objects in a
 * {@link org.w3c.dom.Document Document}.
 */
public abstract class NodeChangeDetails
{
    /**
     * Used as a marker for an unset value of an attribute.
     */
    public static final String UNSET_VALUE = new String("!!! unset value");

    
    /**
     * Null Object instance; its methods other than {@link #getCopy()} and
     * toString() throw UnsupportedOperationException.
     */
    public static final NodeChangeDetails NO_DETAILS_AVAILABLE = new NDA();

    
    /**
     * Set of {@link org.w3c.dom.Node Node}s that were inserted into
     * the document during the current transaction.
     * <p>
     * Never returns null.
     */
    public abstract Set getAddedNodes();


    /**
     * Set of {@link org.w3c.dom.Node Node}s that were changed on or in 
     * the document during the current transaction.
     * <p>
     * Never returns null.
     */
    public abstract Set getChangedNodes();


    /**
     * Set of {@link org.w3c.dom.Node Node}s that were moved within a document.
     * this should be a transaction subset of {@link #getAddedNodes()} and
     * {@link #getRemovedNodes()}.
     * <p>
     * Never returns null.
     */
    public abstract Set getMovedNodes();


    /**
     * Set of original {@link org.w3c.dom.Node Node}s that were removed from the
     * document during the current transaction.
     * <p>
     * Never returns null.
     */
    public abstract Set getRemovedNodes();


    /**
     * Returns a Map of the prior attribute values. Only attributes changed (not
     * added or removed) are included. The Map will be keyed off the qualified
     * names of the attributes; the values are the attribute values values prior
     * to the current transaction.
     * <p>
     * This method will return null if no attribute values of the provided
     * <code>node</code> were changed in the transaction.
     * <p>
     * If the passed<code>node</code> was undergoing tracking in the current
     * transaction, a Map equivalent to an empty Map will be returned.  The
     * transaction in this case doesn't care about the Attrs, but in case the
     * user does, this prevents going to it to get the Attr values for the
     * Element.
     * <p>
     * This returns Strings of the standard attribute values -- no {@link 
     * org.w3c.dom.Text Text}s will be returned as the values.
     * @param node the {@link org.w3c.dom.Element Element} to get information on.
     * @return A Map instance or <code>null</code>
     */
    public abstract Map getPriorAttributeValues(Node node);


    /**
     * Returns the String value of the first child of the specified 
     * {@link org.w3c.dom.Node Node} (presumably an element, but not necessarily),
     * when the first previous change occured during the transaction.
     * If the content was in a tracked state at the start of the transaction,
     * it will either be null if there in no prior first child, or the value of
     * the prior first child's
     * {@link org.w3c.dom.Node#getNodeValue() node value}.
     * If the specified <code>node</code> wasn't changed during this transaction
     * then the current value of the first child is returned.
     * <p>
     * If the older value of content is significant, but the
     * {@link #getChangedNodes()} set does not include <code>node</code> there
     * there is a programming error.
     * <p>
     * Passing an argument other than a
     * {@link org.w3c.dom.Element#getNodeType() node type} of {@link 
     * org.w3c.dom.Node#ELEMENT_NODE Node.ELEMENT_NODE} will return null
     * @param node The node which to get prior content for
     * @return The prior {@link org.w3c.dom.Node#getNodeValue() value} of the
     *  node or null if the the node did not exist prior.
     */
    public abstract String getPriorNodeValue(Node node);


    /**
     * Add details from another {@link NodeChangeDetails}. Calling this
     * method modifies the information retrievable using the getter methods of
     * this object.
     */
    public abstract NodeChangeDetails addDetails(NodeChangeDetails ccdd);



    /**
     * Get a {@link NodeChangeDetails} instance with the same values as this
     * object. Subsequent calls to {@link #addDetails} for this object will not
     * affect the returned object.
     */
    public abstract NodeChangeDetails getCopy();



    ////////////////////////////////////////////////////////////////////////////
    /**
     * Null Object Pattern class; use {@link NodeChangeDetails#NO_DETAILS_AVAILABLE}
     */
    private static class NDA extends NodeChangeDetails
    {
        /**
         * This null object accepts no details; the call always throws, and the return statement is
         * never reached.
         */
        public NodeChangeDetails addDetails(NodeChangeDetails ccdd)
        {
            _e();
            return this;
        }



        public Set getAddedNodes()
        {
            return _e();
        }


        public Set getChangedNodes()
        {
            return _e();
        }


        public Set getMovedNodes()
        {
            return _e();
        }

        public Set getRemovedNodes()
        {
            return _e();
        }

        public Map getPriorAttributeValues(Node node)
        {
            _e();
            return null;
        }


        public String getPriorNodeValue(Node node)
        {
            _e();
            return null;
        }

            
        /**
         * Copying the shared null object returns the same instance, since it holds no state.
         */
        public NodeChangeDetails getCopy()
        {
            return this;
        }
        
        public String toString()
        {
            return "NodeChangeDetails.NO_DETAILS_AVAILABLE";
        }


        /**
         * The declared Set return type lets the Set getters write "return _e();"; the method never
         * returns normally.
         */
        private Set _e()
        {
            throw new UnsupportedOperationException(
                "this is a Null Object Pattern object, " +
                "don't call its methods");
        }
    }
}
