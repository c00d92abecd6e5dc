package oracle.bali.xml.dom.whitespace;

import java.util.LinkedList;
import java.util.List;

import oracle.bali.xml.dom.traversal.DocumentTreeTraversal;
import oracle.bali.xml.dom.traversal.TreeTraversal;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Contains the algorithms for applying a WhitespaceHandler to
 * a DOM-compatible tree.
 */
@SuppressWarnings("oracle.jdeveloper.java.string-buffer-constructor")
public class WhitespaceUtils
{
  /**
   * Applies whitespace-handling policy to a tree: attribute values and the
   * text directly under elements are adjusted according to the handler, and
   * text nodes whose result is empty are removed from their parent.
   * 
   * @param node root of tree/subtree
   * @param handler handler that determines how whitespace should be treated
   * @param trav for tree traversal, or null to use DOM node properties
   *  as-is
   */  
  public static void applyWhitespaceRulesToSubtree(
    WhitespaceHandler   handler,
    TreeTraversal       trav,
    Node                node
    )
  {
    if (node == null )
      return;
    
    trav = _trav(trav);
    
    // first recurse
    {
      // Children are visited before the node itself, so text removed from a child subtree is gone
      // before its parent element's attributes are handled.
      Node child = trav.getFirstChild(node);
      
      while (child != null)
      {
        // The next sibling is fetched before recursing because recursion may remove the child from
        // its parent, after which its sibling link could no longer be followed.
        Node nextChild = trav.getNextSibling(child);
        
        applyWhitespaceRulesToSubtree(handler, trav, child);
        
        child = nextChild;
      }
    }

    // then collapse whitespace in attribute values and element content
    switch (node.getNodeType())
    {
    case Node.ELEMENT_NODE:
      applyWhitespaceRulesToAttributes(handler, trav, (Element)node);
      break;

    case Node.TEXT_NODE:
      {
        // A text node reached by traversal is assumed to have a parent; a parentless text root
        // would throw here.
        Node parent = trav.getParentNode(node);
        
        // only text directly under an element is processed
        if (parent.getNodeType() == Node.ELEMENT_NODE)
        {
          applyWhitespaceRulesToTextNode(handler, trav, (Element)parent, (Text)node);
        }
      }
      break;
    }
  }

  /**
   * Applies whitespace-handling policy to the data in a text node.  The text
   * node may be deleted from its parent if the resulting string is empty, or
   * its NodeValue changed in place.
   */  
  public static void applyWhitespaceRulesToTextNode(
    WhitespaceHandler       handler,
    TreeTraversal           trav,
    Element                 owningElement,
    Text                    node
    )
  {
    WhitespaceMode wsm = handler.getElementContentWhitespaceMode(trav, owningElement);
    
    String origValue = node.getNodeValue();
    
    WhitespaceResult wr = wsm.apply(origValue);
    
    // A null result means the mode leaves the value unchanged, so the node is neither edited nor
    // removed.
    if (wr != null)
    {
      if (wr.isEmpty())
      {
        // Removal uses the real DOM parent rather than the traversal's parent, since only the DOM
        // tree can actually be changed; a detached node is left untouched.
        Node realParent = node.getParentNode();
        
        if (realParent != null)
          realParent.removeChild(node);
      }
      else
      {
        node.setNodeValue(wr.getValue());
      }
    }
  }

  /**
   * Applies whitespace-handling policy to the attributes of an Element.
   */  
  public static void applyWhitespaceRulesToAttributes(
    WhitespaceHandler       handler,
    TreeTraversal           trav,
    Element                 owningElement
    )
  {
    NamedNodeMap            attrs;
    
    attrs = owningElement.getAttributes();
    
    if (attrs != null)
    {
      // The attribute count is read again on each pass, and values are only reset, so the map's
      // size does not change during the loop.
      for (int i = 0; i < attrs.getLength(); i++)
      {
        applyWhitespaceRulesToAttribute(handler, trav, owningElement, (Attr)attrs.item(i));
      }
    }
  }

  /**
   * Applies whitespace-handling policy to a single attribute.
   */  
  public static void applyWhitespaceRulesToAttribute(
    WhitespaceHandler   handler,
    TreeTraversal       trav,
    Element             owningElement,
    Attr                attr
    )
  {
    WhitespaceMode wsm = handler.getAttributeContentWhitespaceMode(trav, owningElement, attr);
    
    String origValue = attr.getValue();
    
    WhitespaceResult wr = wsm.apply(origValue);
    
    // Unlike text nodes, an attribute is never removed; an empty result just becomes an empty
    // value.
    if (wr != null)
    {
      attr.setValue(wr.getValue());
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Utility methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns true if c is one of the 4 XML whitespace characters.
   * Note that this does not include ALL Java or XML whitespace, just
   * the ones defined by the XML spec.
   */  
  public static boolean isXmlWhitespaceChar(char c)
  {
    return (c == SPACE || c == TAB || c == NEWLINE || c == CARRIAGE_RETURN);
  }

  /**
   * Returns true if str contains no adjacent space characters and no
   * non-space whitespace characters.
   */  
  public static boolean nothingToCollapse(String str)
  {
    int i;
   
    // Starts false so that a single leading space is allowed; for example "a b" gives true, while
    // "a  b" and "a\tb" give false.
    boolean lastWasWhitespace = false;
    
    for (i = 0; i < str.length(); i++)
    {
      char c = str.charAt(i);
      
      // Only a plain space may appear, and never twice in a row; any other whitespace means the
      // string still needs collapsing.
      if (c == SPACE)
      {
        if (lastWasWhitespace)
          return false;
        
        lastWasWhitespace = true;
      }
      else
      {
        if (isXmlWhitespaceChar(c))
          return false;
                  
        lastWasWhitespace = false;
      }
    }
    
    return true;
  }
    
  /**
   * Returns true if any of the 3 non-space
   * XML whitespace characters are present in the String.
   */ 
  public static boolean hasAnyNonSpaceWhitespace(String str)
  {
    int i;
   
    for (i = 0; i < str.length(); i++)
    {
      char c = str.charAt(i);
      
      switch (c)
      {
      case TAB:
      case CARRIAGE_RETURN:
      case NEWLINE:
        return true;
      }
    }
    
    return false;
  }

  /**
   * Returns the index of the first non-whitespace character in characters,
   * or its length if there is none.
   */
  public static int getTrimmedStart(String characters)
  {
    int start = 0;
    
    int end = characters.length();

    // For example, "  ab " gives 2; an all-whitespace or empty string gives its length.
    while (start < end && isXmlWhitespaceChar(characters.charAt(start)))
      start++;
    
    return start;
  }
  
  /**
   * Returns the ending index (exclusive) of the trimmed version of
   * characters, searching no further back than start.  The returned index
   * is start if everything from start on is whitespace.
   */
  public static int getTrimmedEnd(String characters, int start)
  {
    int end = characters.length();

    // Stops at start so that end is never less than start; for "  ab " with start 2 the result is
    // 4.
    while (start < end && isXmlWhitespaceChar(characters.charAt(end - 1)))
      end--;
    
    return end;
  }

  /**
   * Returns a list of int[]'s representing the start position and end position
   * (one past the last character) of each non-empty token in the input.
   */
  public static List<int[]> getTokenBoundaries(CharSequence tokens)
  {
    // Each whitespace character ends a token, so runs of whitespace produce no empty tokens; for
    // example " ab  c" gives [1,3] and [5,6].
    List<int[]>  ret = new LinkedList<int[]>();
    int          i;
    int          curStartIndex = 0;
    int          length = tokens.length();
    
    for (i = 0; i < length; i++)
    {
      char c = tokens.charAt(i);
      
      boolean isWhiteChar = isXmlWhitespaceChar(c);
      
      if (isWhiteChar)
      {
        if (i > curStartIndex)
        {
          ret.add(new int[] { curStartIndex, i });
        }
        
        curStartIndex = i + 1;
      }
    }
    
    // Adds a final token that runs to the end of the input without trailing whitespace; empty or
    // all-whitespace input gives an empty list.
    if (i > curStartIndex)
    {
      ret.add(new int[] { curStartIndex, i });      
    }
    
    return ret;
  }
    
  private static final char SPACE            = ' ';
  private static final char NEWLINE          = '\n';
  private static final char TAB              = '\t';
  private static final char CARRIAGE_RETURN  = '\r';
  
  private WhitespaceUtils() {} // never instantiate
  
  /**
   * A null traversal falls back to the shared document traversal, so callers may pass null.
   */
  private static TreeTraversal _trav(TreeTraversal in)
  {
    if (in == null)
      return DocumentTreeTraversal.INSTANCE;
    else
      return in;
  }
}
