package oracle.bali.xml.model.annotation;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.share.SafeListenerManager;

import org.w3c.dom.Node;

/**
 * Provides information about available annotations and their allowed values.
 */
public abstract class AnnotationGrammar
{
  //--------------------------------------------------------------------------
  // Model queries
  //--------------------------------------------------------------------------
  
  /**
   * Retrieves all annotation definitions applicable for the specified node.
   */
  public abstract Map<QualifiedName, AnnotationPropertyDef> getAnnotationPropertyDefMap(Node node);
  
  /**
   * Retrieves all annotation property definitions applicable for the specified node.
   */
  public final Collection<AnnotationPropertyDef> getAnnotationPropertyDefs(Node node)
  {
    // A null node yields an empty, immutable collection instead of asking the subclass for a map.
    if ( node == null )
     return Collections.emptySet();

    // This is a view over the subclass's map values, so it reflects that map rather than a
    // snapshot of it.
    return getAnnotationPropertyDefMap(node).values();
  }
  
  /**
   * Retrieves a named annotation property definition applicable for the specified node.
   */
  public final AnnotationPropertyDef getAnnotationPropertyDef(Node node, QualifiedName name)
  {
    // A null node or name yields null without consulting the subclass. A missing name also yields
    // null.
    if (null==node || null==name)
      return null;
    else
      return getAnnotationPropertyDefMap(node).get(name);
  }

  /**
   * Registration is handled by SafeListenerManager, which this class also iterates when firing
   * events.
   */
  public final void addGrammarListener(AnnotationGrammarListener l)
  {
    _listenerManager.addListener(l);
  }

  public final void removeGrammarListener(AnnotationGrammarListener l)
  {
    _listenerManager.removeListener(l);
  }

  //--------------------------------------------------------------------------
  // Protected methods
  //--------------------------------------------------------------------------

  protected AnnotationGrammar()
  {
  }

  /**
   * Signals to this AnnotationGrammar's listeners that change has occurred.
   * Implementations can call this method when changes to the grammar occur,
   * to notify any registered listeners.
   * 
   */
  protected final void fireAnnotationGrammarEvent()
  {
    // The grammar itself is the source, so listeners can tell which grammar changed.
    AnnotationGrammarEvent e = new AnnotationGrammarEvent(this);
    fireAnnotationGrammarEvent(e);
  }

  /**
   * Notifies listeners of a change in the state of this AnnotationGrammar.
   * 
   * @param e the AnnotationGrammarEvent used to describe the change.
   */
  protected final void fireAnnotationGrammarEvent(AnnotationGrammarEvent e)
  {
    // Listeners are called in turn on the calling thread. An exception from one listener stops
    // delivery to the ones after it.
    Iterator iter = _listenerManager.iterator();
    while (iter.hasNext())
    {
      AnnotationGrammarListener listener =
          (AnnotationGrammarListener)iter.next();

      listener.annotationGrammarChanged(e);
    }
  }

  //--------------------------------------------------------------------------
  // Private state
  //--------------------------------------------------------------------------

  private final SafeListenerManager _listenerManager =
   new SafeListenerManager();
}
