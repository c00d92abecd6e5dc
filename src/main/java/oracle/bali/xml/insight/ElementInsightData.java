package oracle.bali.xml.insight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.text.JTextComponent;

import oracle.bali.xml.dom.buffer.parser.ElementDeclaration;
import oracle.bali.xml.dom.buffer.parser.NamespaceDeclaration;
import oracle.bali.xml.dom.buffer.parser.NamespaceDeclarations;
import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.Wildcard;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.util.TypeUtils;
import oracle.bali.xml.gui.base.insight.InsightLocation;
import oracle.bali.xml.insight.data.ElementItem;
import oracle.bali.xml.insight.data.NamespaceItem;
import oracle.bali.xml.insight.data.XmlListDataItem;
import oracle.bali.xml.share.text.XmlTextSource;

/**
 * Class used to populate elements in the insight components.
 */
public class ElementInsightData extends XMLBaseInsightData {

  /**
   * Builds the candidate list once from the grammar, then narrows it to the text typed so far. The
   * list is built before the mode is set, so the local name mode must be passed in here and cannot
   * change afterwards.
   */
  public ElementInsightData(InsightLocation insightLocation,
                            boolean localNameMode,
                            XmlTextSource xmlTextSource,
                            JTextComponent jtc,
                            GrammarResolver grammarResolver,
                            GrammarProvider grammarProvider) {
    super(insightLocation, xmlTextSource, jtc, grammarResolver,
          grammarProvider);
    _localNameMode = localNameMode;
    // Must run before _updateDataImpl, which reads _insightDataList. If the mode check clears the
    // data, the full list is lost until fillDataList runs again.
    fillDataList();
    _updateDataImpl();
  }

  /**
   * Convenience method to get the local name mode
   * @return boolean
   */
  public final boolean inLocalNameMode() {
    return _localNameMode;
  }

  /**
   * Sets the requireAttributeInsertion value indicating that required
   * attributes should be inserted.
   * @param requireAttributeInsertion
   */
  public void setRequireAttributeInsertion(boolean requireAttributeInsertion) {
    _requireAttributeInsertion = requireAttributeInsertion;
  }

  /**
   * Updates the list data items.
   */
  @Override
  public void updateData() {
    _updateDataImpl();
  }

  /**
   * Convenience method to get the insight location.
   * @return
   */
  protected final InsightLocation getInsightLocation() {
    return _insightLocation;
  }

  /**
   * Invoked to perform completion on the text document. Returns true if
   * insight should be retriggered.
   */
  @Override
  public boolean complete(Object selectedObject) {
    boolean retriggerInsight = false;
    XmlListDataItem selectedItem = (XmlListDataItem)selectedObject;
    String selectedName = selectedItem.getName();

    // Choosing a namespace prefix completes only "prefix". The user still has to pick an element
    // inside that namespace, so insight is reopened.
    if (selectedItem.getTypeName().equals("namespace")) {
      retriggerInsight = true;
    }

    // The write lock covers both the offset scan and the replacement, so the text cannot change
    // between measuring and writing.
    _xmlTextSource.writeLock(false);
    try {
      // Find the insert offsets. If user started list with prefix, distribute
      // the insert
      List declarations = _insightLocation.getElementDeclarations();
      // The innermost declaration is the one being typed. An empty declaration list would throw
      // here.
      int lastDeclIndex = declarations.size() - 1;
      ElementDeclaration elementDecl = (ElementDeclaration)declarations.get(lastDeclIndex);
      // Adds one to skip the leading '<'. For "<ns:foo bar", startOffset points at 'n' and the
      // scan stops at the space, so endOffset is 6 past it.
      int startOffset = elementDecl.getElementLocator().getStartOffset() + 1;
      int endOffset = startOffset;
      while (endOffset < _xmlTextSource.getLength() &&
             _xmlTextSource.getChar(endOffset) != ' ' &&
             _xmlTextSource.getChar(endOffset) != '\t' &&
             _xmlTextSource.getChar(endOffset) != '\n' &&
             _xmlTextSource.getChar(endOffset) != '/' &&
             _xmlTextSource.getChar(endOffset) != '<' &&
             _xmlTextSource.getChar(endOffset) != '>') {
        endOffset++;
      }

      String userPrefix = new String(_xmlTextSource.getChars(startOffset,
                                                             endOffset - startOffset));
      // In local name mode only the part after the colon is replaced. For "ns:fo" the start moves
      // forward by 3, so "ns:" is kept.
      if (_localNameMode) {
        int colonIndex = userPrefix.indexOf(":");
        if (colonIndex != -1) {
          startOffset += colonIndex + 1;
        }
      }

      // check if it is an element and we also need attributes
      TreeSet requiredAttributes = null;

      // Only element items carry an ElementDef, so the cast to ElementItem is valid only inside
      // this branch.
      if (selectedItem.getTypeName().equals("element")) {

        // treat a malformed document gracefully and insert without attributes
        try {
          // Check whether we need to insert attribute nodes
          if (_requireAttributeInsertion) {
            ElementItem elItem = (ElementItem)selectedItem;
            ElementDef anElementDef = elItem.getElementDef();
            requiredAttributes =
              getMissingRequiredAttributes(anElementDef, elementDecl,
                                           getCaretPosition());
          }
        } catch (Exception e) {
          // Any failure while reading attributes falls back to inserting only the name, rather
          // than cancelling the completion.
          requiredAttributes = null;
        }
      }

      // Get the insert string
      StringBuffer insertStringBuffer = new StringBuffer();
      insertStringBuffer.append(selectedName);
      // The set is a TreeSet, so the attributes are appended in QualifiedName order. An example
      // result is: name a="" ns:b="".
      if (requiredAttributes != null && requiredAttributes.size() > 0) {
        NamespaceDeclarations namespaceDecls =
          _insightLocation.getNamespaceDeclarations();
        Iterator iter = requiredAttributes.iterator();
        while (iter.hasNext()) {
          QualifiedName missingAttrName = (QualifiedName)iter.next();
          String namespacePrefix = null;
          String namespace = missingAttrName.getNamespace();
          // An attribute with no namespace is written unprefixed. An attribute in a namespace
          // needs a prefix that is declared in scope.
          if (namespace != null && namespace.length() > 0) {
            namespacePrefix =
                InsightUtils.getPrefix(namespaceDecls, namespace);
            if (namespacePrefix == null) {
              // Skip those requiring namespace prefixes
              // that we cannot find in context
              continue;
            }
          }
          insertStringBuffer.append(" ");
          if (namespacePrefix != null) {
            insertStringBuffer.append(namespacePrefix);
            insertStringBuffer.append(":");
          }
          insertStringBuffer.append(missingAttrName.getName());
          insertStringBuffer.append("=\"\"");
        }
      }

      // Invoke template method
      doComplete(startOffset, endOffset, insertStringBuffer.toString());
    } finally {
      _xmlTextSource.writeUnlock();
    }

    return retriggerInsight;
  }

  /**
   * Invoked when user requests partial completion.
   */
  @Override
  public void partialComplete() {
    _xmlTextSource.writeLock(false);
    try {
      List declarations =
        _insightLocation.getElementDeclarations();
      int lastDeclIndex = declarations.size() - 1;
      ElementDeclaration elementDecl = (ElementDeclaration)declarations.get(lastDeclIndex);
      // Uses the same offset scan as complete and _updateDataImpl. Keep all three consistent, or
      // completion will replace a different range than the one matched.
      int startOffset = elementDecl.getElementLocator().getStartOffset() + 1;
      int endOffset = startOffset;
      while (endOffset < _xmlTextSource.getLength() &&
             _xmlTextSource.getChar(endOffset) != ' ' &&
             _xmlTextSource.getChar(endOffset) != '\t' &&
             _xmlTextSource.getChar(endOffset) != '\n' &&
             _xmlTextSource.getChar(endOffset) != '/' &&
             _xmlTextSource.getChar(endOffset) != '<' &&
             _xmlTextSource.getChar(endOffset) != '>') {
        endOffset++;
      }

      String userPrefix = new String(_xmlTextSource.getChars(startOffset,
                                                             endOffset - startOffset));
      if (_localNameMode) {
        int colonIndex = userPrefix.indexOf(":");
        if (colonIndex != -1) {
          // The prefix is trimmed as well as the start offset, so matching is done against local
          // names only.
          userPrefix = userPrefix.substring(colonIndex + 1);
          startOffset += colonIndex + 1;
        }
      }
      // _insightDataList is sorted, because it comes from a TreeSet. That means every item
      // starting with userPrefix forms one contiguous run, from startIndex up to endIndex, which
      // is exclusive.
      int listSize = (_insightDataList != null) ? _insightDataList.length : 0;
      int startIndex = listSize;
      int endIndex = listSize;
      // Get the start index
      for (int i = 0; i < listSize; i++) {
        XmlListDataItem item = _insightDataList[i];
        String itemName = item.getName();
        if (itemName.startsWith(userPrefix)) {
          startIndex = i;
          break;
        }
      }
      // Get the end index
      for (int i = startIndex; i < listSize; i++) {
        XmlListDataItem item = _insightDataList[i];
        String endItemName = item.getName();
        if (!endItemName.startsWith(userPrefix)) {
          endIndex = i;
          break;
        }
      }
      // No item matches, so nothing is inserted. If the run reaches the end of the list, endIndex
      // stays at listSize.
      if (startIndex == listSize) {
        return;
      }
      XmlListDataItem firstItem = _insightDataList[startIndex];
      String commonPrefix = firstItem.getName();
      // Reduces the run to its longest shared start. For "xsl:attribute" and "xsl:apply", the
      // result is "xsl:a".
      if (endIndex - startIndex > 1) {
        for (int i = startIndex + 1; i < endIndex; i++) {
          XmlListDataItem nextItem = _insightDataList[i];
          commonPrefix = InsightUtils.getCommonPrefix(commonPrefix, nextItem.getName());
        }
      }

      // Error condition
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

  /**
   * Reinitializes the data list.
   */
  protected void fillDataList() {
    TreeSet listData = new TreeSet();

    // Get the valid elements based on insert location
    List declarations = _insightLocation.getElementDeclarations();
    // With no declarations, the list is left empty.
    if (declarations.size() > 0) {
      int lastIndex = declarations.size() - 1;
      int parentIndex = declarations.size() - 2;
      NamespaceDeclarations namespaceDecls =
        _insightLocation.getNamespaceDeclarations();

      // Default to default namespace
      String namespace = namespaceDecls.getDefaultNamespace();

      // When the element has a parent, children come from the parent's content model. When it is
      // at the root, the grammar's top-level elements are used.
      if (declarations.size() > 1) {
        ElementDef parentElementDef =
          InsightUtils.getElementDef(_grammarResolver,
                                     _grammarProvider, declarations,
                                     parentIndex);

        if (parentElementDef != null) {
          // Get the namespace of the parent element.
          String lastNamespace = null;
          namespace = parentElementDef.getTargetNamespace();
          ElementDeclaration elementDecl =
            (ElementDeclaration)declarations.get(lastIndex);
          // Local name mode filters children by the namespace the typed prefix resolves to. Prefix
          // mode offers the namespace prefixes plus the parent's own namespace.
          if (_localNameMode) {
            // We get the namespace of the last element
            ResolvedName elementName = elementDecl.getResolvedName();
            lastNamespace = elementName.getNamespace();
          } else {
            // In prefix mode we add the prefixes for all
            // in-scope namespace declarations
            addPrefixes(listData, namespaceDecls);
            // In prefix mode the parent's namespace is used
            lastNamespace = namespace;
          }

          // And all the (local or global if wildcard) elements for the content model
          addValidChildren(listData, parentElementDef, lastNamespace);
        }
      }

      if (declarations.size() == 1) {
        ElementDeclaration onlyDecl =
          (ElementDeclaration)declarations.get(lastIndex);
        String onlyNamespace = null;

        if (_localNameMode) {
          ResolvedName onlyName = onlyDecl.getResolvedName();
          onlyNamespace = onlyName.getNamespace();
        } else {
          // In prefix mode we add the prefixes for all
          // declared namespaces
          addPrefixes(listData, namespaceDecls);
          // In prefix mode the default namespace is used
          onlyNamespace = namespace;
        }
        // Just return top level elements for the namespace
        GrammarProvider provider = _grammarProvider;
        addTopLevelElements(listData, provider.getGrammarForNamespace(onlyNamespace));
      }
    }
    postProcessDataList(listData);
    // The array keeps the TreeSet order. partialComplete depends on that order for its
    // contiguous-run search.
    _insightDataList = new XmlListDataItem[listData.size()];

    // Sorted items for use in partial complete
    listData.toArray(_insightDataList);
  }

  /**
   * Post process the data list
   * @param listData
   */
  protected void postProcessDataList(TreeSet listData) {
  }

  /**
   * For prefixed elements, we use the prefixes in the namespace
   * declaration.
   * @param listData
   * @param namespaceDecls
   */
  protected void addPrefixes(TreeSet listData,
                             NamespaceDeclarations namespaceDecls) {
    // Get the prefix mappings for the current document
    Collection prefixDecls = namespaceDecls.getPrefixDeclarations();
    Iterator iter = prefixDecls.iterator();
    while (iter.hasNext()) {
      NamespaceDeclaration decl = (NamespaceDeclaration)iter.next();
      // Namespaces in the filter set are never offered as prefixes.
      if (!_NAMESPACE_DECL_FILTER.contains(decl.getNamespace())) {
        listData.add(new NamespaceItem(decl.getNamespace(),
                                       decl.getPrefix()));
      }
    }
  }

  protected void addValidChildren(TreeSet listData,
                                  ElementDef parentElementDef,
                                  String namespace) {
    if (parentElementDef != null) {
      addCollection(listData, parentElementDef.getElementDefs(),
                    namespace, null);
      List wildcards = TypeUtils.getElementWildcards(parentElementDef);
      // If the parent allows a wildcard matching this namespace, every global element of that
      // namespace's grammar that the wildcard admits is also added.
      Wildcard wildcard = TypeUtils.getMatchingWildcard(wildcards, namespace);

      if (wildcard != null) {
        GrammarProvider provider = _grammarProvider;
        Grammar g = provider.getGrammarForNamespace(namespace);
        if (g != null) {
          addCollection(listData, g.getElementDefs(),
                        namespace, wildcard);
        }
      }
    }
  }

  /**
   * Adds the elements in the specified collection. A null wildcard
   * indicates all items in the collection should be used. If namespace is
   * non-null, elements matching the namespace will be added. If namespace is
   * null, elements without a namespace will be added.
   *
   * @param listData
   * @param elements
   * @param namespace
   * @param wildcard
   */
  protected void addCollection(TreeSet listData, Collection elements,
                               String namespace, Wildcard wildcard) {
    if (elements != null) {
      ArrayList elemArray = new ArrayList(elements);
      for (int i = 0; i < elemArray.size(); i++) {
        ElementDef anEl = (ElementDef)elemArray.get(i);
        String elementNamespace = anEl.getTargetNamespace();
        if (wildcard == null ||
            TypeUtils.wildcardAllowsName(wildcard, anEl.getQualifiedName())) {
          // A null namespace matches only elements that have no target namespace. It is not
          // treated as "any namespace".
          if (namespace == null) {
            if (elementNamespace == null) {
              listData.add(new ElementItem(anEl));
            }
          } else {
            if (namespace.equals(elementNamespace)) {
              listData.add(new ElementItem(anEl));
            }
          }
        }
      }
    }
  }

  /**
   * Adds the top level elements in the grammar.
   */
  protected void addTopLevelElements(TreeSet listData, Grammar aGrammar) {
    if (aGrammar != null) {
      addCollection(listData, aGrammar.getElementDefs(),
                    aGrammar.getTargetNamespace(), null);
    }
  }

  /**
   * Gets a TreeSet containing the missing required attributes. Returns an
   * empty set if nothing is required.
   *
   * @param elementDef
   * @param elementDecl
   * @param caretPosition
   * @return
   */
  protected TreeSet getMissingRequiredAttributes(ElementDef elementDef,
                                                 ElementDeclaration elementDecl,
                                                 int caretPosition) {
    TreeSet missingRequiredAttributes = new TreeSet();
    if (elementDef != null) {
      Collection attributeDefs = elementDef.getAttributeDefs();
      if (attributeDefs != null) {
        ArrayList requiredAttributeDefs =
          InsightUtils.getRequiredAttributeDefs(attributeDefs);
        Set existingAttrs =
          InsightUtils.getExistingAttributes(elementDecl, caretPosition);
        for (int i = 0; i < requiredAttributeDefs.size(); i++) {
          AttributeDef anAttribute =
            (AttributeDef)requiredAttributeDefs.get(i);
          QualifiedName attrQName = anAttribute.getQualifiedName();
          // Attributes already written before the caret are left out, so no attribute is inserted
          // twice.
          if (!existingAttrs.contains(attrQName)) {
            missingRequiredAttributes.add(attrQName);
          }
        }
      }
    }
    return missingRequiredAttributes;
  }

  /**
   * Internal use updateData method.
   */
  protected void _updateDataImpl() {
    List declarations =
      _insightLocation.getElementDeclarations();
    // Assumes at least one declaration. An empty list would throw an index exception here.
    ElementDeclaration elementDecl = (ElementDeclaration)declarations.get(declarations.size() -
                                                                          1);
    // Note we need to skip the leading < when computing startOffset
    int startOffset = elementDecl.getElementLocator().getStartOffset() + 1;

    // Compute the endOffset
    int endOffset = startOffset;
    while (endOffset < _xmlTextSource.getLength() &&
           _xmlTextSource.getChar(endOffset) != ' ' &&
           _xmlTextSource.getChar(endOffset) != '\t' &&
           _xmlTextSource.getChar(endOffset) != '\n' &&
           _xmlTextSource.getChar(endOffset) != '/' &&
           _xmlTextSource.getChar(endOffset) != '<' &&
           _xmlTextSource.getChar(endOffset) != '>') {
      endOffset++;
    }

    // Check for a colon in the entire string
    String userPrefix = new String(_xmlTextSource.getChars(startOffset,
                                                           endOffset - startOffset));
    boolean caretAfterIndex = false;
    boolean modeChanged = false;
    int colonIndex = userPrefix.indexOf((int)':');
    // Counts the colon only if the caret is past it. Before the colon, the user is still typing a
    // prefix.
    if (colonIndex != -1 &&
        getCaretPosition() > (startOffset + colonIndex)) {
      caretAfterIndex = true;
    }

    // Check to see if colon determinism has changed
    if (caretAfterIndex) {
      // If colon presence no longer matches the mode fixed at construction, the list is cleared
      // rather than rebuilt. Insight then has to be reopened in the other mode.
      if (_localNameMode) {
        startOffset += colonIndex + 1;
      } else {
        // Colon mode has changed
        modeChanged = true;
      }
    } else {
      if (_localNameMode) {
        // Colon mode has changed
        modeChanged = true;
      }
    }
    // Matching uses only the text before the caret. For "<elem" with the caret after "el", the
    // prefix is "el".
    if (!modeChanged && getCaretPosition() >= startOffset &&
        getCaretPosition() <= endOffset) {
      userPrefix =
          new String(_xmlTextSource.getChars(startOffset, getCaretPosition() -
                                             startOffset));
      _fillDefault(userPrefix);
      _fillMatchingData(userPrefix);
    } else {
      _clearData();
    }
  }

  private void _clearData() {
    // An array that is already empty is reused instead of replaced.
    if (_insightDataList == null || _insightDataList.length > 0) {
      _insightDataList = new XmlListDataItem[0];
    }
    _defaultData = null;
    _matchingDataList = null;
  }

  private void _fillMatchingData(String userPrefix) {
    _matchingDataList =
        InsightUtils.getMatchingData(_insightDataList, userPrefix);
  }

  private void _fillDefault(String userPrefix) {
    _defaultData = null;
    if (_insightDataList.length == 0) {
      return;
    }
    int listSize = _insightDataList.length;
    int prefixLength = userPrefix.length();
    String lowerCasePrefix = userPrefix.toLowerCase();

    // We do a match on successively shorter prefixes
    for (int j = prefixLength; j > 0; j--) {
      String shortenedPrefix = userPrefix.substring(0, j);
      XmlListDataItem lowerCaseMatch = null;
      for (int i = 0; i < listSize; i++) {
        XmlListDataItem item = _insightDataList[i];
        String itemName = item.getName();
        if (itemName.startsWith(shortenedPrefix)) {
          _defaultData = item;
          return;
        }
        // The case-insensitive test always uses the full prefix, not the shortened one, so it
        // gives the same result at every length.
        if (lowerCaseMatch == null && itemName.toLowerCase().startsWith(lowerCasePrefix)) {
          lowerCaseMatch = item;
        }
      }
      if (lowerCaseMatch != null) {
        _defaultData = lowerCaseMatch;
        return;
      }
    }
  }

  private static final HashSet _NAMESPACE_DECL_FILTER = new HashSet();

  // Namespaces whose declarations are not offered as prefixes
  static {
    _NAMESPACE_DECL_FILTER.add("http://www.w3.org/XML/1998/namespace");
    _NAMESPACE_DECL_FILTER.add("http://www.w3.org/2000/xmlns/");
    _NAMESPACE_DECL_FILTER.add("http://www.w3.org/2001/XMLSchema-instance");
    _NAMESPACE_DECL_FILTER.add("http://xmlns.oracle.com/jdeveloper/xmlef/ignored");
  }

  private boolean _localNameMode = false;
  private boolean _requireAttributeInsertion;
}
