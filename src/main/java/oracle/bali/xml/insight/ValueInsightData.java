package oracle.bali.xml.insight;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.JTextComponent;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.parser.AttributeDeclarations;
import oracle.bali.xml.dom.buffer.parser.ElementDeclaration;
import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.gui.base.insight.InsightLocation;
import oracle.bali.xml.insight.data.XmlListDataItem;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.share.text.XmlTextSource;

/**
 * XML Editor data behind insight value completions for an attribute.
 */
public abstract class ValueInsightData extends XMLBaseInsightData
{
    /**  
     * Get the list of selectable data items to display to user.
     * Insight's display a subset of this data list for user to choose from
     * depending on what the user has typed.
     * @param attrQName qualified name of attribute
     * @param elementDef element def corresponding to insight source
     * @param attributeDef attribute def corresponding to insight source's attribute
     * @param declaration declaration corresponding to insight source
     * @param attrDecls attribute decls of declaration
     * @param attrIndex index into attribute decls
     * @param component component where this insight data is to be populated in
     */
    public abstract XmlListDataItem[] getListDataItems(QualifiedName attrQName, 
                                                       ElementDef elementDef,
                                                       AttributeDef attributeDef,
                                                       ElementDeclaration declaration,
                                                       AttributeDeclarations attrDecls,
                                                       int attrIndex,
                                                       JTextComponent component);

    // push contents of location and declarations
    public void initialize(InsightLocation location, 
        XmlTextSource xmlTextSource,
        JTextComponent component,
        GrammarResolver grammarResolver, 
        GrammarProvider grammarProvider,
        XmlContext xmlContext)
    {
        // Base fields are set before anything else so getCaretPosition and the grammar lookups
        // below see this call's location, text source and component.
        super.initialize(location, xmlTextSource, component, grammarResolver, grammarProvider);
        _xmlContext = xmlContext;
        _attrLocator = null;    
        ResolvedName attrName = null;
        // Results from an earlier initialize are dropped first, so an early exit below leaves
        // empty data and no default rather than stale values.
        _clearData();

        // If we are within a tag, lastIndex points to the last in the
        // specified element declarations stack.
        List elementDeclarations = _insightLocation.getElementDeclarations();
        // With no enclosing element declaration there is no attribute to complete, and the list
        // stays empty.
        if (elementDeclarations.size() > 0)
        {
            int lastIndex = elementDeclarations.size() - 1;
            ElementDeclaration elementDecl = (ElementDeclaration)elementDeclarations.get(lastIndex);
            
            AttributeDeclarations attributes = elementDecl.getAttributeDeclarations();

            // A result of -1 means the caret is not on any attribute of the innermost element;
            // attrName then stays null and nothing is looked up.
            int attrIndex = InsightUtils.getAttributeAtCaretPosition(attributes,getCaretPosition());
            if (attrIndex != -1)
            {
                // The locator is kept for complete, partialComplete and updateData, which read the
                // value's start offset from it.
                attrName = attributes.getResolvedName(attrIndex);
                _attrLocator = attributes.getLocator(attrIndex);
            }
            if (attrName != null)
            {
                            
                String namespace = attrName.getNamespace();
                String localName = attrName.getLocalName();
    
                // An attribute name with an empty local part gives no qualified name to look up,
                // so no list is built.
                if ((localName != null) && (localName.length() > 0))
                {
                    QualifiedName attrQName =
                        QualifiedName.getQualifiedName(namespace, localName);
                    AttributeDef attributeDef = null;

                    // Retrieve grammar.
                    ElementDef parentElementDef = InsightUtils.getElementDef(_grammarResolver,
                                                                         _grammarProvider,
                                                                         elementDeclarations, 
                                                                         lastIndex);
                                                             
                    // Look up the attribute's own definition
                    if (parentElementDef != null)
                        attributeDef = parentElementDef.getAttributeDefByName(attrQName);

                    _insightDataList = getListDataItems(attrQName, 
                                                    parentElementDef,
                                                    attributeDef,
                                                    elementDecl, 
                                                    attributes,
                                                    attrIndex,
                                                    component);
                    // A null result from the subclass becomes an empty array so later code can
                    // read its length without a null check.
                    if (null == _insightDataList)
                        _insightDataList = new XmlListDataItem[0];
                    else
                    {
                        // Sorting is needed by partialComplete, which treats the names sharing a
                        // prefix as one contiguous run, and by _setDefault, which takes the first
                        // match.
                        Arrays.sort(_insightDataList);
                        // Matching data and the default are only refreshed when the subclass
                        // returned items.
                        updateData();
                    }
                }
            }
        }
    }

    @Override
    public boolean complete(Object objItem)
    {
        String selectedText = getSelectedText(objItem);
        // A null name means there is nothing to insert, so the document is left unchanged.
        if ( selectedText == null )
            return false;
            
        // need to guess which is end because there is 
        // nothing to stop user from typing enclosing quotes itself
        _xmlTextSource.writeLock(false);
        try
        {
            // The replaced range runs from the value's start, including any opening quote, to the
            // guessed end, so the whole old value is swapped for the quoted choice.
            Locator valueLocator = _attrLocator.getValueLocator();
            int startOffset = valueLocator.getStartOffset();
            int endOffset = guessValueEndOffset(_xmlTextSource,startOffset);

            // The choice is always written wrapped in double quotes whatever quote the user typed;
            // for example the choice true over 'tr becomes "true".
            String insertString = "\"" + selectedText + "\"";
            doComplete(startOffset, endOffset, insertString);
        }
        finally 
        {
            // The unlock sits in finally so the write lock is released even if the edit throws.
            _xmlTextSource.writeUnlock();
        }

        // we should be handling things and so returning false
        return false;
    }


    
    @Override
    public void partialComplete()
    {
        _xmlTextSource.writeLock(false);
        try
        {
            // complete up to common endpoint of matching elements
            // this should always be between start & endOffset
            Locator valueLocator = _attrLocator.getValueLocator();
            // Unlike updateData, the prefix here is the whole value between the quotes, not only
            // the text up to the caret.
            int startOffset = valueLocator.getStartOffset();
            int endOffset = guessValueEndOffset(_xmlTextSource,startOffset);

            // ignore quotes from left/right
            // the replace command below will ignore quotes in starting position
            if ((endOffset - startOffset) > 0)
            {
                // check left
                char leftChar = _xmlTextSource.getChar(startOffset);
                // Quotes are stripped so the user prefix and the replaced range cover only the
                // value text; the quotes themselves are kept in the document.
                if ((leftChar == '"') || (leftChar == '\''))
                    startOffset++;
            }
    
            if ((endOffset - startOffset) > 0)
            {
                // check right
                char rightChar = _xmlTextSource.getChar(endOffset-1);
                if ((rightChar == '"') || (rightChar == '\''))
                    endOffset--;
            }
    
            String userPrefix =
                new String(_xmlTextSource.getChars(startOffset,(endOffset-startOffset)));
    
            // TODO: Consider using ArrayUtils.findItem(Object,Object [])
            int length = (null != _insightDataList) ? _insightDataList.length : 0;
            // Length doubles as "not found": if no item matches, startIndex stays at length and
            // the method returns without editing.
            int startIndex = length;
            int endIndex = length;
                        
            // get start index
            for (int i = 0; i < length; i++) 
            {
                XmlListDataItem item = _insightDataList[i];
                String name = item.getName();
    
                // The list is sorted, so the first match starts the run of matching names; for
                // prefix "ab" and ["aa","abc","abd","b"] the run is indices 1 to 2.
                if (name.startsWith(userPrefix)) 
                {
                    // match at start
                    startIndex = i;
                    break;
                }
            }
    
            // get end index (ends just before first non match occurrence)
            for (int i = startIndex; i < length; i++) 
            {
                XmlListDataItem item = _insightDataList[i];
                String name = item.getName();
    
                // Stopping at the first non-match relies on the sort; endIndex stays at length
                // when the run reaches the end.
                if (!name.startsWith(userPrefix)) 
                {
                    // first non-match
                    endIndex = i;
                    break;
                }
            }
                
            // quick check for obvious state.
            if (startIndex == length) 
            {
                return;
            }
            
                
            // get common prefix of startIndex and endIndex
            // which we do by calling common prefix function between one item at startIndex
            // and all others between startIndex+1 and endIndex.
            XmlListDataItem item = _insightDataList[startIndex];
            String commonPrefix = item.getName();
    
            // For the run "abc","abd" the common prefix is "ab"; with a single item it is that
            // item's whole name.
            if ((endIndex - startIndex) > 1) 
            {
                for (int i = (startIndex + 1); i < endIndex; i++) 
                {
                    XmlListDataItem nextItem = _insightDataList[i];

                    commonPrefix =
                        InsightUtils.getCommonPrefix(commonPrefix, nextItem.getName());
                }
            }
            // we know commonPrefix starts with userPrefix always
            if (!commonPrefix.startsWith(userPrefix))
            {
                // Every name in the run starts with userPrefix, so their common prefix must too;
                // reaching here means the list and the prefix disagree.
                System.err.println("userPrefix: "+userPrefix);
                System.err.println("commonPrefix: "+commonPrefix);
                throw new IllegalStateException("Common text/prefix error");
            }

            // Replaces the typed value with the common prefix, which can only lengthen it.
            doComplete(startOffset, endOffset, commonPrefix);
        }
        finally
        {
            _xmlTextSource.writeUnlock(); 
        }
    }

    

    @Override
    public void updateData()
    {
        Locator valueLocator = _attrLocator.getValueLocator();
        int startOffset = valueLocator.getStartOffset();
        // The end is estimated by scanning the text because the user may not have typed a closing
        // quote yet.
        int endOffset = guessValueEndOffset(_xmlTextSource,startOffset);
        
        // throw out _insightDataList if offset not in there
        if ((getCaretPosition() < startOffset) || (getCaretPosition() > endOffset))
        {
            _clearData();
            return;
        }
        
        // ignore quotes from left/right
        // - below I get everything between caret position and start offset capped
        // by openquote - thus this quote logic is necessary here to be able to
        // provide insight values when current caretPosition is display before any
        // beginning quote char, or after ending quote char and there is everything
        // before the ending quote also.
        // We do not handle quotes of different kind correctly i.e. user may not know
        // and create nihilistic value "look", 'at', "me', 'please", etc.
        // Also they may let caret go off of position before <quote> with eg Home key.  
        if ((endOffset - startOffset) > 0)
        {
            // check left
            char leftChar = _xmlTextSource.getChar(startOffset);
            // The range must be non-empty before each check so an empty value does not read past
            // it or have both ends moved over the same quote.
            if ((leftChar == '"') || (leftChar == '\''))
                startOffset++;
        }

        if ((endOffset - startOffset) > 0)
        {
            // check right
            char rightChar = _xmlTextSource.getChar(endOffset-1);
            if ((rightChar == '"') || (rightChar == '\''))
                endOffset--;
        }
        
        String userPrefix="";
        
        // A caret on or before the opening quote leaves the prefix empty.
        if (getCaretPosition() > startOffset)
        {
            // Only text left of the caret counts; for "fal|se" the prefix is "fal".
            if (getCaretPosition() < endOffset)
                endOffset = getCaretPosition();

            // only pick up char between previous quote (startOffset) and caret position
            userPrefix =
                new String(_xmlTextSource.getChars(startOffset,(endOffset-startOffset)));
        }
        
        
        // The default is picked before the matching list is rebuilt; both use the same prefix.
        _setDefault(userPrefix);
        fillMatchingData(userPrefix);
    }
    
    
    public String getSelectedText(Object objItem)
    {
        XmlListDataItem item = (XmlListDataItem)objItem;
        return item.getName();
    }

    /**
     * Returns the position of the end of the value for the
     * current attribute.
     * <p>We perform a forward scan assuming that the value of
     * the attribute ends at the stop characters for Insight
     * completion for this particular type of value.
     * @param xmlTextSource
     * @param startOffset
     * @return offset value for guessed last character of value
     */
    protected int guessValueEndOffset(XmlTextSource xmlTextSource, int startOffset)
    {
        // Zero means no quote is open; otherwise it holds the quote character still waiting to be
        // closed.
        char quote = 0;
        int  endOffset = startOffset;
        
        boolean exitLoop = false;
        boolean hasFishyCharacter = false;
        boolean terminatedNormally = true;
        
        int  firstSpaceOrFishyChar = -1;
        int  lastSlashChar = -1;

        // A negative start returns unchanged, so callers get the same negative offset back.
        if (endOffset < 0)
            return endOffset;
        
        while ((endOffset < xmlTextSource.getLength()) && !exitLoop)
        {
            char currentChar = xmlTextSource.getChar(endOffset);
            switch (currentChar)
            {
                // Only the same kind of quote closes an open one, so a ' inside "..." is just
                // text.
                case '"': case '\'':
                    // Track an opening quote and its matching closing quote.
                    if (quote != 0)
                    {
                        if (quote == currentChar)
                            quote = 0;
                    }
                    else
                        quote = currentChar;
                    break;
                // Whitespace ends the value only outside quotes; inside, it is noted in case the
                // quotes are never closed.
                case ' ': case '\t': case '\n': case '\r': case '\f':
                    if (quote == 0) 
                        exitLoop = true;
                    if (firstSpaceOrFishyChar == -1)
                        firstSpaceOrFishyChar = endOffset;
                    break;
                // These end a value outside quotes; inside quotes they suggest the closing quote
                // is missing, so they are marked for the fallback below.
                case '>':
                case '=':
                case '?':
                    if (quote == 0) 
                        exitLoop = true;
                    else
                    {
                        hasFishyCharacter = true;
                        if (firstSpaceOrFishyChar == -1)
                            firstSpaceOrFishyChar = endOffset;
                    }
                    break;
                // A '<' always stops the scan, even inside quotes, because it most likely starts
                // the next tag and the value was left unterminated.
                case '<':
                    exitLoop = true; 
                    terminatedNormally = false;
                    break;
                case '/':
                    if (quote == 0) 
                        exitLoop = true;
                    // The last '/' offset is kept as a fallback end for unterminated values.
                    lastSlashChar = endOffset;
                    break;
            }
            if (!exitLoop)
                endOffset++;
        }
        // Use the next best thing besides the position of the first
        // occurrence of > or < that occurs outside of an open quote.
        // Priority order:
        //    first occurrence of a / outside of an open quote. (projector)
        //    first occurrence of a space or fishy characters
        if (!terminatedNormally ||
            hasFishyCharacter)
        {
            // The space or fishy-character check runs second, so when both apply the earlier of
            // the two offsets wins.
            if ((lastSlashChar != -1) &&
                (lastSlashChar < endOffset))
               endOffset = lastSlashChar;
               
            if ((firstSpaceOrFishyChar != -1) &&
                (firstSpaceOrFishyChar < endOffset))
               endOffset = firstSpaceOrFishyChar;
        }
        // When the scan reaches the end of the text with no stop character, the result is the text
        // length.
        return endOffset;
    }
    
    // functions for clearing, matching up data, and etc.
    private void _clearData()
    {
        // An existing empty array is reused; a null or non-empty list is replaced with a new empty
        // array.
        if (_insightDataList == null || _insightDataList.length > 0)
        {
            _insightDataList = new XmlListDataItem[0];
        }
        _defaultData = null;
        _listModel = null;
        _matchingDataList = null;
    }

     // functions for clearing, matching up data, and etc.
    private void fillMatchingData(String userPrefix)
    {
        _matchingDataList = InsightUtils.getMatchingData(_insightDataList,userPrefix);
    }

    private void _setDefault(String userPrefix)
    {
        // we will not case sensitive at this time as 
        // we do not want it to have to be an exact match to default choice
        //
        // since the list has already been sorted in initialize,
        // _defaultData is the first item in the list beginning with given prefix
        _defaultData = null;
        // An empty list leaves _defaultData null.
        if (_insightDataList.length == 0 )
            return;

        if (userPrefix == null)
            return;
        
        int length = _insightDataList.length;
        int prefixLength = userPrefix.length();
        String prefixLowercase = userPrefix.toLowerCase();
        // for logic, and use of insight properties, this method is inconsistent.
        // the atCaratPositionMethod says if we are between two characters, etc. use the left one
        // (0 based index).
        // here if it's a substring of the whole, then we use it for matching.
        // this is really the desired effect, the logic above should be changed.
        for ( int j=prefixLength; j>0; j--)
        {
            String matchString = userPrefix.substring(0,j);
            Object matchDefault = null;
            // initialize _defaultData
            for (int i = 0; i < length; i++)
            {
                XmlListDataItem item = _insightDataList[i];
                String name = item.getName();

                // An exact-case match on the current shortened prefix wins right away, and the
                // list's sort order makes it the first such name.
                if (name.startsWith(matchString))
                {
                    _defaultData = item;
                    return;
                }
                
                // Fall back to the first item matching the whole prefix case-insensitively.
                if (matchDefault == null) 
                {
                    // The case-insensitive fallback always uses the full prefix, not the shortened
                    // matchString, so it gives the same answer in every outer pass.
                    if (name.toLowerCase().startsWith(prefixLowercase)) 
                    {
                        matchDefault = item;
                    }
                }
            }
            if (matchDefault != null)
            {
                _defaultData = matchDefault;
                return;
            }
        }
    }

    /**
     * Returns the associated insight location.
     * @return The insight location
     */
    protected InsightLocation getInsightLocation()
    {
        return _insightLocation;
    }
    
    /**
     * Returns the associated XML context.
     * @return The XML context
     */
    protected XmlContext getXmlContext()
    {
        return _xmlContext;
    }
    
    // locator of the attribute at the caret editing location
    private AttributeLocator _attrLocator = null;
    private XmlContext _xmlContext;
}
