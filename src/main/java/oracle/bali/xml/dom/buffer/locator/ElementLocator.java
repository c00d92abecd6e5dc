package oracle.bali.xml.dom.buffer.locator;

import oracle.javatools.buffer.LineMap;

/**
 * Helper class to navigate an element.
 */
public class ElementLocator
  extends Locator
{
  /**
   * Creates a copy of the locator and its children, if any.
   * Each of the child locators are themselves copied.
   * Returns non-null value.
   */
  public Locator getCopy()
  {
    // Name, end tag and slash may be null, so all go through the null-tolerant static copy and
    // stay null in the copy when absent.
    ElementLocator ret = new ElementLocator(getLineMap(),
                                          (SimpleLocator)
                                          getCopy(_startTagLocator));

    ret.setNameLocator((SimpleLocator) getCopy(_nameLocator));

    ret.setEndTagLocator((SimpleLocator) getCopy(_endTagLocator));

    ret.setSlashLocator((SimpleLocator) getCopy(_slashLocator));

    // The completeness flags default to true, so without copying them an incomplete tag would look
    // complete in the copy.
    ret.setStartTagComplete(isStartTagComplete());

    ret.setEndTagComplete(isEndTagComplete());

    return ret;
  }

  /**
   * Returns the start offset of the locator.
   * Returns non-negative value.
   */
  public int getStartOffset()
  {
    return _startTagLocator.getStartOffset();
  }

  /**
   * Returns the end offset of the locator.
   * Returns non-negative value.
   */
  public int getEndOffset()
  {
    // With no end tag, as for an empty element or an unclosed one, the range ends at the end of
    // the start tag.
    if (_endTagLocator != null)
      return _endTagLocator.getEndOffset();
    else
      return _startTagLocator.getEndOffset();
  }

  /**
   * Causes or releases attachment to the locator manager.
   * This and interior locators are attached or detached.
   * @param manager non-null locator manager
   * @param attach true if the locators are to be attached and
   * false if they are to be detached
   */
  public void attach(LocatorManager manager,
                     boolean attach)
  {
    // Every child goes through the null-tolerant helper, so a missing name, end tag or slash is
    // skipped.
    Locator.attach(manager, attach, _nameLocator);
    Locator.attach(manager, attach, _startTagLocator);
    Locator.attach(manager, attach, _endTagLocator);
    Locator.attach(manager, attach, _slashLocator);
  }

  /**
   * Returns the name locator for this element.
   */
  public SimpleLocator getNameLocator()
  {
    return _nameLocator;
  }

  /**
   * Sets the name locator for this element.
   * @param nameLocator name locator
   */
  public void setNameLocator(SimpleLocator nameLocator)
  {
    _nameLocator = nameLocator;
  }

  /**
   * Returns the start tag locator for this element.
   * Non-null value.
   */
  public SimpleLocator getStartTagLocator()
  {
    return _startTagLocator;
  }

  /**
   * Sets the start tag locator for this element.
   * @param startTagLocator non-null start tag locator
   */
  public void setStartTagLocator(SimpleLocator startTagLocator)
  {
    _startTagLocator = startTagLocator;
  }

  /**
   * Returns the end tag locator for this element.
   * Null value if the end tag is absent.
   */
  public SimpleLocator getEndTagLocator()
  {
    return _endTagLocator;
  }

  /**
   * Sets the end tag locator for this element.
   * @param endTagLocator non-null end tag locator if the end tag is
   * present and null if it is absent.
   */
  public void setEndTagLocator(SimpleLocator endTagLocator)
  {
    _endTagLocator = endTagLocator;
  }

  /**
   * Returns whether the start tag locator is complete, i.e., the tag
   * extends from less-than character to greater-than character.
   */
  public boolean isStartTagComplete()
  {
    return _isStartTagComplete;
  }

  /**
   * Sets whether the start tag locator is complete, i.e., the tag
   * extends from less-than character to greater-than character.
   * @param isStartTagComplete true if the tag is complete and false if not
   */
  public void setStartTagComplete(boolean isStartTagComplete)
  {
    _isStartTagComplete = isStartTagComplete;
  }

  /**
   * Returns whether the end tag locator is complete, i.e., the tag
   * extends from the slash character (second character of the end tag)
   * to greater-than character.
   */
  public boolean isEndTagComplete()
  {
    return _isEndTagComplete;
  }

  /**
   * Sets whether the end tag locator is complete, i.e., the tag
   * extends from the slash character (second character of the end tag)
   * to greater-than character.
   * @param isEndTagComplete true if the tag is complete and false if not
   */
  public void setEndTagComplete(boolean isEndTagComplete)
  {
    _isEndTagComplete = isEndTagComplete;
  }

  /**
   * If the element is an empty element such as &lt;br/&gt;
   * then getSlashLocator() will return a locator for the '/'
   * character.  For the case of a non-empty element such
   * as &lt;b&gt;bold&lt;/b&gt;, the code will return null.
   */
  public SimpleLocator getSlashLocator()
  {
    return _slashLocator;
  }

  /**
   * Sets or clears the "slash" locator, the locator for a trailing
   * slash character in an empty element.
   */
  public void setSlashLocator(SimpleLocator slashLocator)
  {
    _slashLocator = slashLocator;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer("elementLocator[");

    buf.append("name: "+_nameLocator);
    
    buf.append(", start: "+_startTagLocator);

    buf.append(", end: "+_endTagLocator);
    
    buf.append(", slash: "+_slashLocator);

    buf.append(", start complete: "+_isStartTagComplete);
      
    buf.append(", end complete: "+_isEndTagComplete);
      
    buf.append("]");
    
    return buf.toString();
  }

  /**
   * Creates a new locator.
   * @param lineMap line map upon which the locator is defined
   * @param startTagLocator non-null start tag locator
   */
  protected ElementLocator(LineMap lineMap, 
                        SimpleLocator startTagLocator)
  {
    super(lineMap);
    _startTagLocator = startTagLocator;
  }

  private SimpleLocator _nameLocator      = null;
  private SimpleLocator _startTagLocator  = null;
  private SimpleLocator _endTagLocator    = null;
  private SimpleLocator _slashLocator    = null;
  /**
   * Both tags count as complete until the setters say otherwise.
   */
  private boolean           _isStartTagComplete  = true;
  private boolean           _isEndTagComplete  = true;
}
