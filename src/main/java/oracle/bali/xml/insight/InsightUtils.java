package oracle.bali.xml.insight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.parser.AttributeDeclarations;
import oracle.bali.xml.dom.buffer.parser.ElementDeclaration;
import oracle.bali.xml.dom.buffer.parser.NamespaceDeclaration;
import oracle.bali.xml.dom.buffer.parser.NamespaceDeclarations;
import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.schema.xsi.XsiTypeElementDefProvider;
import oracle.bali.xml.grammar.util.AttributeValueUtils;
import oracle.bali.xml.insight.data.TextItem;
import oracle.bali.xml.insight.data.XmlListDataItem;
import oracle.bali.xml.share.text.XmlTextSource;
import oracle.bali.xml.util.XmlNameUtils;

public final class InsightUtils
{

  /**
   * Build an ElementDef tree for each of the element declarations, where
   * parent element definitions refer to a list of child element definitions, 
   * and return an ElementDef for the element declaration at lastIndex.
   * 
   * @deprecated use {@link #getElementDef(oracle.bali.xml.grammar.resolver.GrammarResolver, oracle.bali.xml.grammar.GrammarProvider, java.util.List, int)}
   * @param grammarProvider
   * @param decls
   * @param lastIndex
   * @return
   */
  @Deprecated
  public static ElementDef getElementDef(GrammarProvider grammarProvider,
                                         List decls,
                                         int lastIndex)
  {
    return getElementDef(null, grammarProvider, decls, lastIndex);
  }

  /**
   * Build an ElementDef tree for each of the element declarations, where
   * parent element definitions refer to a list of child element definitions, 
   * and return an ElementDef for the element declaration at lastIndex.
   * 
   * @param grammarResolver
   * @param grammarProvider
   * @param decls
   * @param lastIndex
   * @return
   */
  public static ElementDef getElementDef(GrammarResolver grammarResolver,
                                         GrammarProvider grammarProvider,
                                         List decls,
                                         int lastIndex)
  {
    ElementDef elementDef = null;
    // Walks the declarations from the outermost element down to lastIndex, so each step resolves a
    // child against the definition found for its parent; lastIndex must be a valid index into
    // decls.
    for (int i = 0; i <= lastIndex; i++)
    {
      ElementDeclaration decl = (ElementDeclaration) decls.get(i);
      ResolvedName name = decl.getResolvedName();
      if (name != null)
      {
        String namespaceName = name.getNamespace();
        String localName = name.getLocalName();
        if (localName == null)
        {
          // An unnamed element breaks the chain, so the next declaration has to be looked up fresh
          // from its namespace's grammar.
          elementDef = null;
          continue;
        }

        String namespace = null;
        if (namespaceName != null)
          namespace = namespaceName; // URI as namespace

        if (elementDef != null)
          elementDef = elementDef.getElementDefByName(namespace, localName);
        // Falls back to a top-level lookup in the namespace's grammar when there is no parent
        // definition or the parent does not declare this child.
        if (elementDef == null)
        {
          Grammar gram = grammarProvider.getGrammarForNamespace(namespaceName);
          if (gram != null)
            elementDef = gram.getElementDefByName(localName);
        }

        // if there's a grammar resolver, and the element definition was
        // located, determine if an xsi:type fixed attribute element
        // definition should be used for this element instead.
        if ((elementDef != null) && (grammarResolver != null))
        {
          QualifiedName fAttrName = grammarResolver.getFixedAttributeName(elementDef);
          if (fAttrName != null)
          {
            String fVal = getExistingAttributeValue(decl, fAttrName);
            // Only xsi:type is handled here; for any other fixed attribute the plain definition is
            // kept.
            if (XsiTypeElementDefProvider.XSI_TYPE_ATTR_NAME.equals(fAttrName))
            {
              QualifiedName desiredType =
                _resolveXsiTypeValue(decls, lastIndex, fVal);
              // The raw xsi:type text is replaced by its namespace-resolved qualified name, or by
              // null when the prefix cannot be resolved in scope.
              if (desiredType != null)
                fVal = desiredType.getQualifiedName();
              else
                fVal = null;
              FixedAttributeElementDef variant =
                grammarResolver.getFixedAttributeElementDef(elementDef, fAttrName,
                                                            fVal);
              // Keeps the definition found so far when the resolver has no variant for this type
              // value.
              if (variant != null)
                elementDef = variant;
            }
          }
        }
      }
      else
      {
        // A declaration with no resolved name also breaks the chain for its children.
        elementDef = null;
      }
    }
    return elementDef;
  }

  /**
   * Get the prefix for namespace namespace, or null if one doesn't exist.
   * 
   * @return the prefix for the given namespace, or null
   */
  public static String getPrefix(NamespaceDeclarations namespaceDecls,
                                 String namespace)
  {
    String prefix = null;
    if (namespace != null)
    {
      // Returns the first declaration that maps to the namespace; when several prefixes are bound
      // to the same namespace, the others are ignored.
      for (Iterator pfxIter =
           namespaceDecls.getPrefixDeclarations().iterator();
           pfxIter.hasNext();)
      {
        NamespaceDeclaration decl = (NamespaceDeclaration) pfxIter.next();
        if (namespace.equals(decl.getNamespace()))
        {
          prefix = decl.getPrefix();
          break;
        }
      }
    }
    return prefix;
  }

  /**
   * Get the attribute index for the attribute the caretPosition falls within
   * 
   * @param attributes
   * @param caretPosition
   * @return
   */
  public static int getAttributeAtCaretPosition(AttributeDeclarations attributes,
                                                int caretPosition)
  {
    int attrIndex = -1;
    AttributeLocator attrLocator = null;
    int numAttrs = attributes.getLength();
    for (int i = 0; i < numAttrs; i++)
    {
      attrLocator = attributes.getLocator(i);
      // Both ends are inclusive, so a caret sitting just after an attribute's last character still
      // counts as inside it; the first matching attribute wins.
      if ((caretPosition >= attrLocator.getStartOffset()) &&
          (caretPosition <= attrLocator.getEndOffset()))
      {
        attrIndex = i;
        break;
      }
    }
    return attrIndex;
  }

  /**
   * Return a Set consisting of QualifiedNames for each attribute in the
   * element other than the one that the caretPosition falls within.
   * 
   * @param elementDecl
   * @param caretPosition
   * @return
   */
  public static Set getExistingAttributes(ElementDeclaration elementDecl,
                                          int caretPosition)
  {
    Set existingAttrs = new HashSet(11);
    AttributeDeclarations attributes = elementDecl.getAttributeDeclarations();
    int numAttrs = attributes.getLength();
    for (int i = 0; i < numAttrs; i++)
    {
      AttributeLocator locator = attributes.getLocator(i);
      // Skips the attribute being edited, so it does not hide itself from the suggestions.
      if ((caretPosition >= locator.getStartOffset()) &&
          (caretPosition <= locator.getEndOffset()))
        continue;
      ResolvedName attrName = attributes.getResolvedName(i);
      if (attrName != null)
      {
        String namespace = attrName.getNamespace();
        String localName = attrName.getLocalName();
        if (localName != null && localName.length() > 0)
        {
          QualifiedName qName = QualifiedName.getQualifiedName(namespace,
                                                               localName);
          existingAttrs.add(qName);
        }
      }
    }
    return existingAttrs;
  }

  /**
   * Return the value of the attribute that matches attrName, or null if no 
   * such attribute exists.
   * 
   * @param elementDecl
   * @param attrName
   * @return
   */
  public static String getExistingAttributeValue(ElementDeclaration elementDecl,
                                                 QualifiedName attrName)
  {
    AttributeDeclarations attributes = elementDecl.getAttributeDeclarations();
    int numAttrs = attributes.getLength();
    for (int i = 0; i < numAttrs; i++)
    {
      ResolvedName current = attributes.getResolvedName(i);
      // Attributes with an empty or missing local name cannot be matched and are skipped.
      String currentLocalName = current.getLocalName();
      if (currentLocalName != null && currentLocalName.length() > 0)
      {
        QualifiedName currentQName = 
          QualifiedName.getQualifiedName(current.getNamespace(), 
                                         currentLocalName);
        if (attrName.equals(currentQName))
          return attributes.getValue(i);
      }
    }

    return null;
  }

  /**
   * Create and return an ArrayList consisting of the required AttributeDefs 
   * represented in the values collection. 
   * 
   * @param attributeDefs
   * @return
   */
  public static ArrayList getRequiredAttributeDefs(Collection attributeDefs)
  {
    ArrayList requiredAttributeDefs = new ArrayList(1);
    if (attributeDefs != null)
    {
      // Copied to a list so items can be read by index whatever the collection type.
      ArrayList attArray = new ArrayList(attributeDefs);
      for (int i = 0; i < attArray.size(); i++)
      {
        AttributeDef anAttributeDef = (AttributeDef)attArray.get(i);
        if (anAttributeDef.isRequired())
          requiredAttributeDefs.add(anAttributeDef);
      }
    }
    return requiredAttributeDefs;
  }

  /**
   * Return the common prefix of strings s1 and s2.
   * 
   * @param s1
   * @param s2
   * @return
   */
  public static String getCommonPrefix(String s1, String s2)
  {
    // For example, "xsd:int" and "xsd:integer" give "xsd:int"; when one string is a prefix of the
    // other, the shorter string is returned whole.
    int commonLength = Math.min(s1.length(), s2.length());
    for (int i = 0; i < commonLength; i++)
    {
      if (s1.charAt(i) != s2.charAt(i))
      {
        return s1.substring(0, i);
      }
    }
    return s1.substring(0, commonLength);
  }

  /**
   * Return a String containing the text between startOffset and endOffset.
   * 
   * @param textSource
   * @param startOffset
   * @param endOffset
   * @return
   */
  public static String getTextSourceText(XmlTextSource textSource, 
                                         int startOffset, 
                                         int endOffset)
  {
    String bufferText = "";
    // endOffset must not be before startOffset; equal offsets give an empty string.
    int length = endOffset - startOffset;
    char[] bufferChars = textSource.getChars(startOffset, length);
    if (bufferChars != null && bufferChars.length > 0)
    {
      bufferText = new String(bufferChars);

    }
    return bufferText;
  }

  /**
   * Find all possible values for an attribute and add them to the set as
   * TextItems.
   * 
   * @param attributeDef
   * @param map
   */
  public static void getAttributeValues(AttributeDef attributeDef,
                                        TreeSet map)
  {
    Set enumValues = AttributeValueUtils.getAttributeValues(attributeDef);
    for (Iterator iter = enumValues.iterator(); iter.hasNext(); )
    {
      String value = (String)iter.next();
      TextItem valueItem = new TextItem(value);
      map.add(valueItem);
    }
  }

  /**
   * Assumes _insightDataList is sorted, so that all case-insensitive matches of userPrefix sit in
   * one contiguous run, and returns a copy of that run. For example, ["alpha", "Beta", "bold",
   * "cat"] with prefix "b" gives start 1 and end 3.
   */
  public static XmlListDataItem[] getMatchingData(XmlListDataItem[] _insightDataList, 
                                                  String userPrefix)
  {
    if (userPrefix == null)
      userPrefix = "";

    // Init the matching data indices.
    int numItems = _insightDataList.length;
        
    // When nothing matches, both indices stay equal to numItems, and the equality check below
    // returns the shared empty array.
    int commonStart = numItems;
    int commonEnd = numItems;

    final int STATE_FIND_START = 1;
    final int STATE_FIND_END = 2;

    // Init the state
    int state = STATE_FIND_START;

    // Loop through the collection of insight data objects to find the range
    // that matches
    for (int i = 0; i < numItems; i++)
    {
      XmlListDataItem item = _insightDataList[i];
      String itemName = item.getName();

      switch (state)
      {
        case STATE_FIND_START:
          if (startsWithIgnoreCase(itemName, userPrefix))
          {
            commonStart = i;
            state = STATE_FIND_END;
          }
          break;
        case STATE_FIND_END:
          if (! startsWithIgnoreCase(itemName, userPrefix))
          {
            commonEnd = i;
            // Ends the loop once the first non-matching item after the run is found.
            i = numItems;
          }
          break;
        default:
          break;
      }
    }

    // If no matches were found, return an empty list.
    if (commonStart == commonEnd)
    {
      return EMPTY_LIST;
    }
    else
    {
      int numMatches = commonEnd - commonStart;
      XmlListDataItem[] matchingData = new XmlListDataItem[numMatches];
      System.arraycopy(_insightDataList, commonStart, matchingData, 0, numMatches);
      return matchingData;
    }
  }

  public static final XmlListDataItem[] EMPTY_LIST = new XmlListDataItem[0];

  public static boolean startsWithIgnoreCase(String name1, String name2)
  {
    // Case-insensitive; an empty name2 matches every name1.
    return name1.regionMatches(true, 0, name2, 0, name2.length());
  }

  /**
   * Attempt to resolve the xsi:type attribute to a QualifiedName representing
   * the desired substitution element definition name.
   * 
   * @param declarations
   * @param index
   * @param xsiTypeValue
   * @return
   */
  private static QualifiedName _resolveXsiTypeValue(List<ElementDeclaration> declarations, 
                                                    int index,
                                                    String xsiTypeValue)
  {
    QualifiedName resolvedTypeName = null;

    // bail early if there isn't anything to resolve
    if (xsiTypeValue == null)
      return resolvedTypeName;
    
    String prefix = null;
    String typeLocalName = null;
    
    // determine local name, and, if present, the prefix
    // by searching for a colon
    int separatorIndex = xsiTypeValue.lastIndexOf(':');
    // lastIndex is used, so only the text after the final colon becomes the local name.
    if (separatorIndex != -1)
    {
      // there is a colon delimiter
      // extract the prefix, if it's non-null length
      if (separatorIndex != 0)
        prefix = xsiTypeValue.substring(0, separatorIndex);

      typeLocalName = xsiTypeValue.substring(separatorIndex + 1);
    }
    else
    {
      // no colon delimiter
      typeLocalName = xsiTypeValue;
    }

    QualifiedName xmlnsDeclarationAttr = null;    
    // construct a qualified name for the xmlns attribute
    if (prefix == null)
    {
      xmlnsDeclarationAttr = 
        QualifiedName.getQualifiedName(XMLNS_NAMESPACE, "xmlns");
    }
    else
    {
      if (XmlNameUtils.isValidName(prefix))
      {
      xmlnsDeclarationAttr = 
        QualifiedName.getQualifiedName(XMLNS_NAMESPACE, prefix);
      }
      else
      {
        // An invalid prefix cannot have been declared, so the search is skipped.
        return null;
      }
    }


    // starting at index, search backwards for the namespace
    // declaration (and therefore scope) for prefix.
    for (int i = index; i >= 0; i--)
    {
      ElementDeclaration elementDecl = declarations.get(i);
      String declaredNamespace = 
        getExistingAttributeValue(elementDecl, xmlnsDeclarationAttr);
      if (declaredNamespace != null)
      {
        if (declaredNamespace.isEmpty())
          declaredNamespace = null;

        // once a declared namespace is located, generate a 
        // QualifiedName containing the namespace 
        // and just the local name
        try
        {
          XmlNameUtils.validateNamespace(declaredNamespace);
          XmlNameUtils.validateName(typeLocalName);
          resolvedTypeName = 
              QualifiedName.getQualifiedName(declaredNamespace, typeLocalName);
          break;
        }
        catch (IllegalArgumentException e)
        {
          // A namespace or local name that fails validation gives null rather than an exception.
          resolvedTypeName = null;
          break;
        }
      }
    }

    return resolvedTypeName;
  }

  // instances not allowed
  private InsightUtils()
  { }

  public static final String XML_NAMESPACE = 
    "http://www.w3.org/XML/1998/namespace";
  
  public static final String XMLNS_NAMESPACE = 
    "http://www.w3.org/2000/xmlns/";

}
