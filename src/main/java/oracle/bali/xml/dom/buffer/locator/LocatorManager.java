package oracle.bali.xml.dom.buffer.locator;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.javatools.buffer.LineMap;

/**
 * The LocatorManager requires a reference to a LineMap instance, which it
 * hands to the locators it creates, such as SimpleLocator, AttributeLocator
 * and ElementLocator.
 */
public class LocatorManager
{
  /**
   * _createLocatorSet is overridable and runs inside this constructor, so an override executes
   * before any field of the subclass is initialised.
   */
  public LocatorManager(
    LineMap lineMap )
  {
    _lineMap = lineMap;
    _createLocatorSet();
  }

  /**
   * Instantiate a new SimpleLocator to keep track of a start/end offset pair
   * in a buffer of characters. By default the locator is immediately attached
   * so that it will have its offsets updated if characters are added or
   * removed to the buffer within which this locator points.
   * @param startOffset
   * @param endOffset
   * @return a new SimpleLocator
   */
  public SimpleLocator createSimpleLocator(
    int startOffset,
    int endOffset )
  {
    return createSimpleLocator(startOffset, endOffset, true);
  }

  /**
   * Instantiate a new SimpleLocator to keep track of a start/end offset pair
   * in a buffer of characters.
   * @param startOffset
   * @param endOffset
   * @param attach whether or not to attach to buffer; if true, the locator
   *   will have its offsets updated if characters are added or removed to the
   *   buffer within which this locator points
   * @return a new SimpleLocator
   */
  public SimpleLocator createSimpleLocator(
    int startOffset,
    int endOffset,
    boolean attach )
  {
    SimpleLocator locator = new SimpleLocator(_lineMap, startOffset, endOffset);
    if ( attach )
    {
      attach(locator);
    }
    return locator;
  }

  public SimpleLocator createBackwardsBiasedSimpleLocator(
    int startOffset,
    int endOffset,
    boolean attach )
  {
    BackwardsBiasedSimpleLocator locator = new BackwardsBiasedSimpleLocator(_lineMap,startOffset,endOffset);
    if ( attach ) 
    {
      attach(locator);
    }
    return locator;
  }

  public EntityRefLocator createEntityRefLocator(
    int startOffset,
    int endOffset,
    String entityRefText,
    String replacementText,
    boolean attach )
  {
    EntityRefLocator locator = new EntityRefLocator(
      _lineMap, startOffset, endOffset, entityRefText, replacementText);
    if ( attach )
    {
      attach(locator);
    }
    return locator;
  }

  /**
   * Create an ElementLocator that has already been populated - for example,
   * one created by an ElementParser during a parsing operation.
   * @param startTagLocator A SimpleLocator pointing to the entirety of
   * the start tag, from <, through attributes and the closing > or /, inclusive.
   * @return the new ElementLocator
   */
  public ElementLocator createElementLocator(
    SimpleLocator startTagLocator )
  {
    return createElementLocator(startTagLocator, null);
  }

  /**
   * Create an ElementLocator that has already been populated - for example,
   * one created by an ElementParser during a parsing operation.
   * @param startTagLocator A SimpleLocator pointing to the entirety of
   * the start tag, from <, through attributes and the closing > or /, inclusive.
   * @param nameLocator A SimpleLocator pointing at the tagname, whether
   * in the opening or closing tag.
   * @return the new ElementLocator
   */
  public ElementLocator createElementLocator(
    SimpleLocator startTagLocator,
    SimpleLocator nameLocator )
  {
    return createElementLocator(startTagLocator, nameLocator, null);
  }

  /**
   * Create an ElementLocator that has already been populated - for example,
   * one created by an ElementParser during a parsing operation.
   * @param startTagLocator A SimpleLocator pointing to the entirety of
   * the start tag, from <, through attributes and the closing > or /, inclusive.
   * @param nameLocator A SimpleLocator pointing at the tagname, whether
   * in the opening or closing tag.
   * @param endTagLocator A SimpleLocator pointing to the entirety of the close
   * tag from <, through /, tagname and the closing >, inclusive.
   * @return the new ElementLocator
   */
  public ElementLocator createElementLocator(
    SimpleLocator startTagLocator,
    SimpleLocator nameLocator,
    SimpleLocator endTagLocator )
  {
    ElementLocator elementLocator = new ElementLocator(
      _lineMap, startTagLocator);
    if ( nameLocator != null  )
    {
      elementLocator.setNameLocator(nameLocator);
    }
    if ( endTagLocator != null )
    {
      elementLocator.setEndTagLocator(endTagLocator);
    }
    return elementLocator;
  }

  /**
   * Create a DeclarationLocator that has not yet been populated with version,
   * encoding or standalone information.
   * @param declarationLocator A SimpleLocator spanning the entire declaration.
   * @return the new DeclarationLocator
   */
  public DeclarationLocator createDeclarationLocator(
    SimpleLocator declarationLocator )
  {
    return createDeclarationLocator(declarationLocator, null, null, null);
  }

  public DeclarationLocator createDeclarationLocator(
    SimpleLocator declarationLocator,
    AttributeLocator versionLocator,
    AttributeLocator encodingLocator, 
    AttributeLocator standaloneLocator)
  {
    DeclarationLocator declLocator = new DeclarationLocator(
      _lineMap, declarationLocator);
    declLocator.setVersionLocator(versionLocator);
    declLocator.setEncodingLocator(encodingLocator);
    declLocator.setStandaloneLocator(standaloneLocator);
    return declLocator;
  }

  /**
   * Create a DocumentTypeLocator that has not yet been populated with doctype
   * public id or system id information.
   * @param documentTypeLocator A SimpleLocator spanning the entire doctype.
   * @return the new DocumentTypeLocator
   */
  public DocumentTypeLocator createDocumentTypeLocator(
    SimpleLocator documentTypeLocator )
  {
    return createDocumentTypeLocator(
      documentTypeLocator, null, null);
  }

  public DocumentTypeLocator createDocumentTypeLocator(
    SimpleLocator documentTypeLocator,
    SimpleLocator publicIdLocator,
    SimpleLocator systemIdLocator )
  {
    DocumentTypeLocator docTypeLocator = new DocumentTypeLocator(
      _lineMap, documentTypeLocator);
    docTypeLocator.setPublicIdLocator(publicIdLocator);
    docTypeLocator.setSystemIdLocator(systemIdLocator);
    return docTypeLocator;
  }

  /**
   * Create an AttributeLocator that has not yet been populated with information
   * about equals signs and value text locations.
   * @param nameLocator A SimpleLocator spanning the entire name of a "name=value"
   * pair in an element tag: tight to the name and without any internal whitespace.
   * @return the new AttributeLocator
   */
  public AttributeLocator createAttributeLocator(
    SimpleLocator nameLocator)
  {
    // With no value locator the two quote numbers are never applied. They match the starting
    // values _setQuoteStyle uses before any quote is seen.
    return createAttributeLocator(nameLocator, null, null, (short)2, (short)3);
  }

  /**
   * Create an AttributeLocator from its name, equals sign and value locators.
   * @param nameLocator A SimpleLocator spanning the entire name of a "name=value"
   * pair in an element tag: tight to the name and without any internal whitespace.
   * @param equalsLocator A SimpleLocator pointing at the equals sign, or null.
   * Note that XML will allow arbitrary whitespace here: <element name = "value" />
   * is legal.
   * @param valueLocator A TextLocator for the value, or null; the quote style and
   * usage are only applied when a value locator is given.
   * @return the new AttributeLocator
   */
  public AttributeLocator createAttributeLocator(
    SimpleLocator nameLocator,
    SimpleLocator equalsLocator,
    TextLocator valueLocator,
    short quoteStyle,
    short quoteUsage)
  {
    AttributeLocator attrLocator = new AttributeLocator(_lineMap, nameLocator);
    if ( equalsLocator != null )
    {
      attrLocator.setEqualsLocator(equalsLocator);
    }
    if ( valueLocator != null )
    {
      attrLocator.setValueLocator(valueLocator);
      attrLocator.setQuoteStyle(quoteStyle);
      attrLocator.setQuoteUsage(quoteUsage);
    }
    return attrLocator;
  }

  /**
   * The three zero-length locators are all attached, because the two-argument createSimpleLocator
   * attaches by default. Text inserted at offset therefore pushes them forward together.
   */
  public AttributeLocator createUnspecifiedAttributeLocator(
    int offset)
  {
    SimpleLocator nameLocator = createSimpleLocator(offset, offset);
    SimpleLocator equalsLocator = createSimpleLocator(offset, offset);
    SimpleLocator valueLocator = createSimpleLocator(offset, offset);
    // singletonList is immutable. TextLocator copies it before removing a locator from it.
    TextLocator textLocator =
      createTextLocator(Collections.singletonList(valueLocator));

    AttributeLocator attrLocator =
      createAttributeLocator(nameLocator, equalsLocator, textLocator,
                            (short)2, (short)3);
    attrLocator.setSpecified(false);
    return attrLocator;
  }

  public TextLocator createTextLocator(
    List  contentLocators,
    List  whitespaceLocators )
  {
    // TextLocator sorts lists with more than one element in place, so callers must pass modifiable
    // lists in that case.
    return new TextLocator(getLineMap(), contentLocators, whitespaceLocators);
  }

  public TextLocator createTextLocator(
    List  contentLocators )
  {
    // EMPTY_LIST is shared and immutable. TextLocator only sorts lists with more than one element,
    // so it is never modified.
    return createTextLocator(contentLocators, Collections.EMPTY_LIST);
  }


  /**
   * Attach or detach a SimpleLocator, depending on the attach flag.
   * @param locator a SimpleLocator to attach or detach
   * @param attach true to attach, false to detach
   */
  public void attach(
    SimpleLocator locator,
    boolean attach )
  {
    if ( attach )
    {
      attach(locator);
    }
    else
    {
      detach(locator);
    }
  }

  /**
   * Attach a SimpleLocator to the DOM Buffer, such that if offsets change
   * through insertion or deletion, the SimpleLocator offsets will be updated
   * accordingly.
   * @param locator a SimpleLocator to attach
   */
  public void attach(
    SimpleLocator locator )
  {
    // A null locator is ignored. Re-adding an attached locator leaves the set unchanged and keeps
    // its original iteration position.
    if ( locator != null )
    {
      _locatorSet.add(locator);
    }
  }

  /**
   * Detach a SimpleLocator from the DOM Buffer, such that its offsets will
   * not be updated during insertion or deletion.
   * @param locator a SimpleLocator to detach
   */
  public void detach(
    SimpleLocator locator )
  {
    if ( locator != null )
    {
      _locatorSet.remove(locator);
    }
  }

  public boolean isAttached(
    SimpleLocator locator )
  {
    return _locatorSet.contains(locator);
  }

  /**
   * Advises the DOM Buffer model layer that characters have been added to
   * the character buffer backing a document. This needs to be called by any
   * code modifying the text model, so that any attached SimpleLocator
   * instances, representing locations within the text, can be kept consistent
   * with the document text.
   * @param offset The position in the document where the characters were
   * added.
   * @param length The number of characters being added to the document text
   * starting at position offset.
   */
  public void charactersAdded(
    int offset,
    int length )
  {
    if ( _LOGGER.isLoggable(Level.FINEST) )
    {
      _LOGGER.log(Level.FINEST, "LM: charactersAdded; offset={0} length={1}",
        new Object[]{String.valueOf(offset), String.valueOf(length)});
    }

    // Every attached locator is visited in attach order. Each one adjusts only itself, so the
    // order does not change the result.
    Iterator iter = _locatorSet.iterator();
    while ( iter.hasNext() )
    {
      SimpleLocator locator = (SimpleLocator)iter.next();
      locator.adjustForCharactersAdded(offset, length);
    }
  }

  /**
   * Advises the DOM Buffer model layer that characters have been removed from
   * the character buffer backing a document. This needs to be called by any code
   * modifying the text model, so that any attached SimpleLocator instances,
   * representing locations within the text, can be kept consistent with the
   * document text. Locators lying entirely within the removed range are
   * detached.
   * @param offset The starting position in the document of the characters
   * removed.
   * @param length The number of characters being removed from the document
   * text starting at position offset.
   */
  public void charactersRemoved(
    int offset,
    int length )
  {
    if ( _LOGGER.isLoggable(Level.FINEST) )
    {
      _LOGGER.log(Level.FINEST, "LM: charactersRemoved; offset={0} length={1}",
        new Object[]{String.valueOf(offset), String.valueOf(length)});
    }

    // A locator that straddles the removed range makes adjustForCharactersRemoved throw. That
    // stops the loop with the earlier locators already shifted.
    Iterator iter = _locatorSet.iterator();
    while ( iter.hasNext() )
    {
      SimpleLocator locator = (SimpleLocator)iter.next();
      boolean shouldDetach = locator.adjustForCharactersRemoved(offset, length);
      if ( shouldDetach )
      {
        // Removal goes through the iterator. Calling detach here would modify the set
        // mid-iteration and make the next iter.next() throw ConcurrentModificationException.
        iter.remove();
      }
    }
  }

  /**
   * Advises the LocatorManager model layer that characters have been added to
   * the DOM Buffer. A convenience variant of charactersAdded(int, int)
   */
  public void charactersAdded(
    Locator newLocator )
  {
    // The new locator already describes the inserted text, so it is detached while the others
    // shift. Otherwise its own insertion would move it again. It is attached afterwards even if it
    // was not attached before.
    newLocator.attach(this, false);
    charactersAdded(newLocator.getStartOffset(), newLocator.getLength());
    newLocator.attach(this, true);
  }

  /**
   * Advises the LocatorManager model layer that characters have been removed
   * from the DOM Buffer. A convenience variant of charactersRemoved(int, int)
   */
  public void charactersRemoved(
    Locator oldLocator )
  {
    // The locator is detached before the removal and never reattached. Its start and length are
    // read afterwards, which is fine because detaching does not change them.
    oldLocator.attach(this, false);
    charactersRemoved(oldLocator.getStartOffset(),
                      oldLocator.getLength());
  }

  /**
   * Alter a locator such that it keeps its startOffset, and set its length
   * to the indicated length. Adjust the LocatorManager --   through a call to
   * charactersAdded() or charactersRemoved() -- such that other locators
   * pointing at later characters remain synchronized.
   */
  public void locatorLengthChanged(
    SimpleLocator locator,
    int newLength )
  {
    // Example: a locator at 10-15 with newLength 8 becomes 10-18, and charactersAdded(15, 3)
    // shifts later locators. With newLength 2 it becomes 10-12, and charactersRemoved(12, 3) is
    // called.
    int startOffset = locator.getStartOffset();
    int oldEndOffset = locator.getEndOffset();
    int newEndOffset = startOffset + newLength;
    locator.setEndOffset(newEndOffset);

    // The locator is detached before the adjustment because its end is already final. Left
    // attached, it would be shifted or, when shrinking, could be judged to straddle the removed
    // range.
    detach(locator);
    if ( newEndOffset > oldEndOffset )
    {
      charactersAdded(oldEndOffset, newEndOffset - oldEndOffset);
    }
    else if ( newEndOffset < oldEndOffset )
    {
      // When shrinking, attached locators lying wholly inside the removed tail are dropped. Those
      // partly inside it cause an IllegalArgumentException.
      charactersRemoved(newEndOffset, oldEndOffset - newEndOffset);
    }
    attach(locator);
  }

  public void addEndTagAtLocator(
    ElementLocator elementLocator,
    SimpleLocator newEndTagLocator )
  {
    // The buffer adjustment happens before the element refers to the new tag. The tag locator ends
    // up attached.
    charactersAdded(newEndTagLocator);
    elementLocator.setEndTagLocator(newEndTagLocator);
  }

  public void removeEndTagAtLocator(
    ElementLocator elementLocator )
  {
    SimpleLocator endTagLocator = elementLocator.getEndTagLocator();
    // The element forgets the end tag first. A missing end tag (null) means no buffer adjustment
    // is made.
    elementLocator.setEndTagLocator(null);
    if ( endTagLocator != null )
    {
      charactersRemoved(endTagLocator);
    }
  }

  public void addSlashAtLocator(
    ElementLocator elementLocator,
    SimpleLocator newSlashLocator )
  {
    charactersAdded(newSlashLocator);
    elementLocator.setSlashLocator(newSlashLocator);
  }

  public void removeSlashAtLocator(
    ElementLocator elementLocator )
  {
    SimpleLocator slashLocator = elementLocator.getSlashLocator();
    elementLocator.setSlashLocator(null);
    if ( slashLocator != null )
    {
      charactersRemoved(slashLocator);
    }
  }

  public final LineMap getLineMap()
  {
    return _lineMap;
  }

  /**
   * Only locators created after this call receive the new map. Earlier ones were handed the
   * previous map.
   */
  public final void setLineMap(
    LineMap lineMap )
  {
    _lineMap = lineMap;
  }

  /**
   * Drops every attachment without adjusting any offsets.
   */
  public void clear()
  {
    _locatorSet.clear();
  }

  protected void _createLocatorSet()
  {
    // The set keeps insertion order, so iteration over attached locators is repeatable. 256 is
    // only the initial capacity.
    _locatorSet = new LinkedHashSet(256);
  }

  /**
   * Strips at most one leading and one trailing quote and records what was found. Example:
   * "\"abc\"" gives abc with style 1 and usage 0. "'abc" gives abc with style 0 and usage 2.
   * "abc\"" gives abc with style 1 and usage 1. An empty string comes back unchanged with 2 and 3.
   */
  private String _setQuoteStyle(
    AttributeLocator attrLocator,
    String attributeValue)
  {
    // see if the value is quoted, and if so, strip off the quotes
    int valueStartOffset = 0;
    int valueEndOffset = attributeValue.length();
    short quoteStyle = 2;
    short quoteUsage = 3;
    if ( (valueEndOffset - valueStartOffset) >= 1)
    {
      char firstChar = attributeValue.charAt(valueStartOffset);
      if ( firstChar == '\"' )
      {
        quoteStyle = 1;
      }
      else if (  firstChar == '\''  )
      {
        quoteStyle = 0;
      }
      if ( quoteStyle != 2 )
      {
        quoteUsage = 2;
        valueStartOffset++;
      }
    }
    // The length is rechecked because stripping the leading quote may have consumed the whole
    // string. Example: a lone "\"" returns an empty string with style 1 and usage 2.
    if ( (valueEndOffset - valueStartOffset) >= 1)
    {
      char lastChar = attributeValue.charAt(valueEndOffset - 1);
      if ( lastChar == '\"' )
      {
        if ( quoteStyle == 1 )
        {
          quoteUsage = 0;
        }
        else if ( quoteStyle == 2 )
        {
          quoteStyle = 1;
          quoteUsage = 1;
        }
      }
      else if (  lastChar == '\''  )
      {
        if ( quoteStyle == 0 )
        {
          quoteUsage = 0;
        }
        else if ( quoteStyle == 2 )
        {
          quoteStyle = 0;
          quoteUsage = 1;
        }
      }
      // The trailing character is removed only if it matched the leading quote or there was no
      // leading quote. Example: "\"abc'" keeps the apostrophe and returns abc'.
      if (
        quoteUsage == 0 ||
        quoteUsage == 1 )
      {
        valueEndOffset--;
      }
    }

    String strippedAttributeValue =
      attributeValue.substring(valueStartOffset, valueEndOffset);

    if ( attrLocator != null )
    {
      attrLocator.setQuoteStyle(quoteStyle);
      attrLocator.setQuoteUsage(quoteUsage);
    }

    return strippedAttributeValue;
  }

  private LineMap _lineMap;
  private LinkedHashSet _locatorSet;
  private static final Logger _LOGGER;

  static
  {
    _LOGGER = Logger.getLogger(LocatorManager.class.getName());
  }
}
