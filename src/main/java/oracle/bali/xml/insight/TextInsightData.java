/*
 * Offers completion values for the text of an element whose type is simple or text-only. At
 * construction it resolves the innermost enclosing element's definition through
 * InsightUtils.getElementDef, collects its simple-type values into a TreeSet-ordered array, then
 * narrows that array to the text typed before the caret. The text run is taken from the current
 * text locator but cut at the first whitespace character, so only the first token is read or
 * replaced. complete and partialComplete rewrite that token while holding the text source's write
 * lock. updateInsightLocation adopts a new location only when it starts at the same offset.
 */
package oracle.bali.xml.insight;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.text.JTextComponent;

import oracle.bali.xml.dom.buffer.locator.TextLocator;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.util.AttributeValueUtils;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.gui.base.insight.InsightLocation;
import oracle.bali.xml.gui.base.insight.TextInfo;
import oracle.bali.xml.insight.data.TextItem;
import oracle.bali.xml.insight.data.XmlListDataItem;
import oracle.bali.xml.share.text.XmlTextSource;

/*
 * The TextInsightData contains the possible simple type values for a simple type element or an 
 * element with only a text node child.
 */
public class TextInsightData extends XMLBaseInsightData
{
  public TextInsightData(XmlTextSource textSource,
                         JTextComponent component,
                         GrammarResolver grammarResolver,
                         GrammarProvider grammarProvider,
                         InsightLocation insightLocation)
  {
    super(insightLocation, textSource, component, grammarResolver, 
          grammarProvider);
    // _fillDataList has to run first, because the default and the matching list are both computed
    // from _insightDataList.
    _fillDataList();
    _updateDataImpl();
  }

  public boolean complete(Object selectedObject)
  {
    XmlListDataItem selectedItem = (XmlListDataItem)selectedObject;
    String selectedName = selectedItem.getName();
    if (selectedName == null)
      return false;

    // get the text locator from the current text insight info
    TextInfo textInfo = _insightLocation.getCurrentTextInfo();
    TextLocator textLocator = textInfo.getLocator();

    // Offsets are measured and the replacement written under the write lock, so the region cannot
    // change in between; the finally block releases the lock even if doComplete throws.
    _xmlTextSource.writeLock(false);
    try
    {
      int startOffset = textLocator.getStartOffset();
      int endOffset = _guessTextEndOffset(_xmlTextSource, textLocator);
      doComplete(startOffset, endOffset, selectedName);
    }
    finally
    {
      _xmlTextSource.writeUnlock();
    }

    // Returns false on every path.
    return false;
  }

  /**
   * Extends the typed text to the longest prefix shared by the items that start with it,
   * case-sensitively. Example: items "center" and "centre" with "c" typed; getCommonPrefix stops
   * at index 4, where 'e' and 'r' differ, so "cent" is written.
   */
  public void partialComplete()
  {
    _xmlTextSource.writeLock(false);
    try
    {
      TextInfo textInfo = _insightLocation.getCurrentTextInfo();
      TextLocator textLocator = textInfo.getLocator();    
      int startOffset = textLocator.getStartOffset();
      int endOffset = _guessTextEndOffset(_xmlTextSource, textLocator);
      String userPrefix = "";
      // An empty run leaves the prefix empty, so every item matches and the result is the prefix
      // common to the whole list.
      if (endOffset > startOffset)
      {
        userPrefix = new String(_xmlTextSource.getChars(startOffset, 
                                                      (endOffset - startOffset)));
      }

      int listSize = (_insightDataList != null) ? 
                    _insightDataList.length : 0;

      // A start index equal to listSize means nothing matched; endIndex stays at listSize when the
      // matches run to the end of the list.
      int startIndex = listSize;
      int endIndex = listSize;
      for (int i = 0; i < listSize; i++)
      {
        XmlListDataItem item = _insightDataList[i];
        String itemName = item.getName();
        if (itemName.startsWith(userPrefix))
        {
          startIndex = i;
          break;
        }
      }
      // Only the run of matches directly following the first match is counted.
      for (int i = startIndex; i < listSize; i++)
      {
        XmlListDataItem item = _insightDataList[i];
        String endItemName = item.getName();
        if (! endItemName.startsWith(userPrefix))
        {
          endIndex = i;
          break;
        }
      }
      // With no match the text is left unchanged, and the finally block still releases the lock.
      if (startIndex == listSize)
      {
        // no completion string exists
        return;
      }
      XmlListDataItem firstItem = _insightDataList[startIndex];
      String commonPrefix = firstItem.getName();

      // If more than one item matches, find the longest common prefix
      if ((endIndex - startIndex) > 1)
      {
        for (int i = (startIndex + 1); i < endIndex; i++)
        {
          XmlListDataItem nextItem = _insightDataList[i];
          commonPrefix = InsightUtils.getCommonPrefix(commonPrefix, nextItem.getName());
        }
      }
      
      // Every item in the run starts with userPrefix, so their common prefix must as well;
      // otherwise the diagnostics are printed and an exception is thrown.
      if (! commonPrefix.startsWith(userPrefix))
      {
        System.err.println("userPrefix: " + userPrefix);
        System.err.println("commonPrefix: " + commonPrefix);
        throw new IllegalStateException("Common text/prefix error");
      }

      doComplete(startOffset, endOffset, commonPrefix);
    }
    finally
    {
      _xmlTextSource.writeUnlock();
    }
  }

  public void updateData()
  {
    _updateDataImpl();
  }

  /**
   * A location with no text info, or one starting at another offset, is ignored, so the value list
   * built at construction stays tied to the same text.
   */
  public void updateInsightLocation(InsightLocation newLocation)
  {
    TextInfo currentInfo = _insightLocation.getCurrentTextInfo();
    int currentStart = currentInfo.getLocator().getStartOffset();
    TextInfo newInfo = newLocation.getCurrentTextInfo();
    if (newInfo != null)
    {
      int newStart = newInfo.getLocator().getStartOffset();
      if (newStart == currentStart)
      {
        _insightLocation = newLocation;
      }
    }
  }

  /**
   * A caret outside the first token clears everything. Otherwise the prefix runs from the token
   * start to the caret: for token "abc" at offsets 10 to 13 with the caret at 12, endOffset
   * becomes 12 and the prefix is "ab".
   */
  private void _updateDataImpl()
  {
    TextInfo textInfo = _insightLocation.getCurrentTextInfo();
    TextLocator textLocator = textInfo.getLocator();    
    int startOffset = textLocator.getStartOffset();
    int endOffset = _guessTextEndOffset(_xmlTextSource, textLocator);

    if ((getCaretPosition() < startOffset) || ((getCaretPosition() > endOffset)))
    {
      _clearData();
      return;
    }  

    String userPrefix = "";
    // A caret at the token start gives an empty prefix, which matches every item and sets no
    // default.
    if (getCaretPosition() > startOffset)
    {
      if (getCaretPosition() < endOffset)
        endOffset = getCaretPosition();
      userPrefix = new String(_xmlTextSource.getChars(startOffset, 
                                                    (endOffset - startOffset)));
    }

    _setDefault(userPrefix);
    _fillMatchingData(userPrefix);
  }

  /**
   * Scans from the locator start and stops at the first space, tab, form feed, carriage return or
   * line feed, returning that offset, or the locator end if there is none. For "red blue" starting
   * at 0 it returns 3. A negative start is returned unchanged.
   */
  private int _guessTextEndOffset(XmlTextSource _xmlTextSource, 
                                  TextLocator textLocator)
  {
    int endOffset = textLocator.getEndOffset();
    
    int guessOffset = textLocator.getStartOffset();
    boolean done = false;
    if (guessOffset >= 0)
    {
      while ((guessOffset < endOffset) && (! done))
      {
        char currentChar = _xmlTextSource.getChar(guessOffset);
        switch (currentChar)
        {
          case '\n':
          case '\r':
          case ' ':
          case '\t':
          case '\f':
            done = true;
            break;
        }
    
        if (! done)
          guessOffset++;
      }
    }

    return guessOffset;
  }

  /**
   * Afterwards the full value list is empty and both the default and the matching results are
   * null; an existing empty array is reused.
   */
  private void _clearData()
  {
    if ((_insightDataList == null) || (_insightDataList.length > 0))
      _insightDataList = new XmlListDataItem[0];
    _defaultData = null;
    _matchingDataList = null;
  }

  /**
   * Only the last, innermost declaration's definition is used. Values are added only when it is
   * simple or text-only and has a simple-type ancestor; otherwise the list is empty. The TreeSet
   * drops duplicates before the copy into the array.
   */
  private void _fillDataList()
  {
    TreeSet listData = new TreeSet();
    List declarations = _insightLocation.getElementDeclarations();
    if (declarations.size() > 0)
    {
      int lastIndex = declarations.size() - 1;
      ElementDef parentElementDef =
        InsightUtils.getElementDef(_grammarResolver, _grammarProvider,
                                    declarations, lastIndex);
      if (parentElementDef != null &&
          TypeUtils.isSimpleTypeOrComplexTextOnlyElement(parentElementDef))
      {
        SimpleType simpleType = 
          TypeUtils.getSimpleTypeAncestor(parentElementDef.getType());
        if (simpleType != null)
          _addSimpleTypeValues(listData, simpleType);
      }
    }

    _insightDataList = new XmlListDataItem[listData.size()];
    listData.toArray(_insightDataList);
  }

  private void _addSimpleTypeValues(TreeSet listData, SimpleType simpleType)
  {
    Set enumValues = AttributeValueUtils.getAttributeValues(simpleType);
    for (Iterator iter = enumValues.iterator(); iter.hasNext(); )
    {
      String value = (String)iter.next();
      TextItem valueItem = new TextItem(value);
      listData.add(valueItem);
    }
  }

  private void _fillMatchingData(String userPrefix)
  {
    _matchingDataList = InsightUtils.getMatchingData(_insightDataList, 
                                                    userPrefix);
  }

  /**
   * Tries the typed prefix and then ever shorter leading parts of it. In each round the first item
   * that starts with that part, case included, wins. Failing that, the first item matching the
   * whole lowercased prefix is taken. Example: "Re" typed with items "blue" and "red": no item
   * starts with "Re", but "red" matches "re", so it becomes the default.
   */
  private void _setDefault(String userPrefix)
  {
    _defaultData = null;
    if (_insightDataList.length == 0)
      return;

    int listSize = _insightDataList.length;

    // The user prefix provides the bulk of the value
    // we're looking for, so start searching for the value
    // starting with the prefix and decreasing size.
    int prefixLength = userPrefix.length();
    
    String lowerCasePrefix = userPrefix.toLowerCase();

    // An empty prefix skips this loop, leaving the default null.
    for (int j = prefixLength; j > 0; j--)
    {
      String shortenedPrefix = userPrefix.substring(0, j);

      XmlListDataItem lowerCaseMatch = null;
    
      for (int i = 0; i < listSize; i++)
      {
        XmlListDataItem item = _insightDataList[i];
        String itemName = item.getName();
        if (itemName.startsWith(shortenedPrefix))
        {
          // we found an exact match for this prefix, so we're done.
          _defaultData = item;
          return;
        }
        else if (lowerCaseMatch == null)
        {
          // no lower case prefix match yet, see if it may match the
          // lower case user prefix
          if (itemName.toLowerCase().startsWith(lowerCasePrefix))
            lowerCaseMatch = item;
        }
      } // end for
      
      if (lowerCaseMatch != null)
      {
        // A lower case prefix match was found, so we're done.
        _defaultData = lowerCaseMatch;
        return;
      }
    } // end for
  } // end _setDefault

}
