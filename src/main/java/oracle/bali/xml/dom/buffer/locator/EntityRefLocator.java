package oracle.bali.xml.dom.buffer.locator;

import oracle.javatools.buffer.LineMap;

/**
 * Helper class to navigate an entity reference.
 */
public class EntityRefLocator
  extends SimpleLocator
{
  /**
   * Creates a copy of the locator and its children, if any.
   * Each of the child locators are themselves copied.
   * Returns non-null value.
   */
  public Locator getCopy()
  {
    // The copy keeps both texts, so its DOM length stays equal to the original's.
    return new EntityRefLocator(getLineMap(),
                                getStartOffset(),
                                getEndOffset(),
                                getEntityRefText(),
                                getReplacementText());
  }

  /**
   * Returns the number of characters in the DOM corresponding to 
   * this locator, which is the length of the replacement text.
   */
  public int getDomLength()
  {
    // This can differ from the buffer length: a reference spanning 5 characters whose replacement
    // text is 1 character gives a DOM length of 1. A null replacement text throws here.
    return getReplacementText().length();
  }

  /**
   * Returns the original text of this entity reference.
   */
  public String getEntityRefText()
  {
    return _entityRefText;
  }

  /**
   * Returns the replacement text for this entity reference.
   */
  public String getReplacementText()
  {
    return _replacementText;
  }

  public String toString()
  {
    return "("+super.toString()+", "+getEntityRefText()+
           ", "+getReplacementText()+")";
  }

  /**
   * Creates a new locator.
   * @param map line map upon which the locator is defined
   * @param startOffset start offset
   * @param endOffset end offset
   * @param entityRefText text of this entity reference
   * @param replacementText replacement text for this entity ref
   */
  protected EntityRefLocator(LineMap map, 
                             int startOffset, int endOffset,
                             String entityRefText,
                             String replacementText)
  {
    super(map, startOffset, endOffset);
    _entityRefText = entityRefText;
    _replacementText = replacementText;
  }
  
  private final String _entityRefText;
  private final String _replacementText;
}
