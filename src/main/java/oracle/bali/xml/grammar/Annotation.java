package oracle.bali.xml.grammar;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * The annotation of a grammar component.
 */
public interface Annotation
{
  /**
   * @return the <code>xs:documentation</code> elements, in schema order
   */
  public Collection<Node> getUserInformation();

  /**
   * @return the <code>xs:appinfo</code> elements, in schema order
   */
  public Collection<Node> getApplicationInformation();
}
