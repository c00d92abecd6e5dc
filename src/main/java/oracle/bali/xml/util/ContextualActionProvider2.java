/*
 * Routes contextual-action requests through an immutable Param that carries the context, a key and
 * node, and an optional owner key and node. The static invoke gives subclasses of this class the
 * whole Param and gives plain providers only the context, key and node. It turns a null provider,
 * a null result or an exception into an empty list, and logs the exception. invokeAll joins the
 * results of many providers in iteration order. Subclasses implement only the Param form, because
 * the three-argument interface method is final and forwards to it.
 */
package oracle.bali.xml.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.Action;

import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Node;

/**
 * Implementation of ContextualActionProvider that bundles the request
 * into a single Param object, which can also carry an owner key/node pair
 * in addition to the key/node pair.
 *
 */
public abstract class ContextualActionProvider2
  implements ContextualActionProvider
  {    
    /**
     * The owner key comes before the owner node here, while Param.create takes the node first, so
     * the call below swaps them.
     */
    public static List<Action> invoke( ContextualActionProvider cap,
                                       XmlContext context,
                                       XmlKey ownerKey,
                                       Node ownerNode,
                                       XmlKey k,
                                       Node n )
      {
        Param param = Param.create( context, ownerNode, ownerKey, n, k );
        return invoke( cap, param );
      }
    
    
    /**
     * Invokes the provider, returning an empty list if the provider is null,
     * throws an exception, or returns null.
     */
    public static List<Action> invoke( ContextualActionProvider cap, Param param )
      {
        // ret stays null when cap is null, when a plain provider is skipped for lack of a node, or
        // when the call throws; the check near the end turns every such case into an empty list.
        List<Action> ret = null;
        if( cap != null )
        {
          try
          {
            // Only subclasses of this class can see the owner key and node; plain providers never
            // receive them.
            if( cap instanceof ContextualActionProvider2 )
              ret = (List<Action>) ((ContextualActionProvider2) cap).getContextualActions( param );
            else
            {
              // Plain providers need a node, so a Param made by createWithoutNode or
              // createWithoutNodes gets no actions from them.
              if( param.hasNode() )
                ret = cap.getContextualActions( param.getContext(),
                                                param.getKey(),
                                                param.getNode() );
            }
          }
          catch( Exception e )
          {
            // The check skips building the LogRecord when warnings are off; {0} and {1} are filled
            // from the parameters array, and param prints through Param.toString.
            if (_LOGGER.isLoggable(Level.WARNING))
            {
              LogRecord lr = new LogRecord(Level.WARNING, "Exception calling contextual action provider {0} with param {1}"); //NOI18N 
              lr.setParameters(new Object[] {cap, param});
              lr.setThrown(e);
              _LOGGER.log(lr);
            }
          }
        }
        // Collections.emptyList is immutable, so callers must not add to the result when nothing
        // was found.
        if( ret == null ) ret = Collections.emptyList();
        return ret;
      }
    
    
    /**
     * A failing or null-returning provider adds nothing, and the rest still run; an empty iterable
     * gives an empty LinkedList.
     */
    public static List<Action> invokeAll( Iterable<ContextualActionProvider> managers, Param param )
      {
        List<Action> out = new LinkedList<Action>();
        for( ContextualActionProvider cap : managers )
        {
          out.addAll( invoke( cap, param ) );
        }
        return out;
      }
    
    
    /**
     * Final, so interface-style calls always reach the Param form with no owner, and getOwnerNode
     * and getOwnerKey return null there; a null result passes through unchanged, unlike in invoke.
     */
    public final List<Action> getContextualActions( XmlContext context, XmlKey key, Node node )
      {
        return (List<Action>) getContextualActions( Param.createWithoutOwner( context, node, key ) );
      }
    
    
    /**
     * Subclass hook; it may return a list of any Action subtype, which the callers here cast to
     * List<Action>.
     */
    public abstract List<? extends Action> getContextualActions( Param param );
    
    
    /**
     * The node/key here are generic, and can reflect either the setting of
     * a particular child node and an attribute on an owner node (i.e., initiated
     * from an attribute view), or the selection of a child node within an element.
     *
     */
    public static final class Param
      {
        public static Param create( XmlContext context,
                                    Node ownerNode,
                                    XmlKey ownerKey,
                                    Node node,
                                    XmlKey key )
          {
            return new Param( context, ownerNode, ownerKey, node, key );
          }
        
        
        public static Param createWithoutOwner( XmlContext context, Node node, XmlKey key )
          {
            return new Param( context, null, null, node, key );
          }
        
        
        /**
         * Leaves the node null, so hasNode is false and invoke skips plain providers for this
         * Param.
         */
        public static Param createWithoutNode( XmlContext context,
                                               Node ownerNode,
                                               XmlKey ownerKey,
                                               XmlKey key )
          {
            return new Param( context, ownerNode, ownerKey, null, key );
          }
        
        
        /**
         * Carries only the context and the two keys; both nodes are null.
         */
        public static Param createWithoutNodes( XmlContext context, XmlKey ownerKey, XmlKey key )
          {
            return new Param( context, null, ownerKey, null, key );
          }
        
        
        /**
         * Private, so every Param comes from the factories above; the fields are final, so a Param
         * cannot be reassigned after construction.
         */
        private Param( XmlContext context,
                       Node ownerNode,
                       XmlKey ownerKey,
                       Node node,
                       XmlKey key )
          {
            _context = context;
            _ownerNode = ownerNode;
            _ownerKey = ownerKey;
            _node = node;
            _key = key;
          }
        
        
        public Node getOwnerNode()
          {
            return _ownerNode;
          }
        
        
        public XmlKey getOwnerKey()
          {
            return _ownerKey;
          }
        
        
        /**
         * Tests only the child node, not the owner node.
         */
        public boolean hasNode()
          {
            return _node != null;
          }
        
        
        public Node getNode()
          {
            return _node;
          }        
        
        
        public XmlKey getKey()
          {
            return _key;
          }
        
        
        public XmlContext getContext()
          {
            return _context;
          }
        
        
        @Override
        public String toString()
          {
            // Example: with no owner, the output is Param(XmlContext=c, ownerKey=null,
            // ownerNode=null, key=k, node=n), since StringBuilder prints null fields as "null".
            StringBuilder sb = new StringBuilder( "Param(" );
            _addToString( sb, true, "XmlContext", _context );
            _addToString( sb, false, "ownerKey", _ownerKey );
            _addToString( sb, false, "ownerNode", _ownerNode );
            _addToString( sb, false, "key", _key );
            _addToString( sb, false, "node", _node );
            sb.append( ")" );
            return sb.toString();
          }
        
        
        /**
         * The first flag leaves out the ", " separator only before the leading entry.
         */
        private void _addToString( StringBuilder sb, boolean first, String name, Object o )
          {
            if( !first )
            {
              sb.append( ", " );
            }
            sb.append( name );
            sb.append( '=' );
            sb.append( o );
          }
                
        
        private final Node _ownerNode;
        private final XmlKey _ownerKey;
        private final Node _node;
        private final XmlKey _key;
        private final XmlContext _context;
      }
    
    
    private static final Logger _LOGGER = Logger.getLogger(ContextualActionProvider2.class.getName());    
  }
