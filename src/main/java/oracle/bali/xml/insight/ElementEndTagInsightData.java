/*
 * Supplies completion data for an XML end tag whose name is being typed. The constructor builds
 * the candidate list from the insight location's element declarations. When the last declaration
 * is an end tag only, the one before it supplies the single candidate. It then computes the
 * default and matching items from the text between the name start and the caret, and updateData
 * recomputes them on later edits. complete writes a chosen name over the typed one, and
 * partialComplete extends the typed name to the longest prefix the matching candidates share, both
 * under the text source's write lock.
 */
package oracle.bali.xml.insight;

import java.util.List;

import javax.swing.text.JTextComponent;

import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.parser.ElementDeclaration;
import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.gui.base.insight.InsightLocation;
import oracle.bali.xml.insight.data.ElementEndTagItem;
import oracle.bali.xml.insight.data.XmlListDataItem;
import oracle.bali.xml.share.text.XmlTextSource;

public class ElementEndTagInsightData  extends XMLBaseInsightData
{
  public ElementEndTagInsightData(InsightLocation insightLocation,
                                  XmlTextSource xmlTextSource,
                                  JTextComponent xmlViewComponent,
                                  GrammarResolver grammarResolver,
                                  GrammarProvider grammarProvider)
  {
    super(insightLocation, xmlTextSource, xmlViewComponent, grammarResolver,
          grammarProvider);

    // fillDataList must run first because fillDefault reads _insightDataList. Passing true means a
    // caret outside the name leaves the data unset instead of clearing it.
    fillDataList();
    _updateDataImpl(true);
  }

  public boolean complete(Object selectedObject)
  {
    boolean retriggerInsight = false;

    // selectedObject must be an XmlListDataItem, or the cast throws ClassCastException.
    XmlListDataItem selectedItem = (XmlListDataItem)selectedObject;
    String selectedName = selectedItem.getName();
    
    _xmlTextSource.writeLock();

    try {
      List declarations = _insightLocation.getElementDeclarations();
      // The last declaration is the tag being edited. An empty list gives index -1, and get
      // throws.
      int lastDeclIndex = declarations.size() - 1;
      ElementDeclaration elementDecl = (ElementDeclaration)
        declarations.get(lastDeclIndex);
      ElementLocator elementLocator = elementDecl.getElementLocator();
      // OK, let's check to make sure that we need an end bracket, and
      // then get our offset range...
      boolean insertEndBracket = true;
      // If the character just before the locator's end offset is already '>', the tag is closed
      // and only the name is written. Otherwise "foo" is written as "foo>".
      if (_xmlTextSource.getChar(elementLocator.getEndOffset() - 1) == '>')
        insertEndBracket = false;

      // Adding 2 skips "</", so the range starts at the first name character. For "</ab>" at
      // offset 10, startOffset is 12.
      int startOffset = elementLocator.getStartOffset() + 2;
      // Replace the element end name up to the first whitespace,
      // '<' or '>'.
      int endOffset = startOffset;
      // The scan stops at end of text or at space, tab, newline, '<' or '>'. For "</ab>" at 10 it
      // stops at 14, so [12,14) covers "ab". A carriage return does not stop it.
      while (endOffset < _xmlTextSource.getLength() &&
             _xmlTextSource.getChar(endOffset) != ' '  &&
             _xmlTextSource.getChar(endOffset) != '\t' &&
             _xmlTextSource.getChar(endOffset) != '\n' &&
             _xmlTextSource.getChar(endOffset) != '<'  &&
             _xmlTextSource.getChar(endOffset) != '>')
        endOffset++;

      String insertString = selectedName;
      if (insertEndBracket)
        insertString = insertString + ">";

      // The whole name range is replaced, including any characters after the caret, not only the
      // part typed so far.
      doComplete(startOffset, endOffset, insertString);
    } finally {
      _xmlTextSource.writeUnlock();
    }

    // Always false, so insight is never retriggered after a full completion.
    return retriggerInsight;
  }

  public void partialComplete()
  {
    _xmlTextSource.writeLock();

    try {
      List declarations = _insightLocation.getElementDeclarations();
      int lastDeclIndex = declarations.size() - 1;
      ElementDeclaration elementDecl = (ElementDeclaration)
        declarations.get(lastDeclIndex);
      ElementLocator elementLocator = elementDecl.getElementLocator();

      int startOffset = elementLocator.getStartOffset() + 2;
      // Replace the element end name up to the first whitespace,
      // '<' or '>'.
      int endOffset = startOffset;
      while (endOffset < _xmlTextSource.getLength() &&
             _xmlTextSource.getChar(endOffset) != ' '  &&
             _xmlTextSource.getChar(endOffset) != '\t' &&
             _xmlTextSource.getChar(endOffset) != '\n' &&
             _xmlTextSource.getChar(endOffset) != '<'  &&
             _xmlTextSource.getChar(endOffset) != '>')
        endOffset++;

      // Unlike _updateDataImpl, the prefix here is the whole name up to the stop character, not
      // the text up to the caret.
      String userPrefix = new String(_xmlTextSource.getChars(startOffset, 
                                                             endOffset -
                                                             startOffset));

      int listSize = (_insightDataList != null) ? _insightDataList.length : 0;
      int startIndex = listSize; // invalid value, really
      int endIndex = listSize;   // invalid value, really
      
      // The first loop finds the first match. The second treats the matches as one run starting
      // there. endIndex stays listSize when the run reaches the end of the list.
      for (int i = 0; i < listSize; i++) {
        XmlListDataItem item = _insightDataList[i];
        String itemName = item.getName();
        if (itemName.startsWith(userPrefix)) {
          startIndex = i;
          break;
        }
      }

      for (int i = startIndex; i < listSize; i++) {
        XmlListDataItem item = _insightDataList[i];
        String endItemName = item.getName();
        if (!endItemName.startsWith(userPrefix)) {
          endIndex = i;
          break;
        }
      }

      // no item matches the typed prefix
      if (startIndex == listSize)
        return;

      XmlListDataItem firstItem = _insightDataList[startIndex];
      String commonPrefix = firstItem.getName();
      
      // reduce the matching items to their common prefix
      if ((endIndex - startIndex) > 1) {
        for (int i = startIndex + 1; i < endIndex; i++) {
          XmlListDataItem nextItem = _insightDataList[i];
          commonPrefix = InsightUtils.getCommonPrefix(commonPrefix,
                                                      nextItem.getName());
        }
      }

      // Every item in the run starts with userPrefix, so this only fails if getCommonPrefix cuts
      // below it. The two strings are printed before the exception.
      if (!commonPrefix.startsWith(userPrefix)) {
        System.err.println("userPrefix: " + userPrefix);
        System.err.println("commonPrefix: " + commonPrefix);
        throw new IllegalStateException("Common text/prefix error");
      }

      doComplete(startOffset, endOffset, commonPrefix);
    } finally {
      _xmlTextSource.writeUnlock();
    }
  }

  public void updateData()
  {
    _updateDataImpl(false);
  }

  private void _updateDataImpl(boolean initializing)
  {
    List declarations = _insightLocation.getElementDeclarations();
    int lastDeclIndex = declarations.size() - 1;
    ElementDeclaration elementDecl = (ElementDeclaration)
      declarations.get(lastDeclIndex);
    ElementLocator elementLocator = elementDecl.getElementLocator();

    int startOffset = elementLocator.getStartOffset() + 2;
    // Replace the element end name up to the first whitespace,
    // '<' or '>'.
    int endOffset = startOffset;
    while (endOffset < _xmlTextSource.getLength() &&
           _xmlTextSource.getChar(endOffset) != ' '  &&
           _xmlTextSource.getChar(endOffset) != '\t' &&
           _xmlTextSource.getChar(endOffset) != '\n' &&
           _xmlTextSource.getChar(endOffset) != '<'  &&
           _xmlTextSource.getChar(endOffset) != '>')
      endOffset++;

    // if the caret position is not in this range, we return no 
    // update data; otherwise, build the data.
    if (getCaretPosition() < startOffset ||
        getCaretPosition() > endOffset) {
      // During later updates a caret moved off the name empties all three data fields.
      if (!initializing)
        clearData();
      return;
    } else {
      // Only the text before the caret counts. For "</ab|c", the prefix is "ab".
      String userPrefix = new String(_xmlTextSource.getChars(startOffset, 
                                                             getCaretPosition() -
                                                             startOffset));
      fillDefault(userPrefix);
      fillMatchingData(userPrefix);
    }
  }

  private void clearData()
  {
    // A new array is made only when the current one is null or non-empty, so an existing empty
    // array is reused.
    if (_insightDataList == null || _insightDataList.length > 0)
      _insightDataList = new XmlListDataItem[0];

    _defaultData = null;
    _matchingDataList = null;
  }

  private void fillDataList()
  {
    ElementEndTagItem endTagItem = null;

    // if the last ElementDeclaration is end-only, offer the name of the
    // last-but-one as the end tag; otherwise, no data.
    List declarations = _insightLocation.getElementDeclarations();
    int pathSize = declarations.size();
    // At least two declarations are needed: the end-only tag and the element it closes. For a path
    // [root, foo, end-only], foo gives the candidate.
    if (pathSize >= 2) {
      ElementDeclaration elementDecl = (ElementDeclaration)
        declarations.get(pathSize - 1);
      if (!elementDecl.isStartTag() && elementDecl.isEndTag()) {
        // get previous ED, get ResolvedName...
        ElementDeclaration matchingDecl = (ElementDeclaration)
          declarations.get(pathSize - 2);
        ResolvedName matchingName = matchingDecl.getResolvedName();
        if (matchingName != null) {
          String prefix = matchingName.getPrefix();
          String localName = matchingName.getLocalName();
          // A null prefix is allowed, but without a local name no candidate is offered and the
          // list stays empty.
          if (localName != null) 
            endTagItem = new ElementEndTagItem(prefix, localName);
        }
      }
    }

    if (endTagItem != null) {
      _insightDataList = new XmlListDataItem[1];
      _insightDataList[0] = endTagItem;
    } else {
      _insightDataList = new XmlListDataItem[0];
    }
  }

  private void fillMatchingData(String userPrefix) 
  {
    _matchingDataList = InsightUtils.getMatchingData(_insightDataList, 
                                                     userPrefix);
  }

  private void fillDefault(String userPrefix)
  {
    // Reset first, so a prefix that matches nothing leaves no default.
    _defaultData = null;
    if (_insightDataList.length == 0)
      return;

    int listSize = _insightDataList.length;
    int prefixLength = userPrefix.length();
    String lowerCasePrefix = userPrefix.toLowerCase();

    // try ever shorter prefixes of the typed text; at each step fall back
    // to a case-insensitive match on the whole typed prefix.
    for (int j = prefixLength; j > 0; j --) {
      String shortenedPrefix = userPrefix.substring(0, j);
      XmlListDataItem lowerCaseMatch = null;
      for (int i = 0; i < listSize; i++) {
        XmlListDataItem item = _insightDataList[i];
        String itemName = item.getName();
        // An exact-case match ends the search at once, even when an earlier item only matched
        // ignoring case.
        if (itemName.startsWith(shortenedPrefix)) {
          _defaultData = item;
          return;
        } else if (lowerCaseMatch == null &&
                   itemName.toLowerCase().startsWith(lowerCasePrefix)) {
          lowerCaseMatch = item;
        }
      }
      
      if (lowerCaseMatch != null) {
        _defaultData = lowerCaseMatch;
        return;
      }
    }
  }
}
