/*
 * Wraps a parser configuration for reformatting a subtree while keeping some of its existing
 * style. The constructor picks the option set, then walks every node under the reformat root,
 * recording attributes with locator quote style 0 and elements whose end tag spans text.
 * getTextSyncOptions returns the chosen options, which consult those fixed sets during text
 * regeneration.
 */
package oracle.bali.xml.dom.buffer;

import java.util.HashSet;
import java.util.Set;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.textsync.TextSyncOptions;
import oracle.bali.xml.dom.buffer.textsync.TextSyncOptionsDecorator;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.javatools.editor.EditorProperties;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ParserConfiguration used when you are doing smart formatting/reformatting
 * of a region, where you want all elements to be minimized (if they can)
 * without losing their end tags; attribute elements to use their default
 * quotes (if possible), etc.
 */ 
class ReformatPCWrapper extends ParserConfigurationDecorator
{
  public ReformatPCWrapper
    (
    ParserConfiguration base,
    BufferDomModel             plugin,
    Node                reformatRoot,
    boolean             indentOverride,
    Object              options
    )
  {
    super(base);
    // Two kinds of reformat: Rule1 and Rule5
    if ("rule5".equals(options))
    {
      _tso = new ReformatPCWrapper.Rule5TSO(indentOverride);
    }
    else
    {
      // default to the old reformat (rule1) behavior
      _tso = new ReformatTSO(indentOverride);
    }
    // Runs after _tso is set; the options read the filled sets only later, when asked.
    _gatherInformation(plugin, reformatRoot);
  }

  public TextSyncOptions getTextSyncOptions()
  { return _tso; }

  private void _gatherInformation
    (
    BufferDomModel      plugin,
    Node                node
    )
  {
    _findSingleQuoteAttrs(plugin, node);
    _checkForNonMinimizedElement(plugin, node);
    for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNextSibling())
      _gatherInformation(plugin, kid);
  }

  private void _checkForNonMinimizedElement
    (
    BufferDomModel      bufDom,
    Node                node
    )
  {
    if (DomUtils.isElement(node))
    {
      // Each element here is expected to carry an ElementLocator, since the result is cast and
      // dereferenced; only an end tag locator whose offsets differ, such as 40 to 46, adds the
      // element.
      ElementLocator loc = (ElementLocator) bufDom.getLocator(node);
      if (loc.getEndTagLocator() != null && 
          (loc.getEndTagLocator().getStartOffset() != 
           loc.getEndTagLocator().getEndOffset()))
      {
        _elementsWithEndTags.add(node);
      }
    }
  }

  private void _findSingleQuoteAttrs
    (
    BufferDomModel      bufDom,
    Node                node
    )
  {
    NamedNodeMap attrs = node.getAttributes();
    if (attrs != null)
    {
      for (int i = 0; i < attrs.getLength(); i++)
      {
        Node attr = attrs.item(i);
        Locator loc = bufDom.getLocator(attr);
        if (loc instanceof AttributeLocator)
        {
          final AttributeLocator aloc = (AttributeLocator) loc;
          // quote style 0 means single quotes
          if (aloc.getQuoteStyle() == 0)
          {
            _singleQuoteAttributes.add(attr);
          }
        }
      }
    }
  }

  private final Set /*<Attr>*/ _singleQuoteAttributes = new HashSet(27);
  private final Set /*<Element>*/ _elementsWithEndTags = new HashSet(27);
  private final TextSyncOptions _tso;

  private class ReformatTSO extends TextSyncOptionsDecorator
  {
    public ReformatTSO(
      boolean indentOverride)
    {
      _indentOverride = indentOverride;
    }

    /**
     * Reaches the base configuration's options through the decorator's super method; calling the
     * wrapper's own getTextSyncOptions would return this object and recurse.
     */
    protected final TextSyncOptions getBaseTextSyncOptions()
    { return ReformatPCWrapper.super.getTextSyncOptions(); }

    /**
     * With the override flag on, an Integer editor "indent-size" such as 4 is returned as 4; a
     * missing or non-Integer property, or the flag off, defers to the base options.
     */
    public int getIndentOverride()
    {
      if (_indentOverride)
      {
        Object io = EditorProperties.getProperties().
                     getProperty("indent-size");
        if (io instanceof Integer)
        {
          return ((Integer) io).intValue();
        }
        else
        {
          return getBaseTextSyncOptions().getIndentOverride();
        }
      }
      else
      {
        return getBaseTextSyncOptions().getIndentOverride();
      }
    }

    public boolean isDefaultQuoteStyleDouble
      (
      Attr                attr
      )
    {
      // Recorded attributes report false, keeping their quoting; all others use the decorator's
      // answer.
      if (_singleQuoteAttributes.contains(attr))
      {
        return false;
      }

      return super.isDefaultQuoteStyleDouble(attr);
    }

    public boolean useMinimizedForm
      (
      Element             element
      )
    {
      // Elements recorded with a non-empty end tag are never minimized, so their end tag survives
      // reformatting.
      if (_elementsWithEndTags.contains(element))
      {
        return false;
      }
      else
      {
        return super.useMinimizedForm(element);
      }
    }

    public boolean prefersWhitespaceInside
      (
      Element             parent
      )
    {
      Node firstChild = parent.getFirstChild();
      // Only an element whose first and last child are the same text node gets false, such as one
      // with a single text child; two or more children fall through.
      if (DomUtils.isText(firstChild) && (firstChild == parent.getLastChild()))
      {
        // If I have an element with just a single text child,
        // don't instruct rule 1 to nicely split.
        return false;
      }
      else
      {
        return super.prefersWhitespaceInside(parent);
      }
    }

    private boolean _indentOverride = false;
  }

  /**
   * Inherits the indent and quote handling from ReformatTSO but fixes the layout answers:
   * attributes are always wrapped and indented, whitespace always goes inside even when empty, a
   * wrap comes before the start tag's end, and minimized form is never used.
   */
  private class Rule5TSO extends ReformatTSO
  {
    public Rule5TSO(
      boolean indentOverride)
    {
      super(indentOverride);
    }

    public AttributeWrapMode
      getAttributeWrapMode
        (
        Element         ownerElement
        )
    {
      return ATTR_WRAP_ALWAYS_JUST_INDENTED;
    }

    public boolean prefersWhitespaceInside
      (
      Element             parent
      )
    {
      return true;
    }

    public boolean useMinimizedForm
      (
      Element             element
      )
    {
      return false;
    }

    public boolean wrapBeforeEndOfStartTag
      (
      Element element
      )
    {
      return true;
    }
    
    public boolean prefersWhitespaceInsideWhenEmpty
      (
      Element parent
      )
    {
      return true;
    }
  }


}
