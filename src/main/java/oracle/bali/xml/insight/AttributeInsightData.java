/*
 * Builds and applies attribute-name completion for an XML start tag at the caret. The constructor
 * stores its two mode flags and collects every candidate once into _insightDataList from the
 * grammar definition of the last element declaration at the insight location. It then calls
 * updateData, which finds the token around the caret and sets _defaultData and _matchingDataList
 * from it, or clears all three when the token does not fit the mode. complete and partialComplete
 * find the same token again under the text source's write lock and pass a replacement to
 * doComplete. In local-name mode the candidates are attributes in the namespace of the attribute
 * under the caret; otherwise they are the namespace prefixes, when shown, plus attributes with no
 * namespace.
 */
package oracle.bali.xml.insight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.text.JTextComponent;

import oracle.bali.xml.dom.buffer.parser.AttributeDeclarations;
import oracle.bali.xml.dom.buffer.parser.ElementDeclaration;
import oracle.bali.xml.dom.buffer.parser.NamespaceDeclaration;
import oracle.bali.xml.dom.buffer.parser.NamespaceDeclarations;
import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.gui.base.insight.InsightLocation;
import oracle.bali.xml.insight.data.AttributeItem;
import oracle.bali.xml.insight.data.NamespaceItem;
import oracle.bali.xml.insight.data.XmlListDataItem;
import oracle.bali.xml.share.text.XmlTextSource;

/**
 * Insight data for attributes of XML elements
 */
public class AttributeInsightData extends XMLBaseInsightData
{
    /**
     * Create an <code>AttributeInsightData</code> object
     *
     * @param insightLocation describes the location being edited
     * @param localNameMode if true then use localNames
     * @param xmlTextSource the document to be edited
     * @param caretPositionComponent the relevant text component in the document
     * @param grammarResolver used to access grammars
     * @param grammarProvider describes the grammars for the document
     */
    public AttributeInsightData(InsightLocation insightLocation,
                                boolean         localNameMode,
                                XmlTextSource   xmlTextSource,
                                JTextComponent  caretPositionComponent,
                                GrammarResolver grammarResolver,
                                GrammarProvider grammarProvider)
    {
        // Delegates with showNamespacePrefixes set to true, so outside local-name mode the
        // in-scope namespace prefixes are offered alongside attribute names.
        this(insightLocation,
             localNameMode,
             true,
             xmlTextSource,
             caretPositionComponent,
             grammarResolver,
             grammarProvider);
    }

    /**
     * Create an <code>AttributeInsightData</code> object
     *
     * @param insightLocation describes the location being edited
     * @param localNameMode if true then use localNames
     * @param showNamespacePrefixes if true then show prefixes with namespaces
     * @param xmlTextSource the document to be edited
     * @param caretPositionComponent the relevant text component in the document
     * @param grammarResolver used to access grammars
     * @param grammarProvider describes the grammars for the document
     */
    public AttributeInsightData(InsightLocation insightLocation,
                                boolean         localNameMode,
                                boolean         showNamespacePrefixes,
                                XmlTextSource   xmlTextSource,
                                JTextComponent  caretPositionComponent,
                                GrammarResolver grammarResolver,
                                GrammarProvider grammarProvider)
    {
        super(insightLocation,
              xmlTextSource,
              caretPositionComponent,
              grammarResolver,
              grammarProvider);

        // Both flags must be set before fillDataList runs, because it reads them to choose which
        // candidates to collect. No shown code changes them later.
        _localNameMode        = localNameMode;
        _showNamespacePrefixes = showNamespacePrefixes;

        // fillDataList builds the full candidate list once, and updateData only filters it by the
        // text at the caret, so updateData must run second. Once clearData empties that list, it
        // stays empty for the rest of this object's life, because nothing else refills it.
        fillDataList();
        updateData();
    }

    /** @return true if using local names (without prefixes) */
    public boolean inLocalNameMode()
    {
        return _localNameMode;
    }

    /** {@inheritDoc} */
    @Override
    public boolean complete(Object selectedObject)
    {
        // The return value tells the caller whether to show insight again. It is true after
        // inserting name=" so the value can be completed, and false when an '=' already follows
        // the name. Prefix items keep true.
        boolean retriggerInsight = true;

        // The selected object must be an XmlListDataItem, or this cast throws ClassCastException.
        XmlListDataItem selectedItem = (XmlListDataItem) selectedObject;

        String selectedName          = selectedItem.getName();
        // Items whose type name is "namespace" are treated as prefixes: their name is inserted
        // bare, with no =" appended.
        boolean selectedNamespacePrefix =
            selectedItem.getTypeName().equals("namespace");

        // The text is scanned and rewritten while the write lock is held. The finally block
        // releases the lock on every exit, including exceptions from doComplete.
        _xmlTextSource.writeLock(false);
        try
        {
            // this uses a very simple definition of a prefix:  non whitespace
            // characters prior to the caretPosition when the name is not
            // continued with the "=" that starts an attribute value.
            int startOffset = getCaretPosition() - 1;

            // Walks back from the character before the caret until a space, tab, newline or the
            // buffer start; the increment below then steps onto the token's first character.
            // Example: in "<e ns:fo" with the caret at 8, the scan stops on the space at 2 and the
            // token starts at 3.
            while (startOffset >= 0 &&
                   _xmlTextSource.getChar(startOffset) != ' '  &&
                   _xmlTextSource.getChar(startOffset) != '\t' &&
                   _xmlTextSource.getChar(startOffset) != '\n')
            {
                startOffset--;
            }

            startOffset++;

            int endOffset = startOffset;
            // Stays a space when the name runs to the end of the buffer, which is then handled
            // like a name with no following '='.
            char endingChar = ' ';

            // find the end of the name
            while (endOffset < _xmlTextSource.getLength())
            {
                // The name ends at whitespace, '=', '<', '>' or '/'. The stopping character is
                // kept so that an existing '=' can be detected. In the example above the scan
                // reaches the buffer end at 8, giving "ns:fo".
                if (    (_xmlTextSource.getChar(endOffset) == ' ')
                     || (_xmlTextSource.getChar(endOffset) == '\t')
                     || (_xmlTextSource.getChar(endOffset) == '\n')
                     || (_xmlTextSource.getChar(endOffset) == '=')
                     || (_xmlTextSource.getChar(endOffset) == '<')
                     || (_xmlTextSource.getChar(endOffset) == '>')
                     || (_xmlTextSource.getChar(endOffset) == '/'))
                {
                    endingChar = _xmlTextSource.getChar(endOffset);
                    break;
                }
                endOffset++;
            }

            String userPrefix = new String(_xmlTextSource.getChars(startOffset,
                                             (endOffset - startOffset)));

            // In local-name mode the start moves past the colon, so "ns:fo" is replaced from
            // offset 6 and the prefix "ns:" stays in the text.
            if (_localNameMode)
            {
                int colonIndex  = userPrefix.indexOf(":");

                if (colonIndex != -1)
                {
                    userPrefix  = userPrefix.substring(colonIndex + 1);
                    startOffset  += colonIndex + 1;
                }
            }

            //Adding an equal sign to the text entered in the attribute.
            String insertString = selectedName;

            if (!selectedNamespacePrefix)
            {
                if (endingChar != '=')
                {
                    insertString = insertString + "=\"";
                }
                else
                {
                    // don't insert the '=', since it is already there
                    retriggerInsight = false;
                }
            }

            // doComplete receives the token span found above and the text to put in its place.
            doComplete(startOffset, endOffset, insertString);

            return (retriggerInsight);
        }
        finally
        {
            _xmlTextSource.writeUnlock();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void partialComplete()
    {
        _xmlTextSource.writeLock(false);
        try
        {
            // this uses a very simple definition of a prefix:  non whitespace
            // characters prior to the caretPosition.
            int startOffset = getCaretPosition() - 1;

            // Same token search as in complete, but the character that ends the name is not
            // recorded, because nothing is appended here.
            while (startOffset >= 0 &&
                   _xmlTextSource.getChar(startOffset) != ' ' &&
                   _xmlTextSource.getChar(startOffset) != '\t' &&
                   _xmlTextSource.getChar(startOffset) != '\n')
            {
                startOffset--;
            }

            startOffset++;

            int endOffset = startOffset;

            // find the end of the name
            while (endOffset < _xmlTextSource.getLength())
            {
                if ((_xmlTextSource.getChar(endOffset) == ' ') ||
                    (_xmlTextSource.getChar(endOffset) == '\t') ||
                    (_xmlTextSource.getChar(endOffset) == '\n') ||
                    (_xmlTextSource.getChar(endOffset) == '=')  ||
                    (_xmlTextSource.getChar(endOffset) == '<')  ||
                    (_xmlTextSource.getChar(endOffset) == '>')  ||
                    (_xmlTextSource.getChar(endOffset) == '/'))
                {
                    break;
                }

                endOffset++;
            }

            String userPrefix = new String(_xmlTextSource.getChars(startOffset,
                                            (endOffset - startOffset)));

            if (_localNameMode)
            {
                int colonIndex  = userPrefix.indexOf(":");

                if (colonIndex != -1)
                {
                    userPrefix  = userPrefix.substring(colonIndex + 1);
                    startOffset  += colonIndex + 1;
                }
            }

            // A null candidate list counts as empty, which leads to the early return below.
            int listSize  = (_insightDataList != null)?_insightDataList.length:0;
            int startIndex  = listSize;
            int endIndex    = listSize;

            // Finds the first candidate whose name starts with the typed text; startIndex stays at
            // listSize when none does.
            for (int i=0; i<listSize;i++)
            {
                XmlListDataItem item = _insightDataList[i];
                String itemName      = item.getName();

                if (itemName.startsWith(userPrefix))
                {
                    startIndex = i;
                    break;
                }
            }

            // Extends from that first match up to the first candidate that no longer matches,
            // treating the matches as one contiguous run. endIndex stays listSize when the run
            // reaches the end of the list.
            for (int i=startIndex; i<listSize;i++)
            {
                XmlListDataItem item = _insightDataList[i];
                String endItemName   = item.getName();

                if (!endItemName.startsWith(userPrefix))
                {
                    endIndex = i;
                    break;
                }
            }

            // With no match the text is left untouched; the finally block still releases the lock.
            if (startIndex == listSize)
            {
                return;
            }

            XmlListDataItem firstItem = _insightDataList[startIndex];
            String commonPrefix     = firstItem.getName();

            // Narrows the first match's name against every other name in the run. For example,
            // typed "o" with the run "onblur", "onclick" inserts "on", while a single match
            // inserts its whole name.
            if (endIndex - startIndex > 1)
            {
                for (int i = startIndex + 1; i < endIndex; i++)
                {
                    XmlListDataItem nextItem = _insightDataList[i];

                    commonPrefix =
                        InsightUtils.getCommonPrefix(commonPrefix,
                                                     nextItem.getName());
                }
            }

            // Every name in the run starts with the typed text, so their shared prefix is expected
            // to as well. Otherwise both strings are printed to standard error and
            // IllegalStateException is thrown, with the lock still released.
            if (commonPrefix.startsWith(userPrefix))
            {
                doComplete(startOffset, endOffset, commonPrefix);
            }
            else
            {
                System.err.println("userPrefix: " + userPrefix);
                System.err.println("commonPrefix: " + commonPrefix);
                throw new IllegalStateException("Common text/prefix error");
            }
        }
        finally
        {
            _xmlTextSource.writeUnlock();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void updateData()
    {
        // this uses a very simple definition of a token:  non whitespace
        // characters adjacent to the caret position.
        int startOffset        = getCaretPosition() - 1;

        // Set when a colon in the token lies before the caret, meaning the caret is in the local
        // part of a qualified name.
        boolean caretAfterIndex = false;

        // Set when the token's form does not match the mode this object was built for.
        boolean modeChanged     = false;

        // Same backward and forward token search as in complete; the forward scan stops at
        // whitespace, '=', '<', '>' or '/'.
        while (    (startOffset >= 0)
                && (_xmlTextSource.getChar(startOffset) != ' ')
                && (_xmlTextSource.getChar(startOffset) != '\t')
                && (_xmlTextSource.getChar(startOffset) != '\n'))
        {
            startOffset--;
        }

        startOffset++;

        int endOffset = startOffset;

        // find the end of the name
        while (    (endOffset < _xmlTextSource.getLength())
                && (_xmlTextSource.getChar(endOffset) != ' ')
                && (_xmlTextSource.getChar(endOffset) != '\t')
                && (_xmlTextSource.getChar(endOffset) != '\n')
                && (_xmlTextSource.getChar(endOffset) != '=')
                && (_xmlTextSource.getChar(endOffset) != '<')
                && (_xmlTextSource.getChar(endOffset) != '>')
                && (_xmlTextSource.getChar(endOffset) != '/'))
        {
            endOffset++;
        }

        String userPrefix = new String(_xmlTextSource.getChars(startOffset,
                                            (endOffset - startOffset)));

        int colonIndex = userPrefix.indexOf((int) ':');

        if (colonIndex != -1)
        {
            // Example: token "ns:fo" starting at 3 has its colon at index 2, so a caret at 8 is
            // past offset 5 and counts as after the colon.
            if (getCaretPosition() > (startOffset + colonIndex))
            {
                caretAfterIndex = true;
            }
        }

        // A caret after a colon fits only local-name mode, and a caret before it or with no colon
        // fits only qualified mode, because the candidate list was built for one of these. A
        // mismatch clears the data instead of offering names of the wrong kind.
        if (caretAfterIndex)
        {
            if (_localNameMode)
            {
                userPrefix  = userPrefix.substring(colonIndex + 1);
                startOffset  += colonIndex + 1;
            }
            else
            {
                modeChanged = true;
            }
        }
        else if (_localNameMode)
        {
            modeChanged = true;
        }

        if (modeChanged)
        {
            clearData();
        }
        else if ((getCaretPosition() >= startOffset) &&
                 (getCaretPosition() <= endOffset))
        {
            // Only the text from the token start up to the caret is used for matching, so with the
            // caret after "on" in "onclick" the prefix is "on".
            char[] chars = _xmlTextSource.getChars(startOffset,
                                         getCaretPosition() - startOffset);

            userPrefix = new String(chars);

            // The default is chosen first, then the matching list is filled from the same prefix.
            fillDefault(userPrefix);

            fillMatchingData(userPrefix);
        }
        else
        {
            clearData();
        }
    }

    /**
     * Clear up any old data
     */
    private void clearData()
    {
        // Replaces the candidate list with an empty array unless it is already empty, and drops
        // the default and the matches.
        if ((_insightDataList == null) || (_insightDataList.length > 0))
        {
            _insightDataList = new XmlListDataItem[0];
        }

        _defaultData = null;
        _matchingDataList = null;
    }

    /**
     * Fetch the relevant data for the element at the caret position.
     */
    private void fillDataList()
    {
        // A raw TreeSet orders candidates by their natural ordering and drops any that compare
        // equal, so the items must be mutually comparable.
        TreeSet listData = new TreeSet();

        // Only the last element declaration at the location is used; with none, the list ends up
        // empty.
        List declarations = _insightLocation.getElementDeclarations();

        if (declarations.size() > 0)
        {
            int lastIndex = declarations.size() - 1;

            ElementDeclaration elementDecl =
                (ElementDeclaration) declarations.get(lastIndex);

            NamespaceDeclarations namespaceDecls =
                _insightLocation.getNamespaceDeclarations();

            ElementDef parentElementDef =
                InsightUtils.getElementDef(_grammarResolver,
                                           _grammarProvider,
                                           declarations,
                                           lastIndex);

            if (parentElementDef != null)
            {
                // Attributes already present on the element, as found relative to the caret, are
                // left out of every candidate set below.
                Set existingAttrs =
                        InsightUtils.getExistingAttributes
                            (elementDecl, getCaretPosition());

                // Qualified mode offers the prefixes plus attributes with no namespace (namespace
                // null). Local-name mode offers attributes only when the caret is on an attribute
                // whose resolved name has a namespace, and then only attributes in that namespace;
                // otherwise the list stays empty.
                if (!_localNameMode)
                {
                    _addPrefixes(listData, namespaceDecls);
                    _addValidAttributes(listData,
                                        parentElementDef,
                                        existingAttrs, null);
                }
                else
                {
                    ResolvedName attrName = null;

                    AttributeDeclarations attributes =
                        elementDecl.getAttributeDeclarations();

                    int attrIndex =
                       InsightUtils.getAttributeAtCaretPosition(attributes,
                                                                getCaretPosition());
                    if (attrIndex != -1)
                    {
                        attrName = attributes.getResolvedName(attrIndex);
                    }

                    if (attrName != null)
                    {
                        String namespace = attrName.getNamespace();

                        if (namespace != null)
                        {
                            _addValidAttributes(listData, parentElementDef,
                                        existingAttrs, namespace);
                        }
                    }
                }
            }
        }

        // The array receives the set's elements in the set's order.
        _insightDataList = new XmlListDataItem[listData.size()];

        listData.toArray(_insightDataList);
    }

    /**
     * Add the namespace prefix declarations to the current list of
     * available data.
     * @param namespaceDecls collection of namespace declarations
     * @param listData array of data
     */
    private void _addPrefixes(TreeSet listData, NamespaceDeclarations namespaceDecls)
    {
        // Adds nothing when prefixes are hidden. Otherwise each prefix declaration becomes a
        // NamespaceItem, except any bound to the single namespace compared below.
        if (_showNamespacePrefixes)
        {
            Collection prefixDecls = namespaceDecls.getPrefixDeclarations();

            Iterator iter = prefixDecls.iterator();

            while (iter.hasNext())
            {
                NamespaceDeclaration decl = (NamespaceDeclaration) iter.next();

                if (!"http://xmlns.oracle.com/jdeveloper/xmlef/ignored".equals(decl.getNamespace()))
                {
                    listData.add(new NamespaceItem(decl.getNamespace(),
                                             decl.getPrefix(), true));
                }
            }
        }
    }

    /**
     * Add the allowable attributes for this parent element.
     * @param elementDef parent element declaration
     * @param existingAttrs list of existing attributes
     * @param listData array of data
     */
    private void _addValidAttributes(TreeSet listData,
                                     ElementDef elementDef, Set existingAttrs, String namespace)
    {
        // Collects the element's own attribute definitions first. Then, if its complex type has an
        // attribute wildcard that allows the namespace, it adds the attribute definitions of that
        // namespace's grammar whose names the wildcard admits. Both passes apply the same
        // existing-attribute and namespace filters in _addCollection.
        if (elementDef != null)
        {
            // process local attributes first
            _addCollection(listData, elementDef.getAttributeDefs(), existingAttrs, namespace, null);

            // now process wildcard attributes
            Type type = elementDef.getType();
            if (type instanceof ComplexType)
            {
                ComplexType complexType = (ComplexType) type;
                Wildcard attrWildcard = complexType.getAttributeWildcard();

                if (attrWildcard != null &&
                    TypeUtils.wildcardAllowsNamespace(attrWildcard, namespace))
                {
                    GrammarProvider provider = _grammarProvider;
                    Grammar g = provider.getGrammarForNamespace(namespace);

                    if (g != null)
                    {
                        _addCollection(listData, g.getAttributeDefs(), existingAttrs, namespace, attrWildcard);
                    }
                }
            }
        }
    }

    /**
     * Adds an AttributeItem for each definition that is not already on the element, passes the
     * wildcard when one is given, and has exactly the requested namespace. A null namespace
     * matches only attributes with no namespace, so in qualified mode any namespaced attribute is
     * skipped.
     */
    private void _addCollection(TreeSet listData,
                                Collection attributeDefs,
                                Set existingAttrs,
                                String namespace,
                                Wildcard wildcard)
    {
        if (attributeDefs != null)
        {
            ArrayList attArray = new ArrayList(attributeDefs);

            for (int i = 0; i < attArray.size(); i++)
            {
                AttributeDef anAttribute = (AttributeDef) attArray.get(i);

                QualifiedName attrQName = anAttribute.getQualifiedName();

                if (    !existingAttrs.contains(attrQName)
                     && (   (wildcard == null)
                         || TypeUtils.wildcardAllowsName(wildcard, attrQName)))
                {
                    String attrNamespace = attrQName.getNamespace();

                    if (namespace != null)
                    {
                        if (namespace.equals(attrNamespace))
                        {
                            listData.add(new AttributeItem(anAttribute));
                        }
                    }
                    else
                    {
                        if (attrNamespace == null)
                        {
                            listData.add(new AttributeItem(anAttribute));
                        }
                    }
                }
            }
        }

    }

    /**
     * Fill up the matchingData list with matches.
     * @param userPrefix the prefix to match
     */
    private void fillMatchingData(String userPrefix)
    {
        // The matching list is computed by InsightUtils from the full candidate list and the typed
        // prefix.
        _matchingDataList = InsightUtils.getMatchingData(_insightDataList,
                                                         userPrefix);
    }

    /**
     * Fill up the defaultData with the best default value
     * @param userPrefix the prefix to match
     */
    private void fillDefault(String userPrefix)
    {
        // Reset first so that a stale default never survives when nothing matches; an empty prefix
        // skips the loop and also leaves it null.
        _defaultData = null;

        if (_insightDataList.length == 0)
        {
            return;
        }

        int listSize   = _insightDataList.length;
        int prefixLength = userPrefix.length();

        String lowerCasePrefix = userPrefix.toLowerCase();

        // Tries the typed text from full length down to one character and takes the first
        // candidate that starts with it, case-sensitively. The case-insensitive fallback always
        // compares the full lowercased prefix, so it can only succeed on the first pass. Example:
        // typed "onX" with "onblur" and "onclick" finds nothing for "onX" or "onx", then picks
        // "onblur" for "on".
        for (int j=prefixLength; j>0; j--)
        {
            String shortenedPrefix = userPrefix.substring(0, j);

            XmlListDataItem lowerCaseMatch = null;

            for (int i = 0; i < listSize; i++)
            {
                XmlListDataItem item  = _insightDataList[i];
                String itemName       = item.getName();

                if (itemName.startsWith(shortenedPrefix))
                {
                    _defaultData = item;
                    return;
                }
                else if (lowerCaseMatch == null)
                {
                    if (itemName.toLowerCase().startsWith(lowerCasePrefix))
                    {
                        lowerCaseMatch = item;
                    }
                }
            }
            if (lowerCaseMatch != null)
            {
                _defaultData = lowerCaseMatch;
                return;
            }
        }
    }

    /**
     * Set only by the constructor in the shown code. True means completion works on the local part
     * after a colon, using candidates from that attribute's namespace.
     */
    private boolean          _localNameMode = false;
    /**
     * When false, namespace prefixes are left out of the candidate list.
     */
    private boolean          _showNamespacePrefixes = true;
}
