/*
 * Supplies one shared handler that keeps the whitespace mode specified for an element's content
 * and falls back to collapse when none is specified.
 */
package oracle.bali.xml.dom.whitespace;

import oracle.bali.xml.dom.traversal.TreeTraversal;

import org.w3c.dom.Element;

public class SimpleCollapseWhitespaceHandler extends WhitespaceHandler
{
  public static WhitespaceHandler getSimpleCollapseWhitespaceHandler()
  {
    return _sINSTANCE;
  }

  protected WhitespaceMode
  getElementContentWhitespaceModeImpl(TreeTraversal traversal, 
                                      Element targetElement,
                                      WhitespaceMode specifiedMode)
  {
    if (specifiedMode != null)
      return specifiedMode;

    return WhitespaceMode.MODE_COLLAPSE;
  }

  private SimpleCollapseWhitespaceHandler() { }

  /**
   * Created once at class load; the private constructor leaves the getter as the only way to reach
   * it.
   */
  private static WhitespaceHandler _sINSTANCE =
      new SimpleCollapseWhitespaceHandler();
}
