package oracle.bali.xml.validator.prospective;

import java.util.Comparator;

import oracle.bali.xml.grammar.GrammarComponent;
import oracle.bali.xml.metadata.XmlKey;

import org.w3c.dom.Node;

/**
 * What the {@link ProspectiveValidator} needs to know about the document it
 * looks at: the keys of its nodes, the grammar component of a key, the
 * grammars, and the preferred order of children.
 */
public abstract class ProspectiveValidationContext
{
  /**
   * Creates a context.
   */
  protected ProspectiveValidationContext()
  {
  }

  /**
   * Returns the key of a node of the document, or null if it has none.
   */
  public abstract XmlKey getNodeXmlKey(Node node);

  /**
   * Returns the grammar component (for an element key its ElementDef) of the
   * key, or null if no grammar declares it.
   */
  public abstract GrammarComponent getGrammarComponent(XmlKey xmlKey);

  /**
   * Returns a comparator that orders the children of the node the way new
   * children are best inserted (a new child goes before the first child
   * that compares greater than it), or null if there is no preferred order.
   */
  public abstract Comparator getInsertionComparator(Node node);
}
