/*
 * Holds the changing state of one tag while it is scanned: its raw and resolved names, its
 * locator, whether it is a start or an end tag, the attribute currently being read, and the
 * AttributeDeclarations that collects finished attributes. Setters fill these in as scanning
 * proceeds. clear resets the object for the next tag, either emptying the current
 * AttributeDeclarations in place or swapping in a new one.
 */
package oracle.bali.xml.dom.buffer.parser;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;

/**
 *  An element declaration holding the name, locator, current attribute
 *  and attribute declarations of a tag being scanned.
 */
public class ElementDeclaration
{
  public ElementDeclaration()
  {
    // Gives this declaration its own new, empty attribute set.
    this(new AttributeDeclarations());
  }
  
  
  /**
   * The passed set is kept as is rather than copied, so it is shared with whoever supplied it.
   */
  public ElementDeclaration(AttributeDeclarations attrDecls)
  {
    _attributeDeclarations = attrDecls;
  }


  public String getRawElementName()
  {
    return _rawElementName;
  }


  public void setRawElementName(String rawElementName)
  {
    _rawElementName = rawElementName;
  }


  public ResolvedName getResolvedName()
  {
    return _resolvedName;
  }


  public void setResolvedName(ResolvedName name)
  {
    _resolvedName = name;
  }


  public ElementLocator getElementLocator()
  {
    return _elementLocator;
  }


  public void setElementLocator(ElementLocator elementLocator)
  {
    _elementLocator = elementLocator;
  }


  public String getCurrentAttributeName()
  {
    return _currentAttributeName;
  }

  public void setCurrentAttributeName(String currentAttributeName)
  {
    _currentAttributeName = currentAttributeName;
  }

  public String getCurrentAttributeValue()
  {
    return _currentAttributeValue;
  }

  public void setCurrentAttributeValue(String currentAttributeValue)
  {
    _currentAttributeValue = currentAttributeValue;
  }


  public AttributeLocator getCurrentAttributeLocator()
  {
    return _currentAttributeLocator;
  }


  public void setCurrentAttributeLocator(
    AttributeLocator currentAttributeLocator)
  {
    _currentAttributeLocator = currentAttributeLocator;
  }


  public boolean isStartTag()
  {
    return _isStartTag;
  }


  public void setStartTag(boolean isStartTag)
  {
    _isStartTag = isStartTag;
  }


  public boolean isEndTag()
  {
    return _isEndTag;
  }


  public void setEndTag(boolean isEndTag)
  {
    _isEndTag = isEndTag;
  }


  public AttributeDeclarations getAttributeDeclarations()
  {
    return _attributeDeclarations;
  }


  /**
   *  Clears and resets the element declaration as well as the
   *  <code>AttributeDeclarations</code> it contains.
   */
  public void clear()
  {
    clear(true);
  }
  
  
  /**
   *  Clears and resets the element declaration and indicates
   *  whether its existing <code>AttributeDeclarations</code>
   *  should be cleared and reused or replaced by a new one.
   *
   * @param reuseAttributeDeclarations
   *
   */
  public void clear(boolean reuseAttributeDeclarations)
  {
    // Name, locator and current-attribute fields go back to null, ready for the next tag.
    _rawElementName = null;
    _elementLocator = null;
    _currentAttributeName = null;
    _currentAttributeValue = null;
    _currentAttributeLocator = null;
    // Restores the field defaults: a start tag that is not an end tag.
    _isStartTag = true;
    _isEndTag = false;

    // Reusing keeps the same object, so any earlier holder of it, such as a handler, sees it
    // emptied. Replacing it leaves the entries held through earlier references untouched.
    if (reuseAttributeDeclarations)
    {
      _attributeDeclarations.clear();
    }
    else
    {
      _attributeDeclarations = new AttributeDeclarations();
    }
  }

  private String _rawElementName = null;
  private ResolvedName _resolvedName = null;
  private ElementLocator _elementLocator = null;
  private String _currentAttributeName = null;
  private String _currentAttributeValue = null;
  private AttributeLocator _currentAttributeLocator = null;
  private boolean _isStartTag = true;
  private boolean _isEndTag = false;
  /**
   * Set by the constructor and replaced only by clear(false).
   */
  private AttributeDeclarations _attributeDeclarations = null;
}
