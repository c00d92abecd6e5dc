/*
 * Supplies the XML-specific parts of DocumentScanner. It builds the base scanner from an XML
 * document lexer and a tag lexer, then sends each document-level token code and each in-tag token
 * code to the matching parse routine, returning false for codes it does not handle. It seeds the
 * xml and xmlns namespace declarations, adds a new declaration whenever an attribute in the xmlns
 * namespace carries a value, and re-resolves attribute names once the proposed scope is current.
 * Its own parsers for processing instructions, the XML declaration and CDATA sections trim
 * delimiters off the token's offsets, read text from the buffer through getStringValue and pass
 * the result, with a locator, to the handler from getHandler().
 */
package oracle.bali.xml.dom.buffer.parser;

import java.util.List;

import oracle.bali.xml.dom.buffer.lexer.XMLLexer;
import oracle.bali.xml.dom.buffer.lexer.XMLTagLexer;
import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.DeclarationLocator;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.LexerToken;

/**
 * Internal class used for scanning through an XML document and extracting element and namespace information from
 * it.
 */
public class XmlDocumentScanner extends DocumentScanner
{
  public XmlDocumentScanner()
  {
    // The second lexer must stay an XMLTagLexer: findNameOrValueTokenEnd casts the lexer it
    // receives to that type, and any other type there would throw ClassCastException.
    super(new XMLLexer(), new XMLTagLexer());
  }


  // Override from DocumentScanner.
  protected boolean parseDocumentToken(LexerToken documentToken,
                                       NamespaceDeclarations namespaceDecls, List scopeStack)
  {
    // Starts as true and is cleared only in the default branch, so the caller learns whether the
    // token code was consumed.
    boolean handledToken = true;
 
    switch (documentToken.getToken())
        {
        case 11:
          // Codes 11 and 12 both go to parseElement and differ only in the boolean flag passed.
          parseElement(documentToken, namespaceDecls, scopeStack, true);
          break;
        case 12:
          parseElement(documentToken, namespaceDecls, scopeStack, false);
          break;
        case 13:
          parseComment(documentToken);
          break;
        case 14:
          parseDeclaration(documentToken);
          break;

        case 15:
          parsePI(documentToken);
          break;

        case 16:
            parseText(documentToken);
            break;

        case 17:
            parseCDATASection(documentToken);
            break;

        case 18:
            parseDocumentType(documentToken, namespaceDecls, scopeStack);
            break;

        // Other tokens have no actions associated with them, so they just
        // get tossed and ignored.
        default:
          handledToken = false;
        }

    return handledToken;
  }

  // Override from DocumentScanner.
  protected boolean parseElementToken(LexerToken elementToken, ElementDeclaration elementDecl,
                                      NamespaceDeclarations namespaceDecls,
                                      DocumentScannerScope proposedScope, int startOffset,
                                      int endOffset)
  {
    // Each branch passes the declaration, namespace declarations, proposed scope and offsets
    // through unchanged; only an unmatched code returns false.
    boolean handledToken = true;
    
    switch (elementToken.getToken())
      {
      case 21:
        parseElementName(elementToken, elementDecl, namespaceDecls, proposedScope, startOffset, endOffset);
        break;
      case 22:
        parseAttributeName(elementToken, elementDecl, namespaceDecls, proposedScope, startOffset, endOffset);
        break;
      case 23:
        parseAttributeValue(elementToken, elementDecl, namespaceDecls, proposedScope, startOffset, endOffset);
        break;
      case 24:
        parseSymbol(elementToken, elementDecl, namespaceDecls, proposedScope, startOffset, endOffset);  
        break;
      default:
        handledToken = false;
      }
    
    return handledToken;
  }
  
  // Override from DocumentScanner.
  protected void addBuiltInNamespaceDeclarations(NamespaceDeclarations namespaceDecls)
  {
    // XML namespace declaration.
    namespaceDecls.addNamespaceDeclaration(NamespaceDeclarations.XML_NAMESPACE_DECL);

    // XMLNS namespace declaration.
    namespaceDecls.addNamespaceDeclaration(NamespaceDeclarations.XMLNS_NAMESPACE_DECL);    
  }

  // Override from DocumentScanner.
  protected int findNameOrValueTokenEnd(Lexer elementLexer)
  {
    int tokenEnd;

    try
    {
        // skipNameOrValue(true) returns the end offset of the name or value. If it runs past the
        // buffer and throws IndexOutOfBoundsException, the end falls back to the buffer length, so
        // an unterminated token at the end of the text still gets a bounded end.
        tokenEnd = ((XMLTagLexer)elementLexer).skipNameOrValue(true);
    }
    catch (IndexOutOfBoundsException ex)
    {
        // In case EOF is reached.
        tokenEnd = this.getBuffer().getLength();
    }    

    return tokenEnd;
  }

  // Override from DocumentScanner.
  protected void postProcessAttribute(ResolvedName attributeName, String attributeValue,
                                      NamespaceDeclarations namespaceDecls,
                                      DocumentScannerScope scannerScope)
  {
    // Only attributes whose resolved namespace is the standard xmlns namespace URI and that have a
    // non-null value create declarations; every other attribute passes through untouched.
    if (attributeValue != null && "http://www.w3.org/2000/xmlns/".equals(attributeName.getNamespace()))
    {
      // We have an attribute value, and the attribute is an xmlns attribute. So
      // we need to register a new namespace declaration.

      // It's legal to specify a URI of '', which effectively turns off
      // namespace declarations for the scope. So we allow that here.
      String namespace = attributeValue;
      // An empty value becomes a null namespace, so xmlns="" records a declaration that clears the
      // namespace rather than one that binds the empty string.
      if (namespace.length() == 0)
        namespace = null;

      NamespaceDeclaration newNamespaceDecl = null;
      String localName = attributeName.getLocalName();
      // A local name of exactly xmlns is the unprefixed default-namespace form and is declared
      // without a prefix. Any other local name, such as p from xmlns:p, becomes the declared
      // prefix.
      if ("xmlns".equals(localName))
      {
          newNamespaceDecl =
            new NamespaceDeclaration(namespace, scannerScope.getNamespaceScope());
        }
      else
      {
          newNamespaceDecl =
            new NamespaceDeclaration(namespace, localName, scannerScope.getNamespaceScope());
        }

      // The new declaration belongs to the scanner scope's namespace scope, so it applies only
      // within that scope.
      namespaceDecls.addNamespaceDeclaration(newNamespaceDecl);      
    }      
  }  

  // Override from DocumentScanner.
  protected final void updateAttributeNames(ResolvedName elementName,
                                            ElementDeclaration elementDecl,
                                            NamespaceDeclarations namespaceDecls,
                                            DocumentScannerScope proposedScope)
  {
    // If the proposed scope is the current namespace scope, update the attribute resolved names.
    if (namespaceDecls.getCurrentScope() == proposedScope.getNamespaceScope())
    {
      // This runs only when the proposed scope is already the current one. Each non-null resolved
      // name is then resolved again against namespaceDecls, and null entries are skipped.
      AttributeDeclarations attributes = elementDecl.getAttributeDeclarations();
      int numAttributes = attributes.getLength();

      for (int i = 0; i < numAttributes; i++)
      {
        ResolvedName attrName = attributes.getResolvedName(i);
        if (attrName != null)
          attrName.updateAttributeResolvedName(namespaceDecls);
      }
    }
  }

  protected void parsePI(LexerToken documentToken)
  {
      int startOffset = documentToken.getStartOffset();
      int endOffset = documentToken.getEndOffset();
      
      ReadTextBuffer buffer = getBuffer();

      // The locator spans the whole untrimmed token, delimiters included, while the target and
      // data strings below do not.
      SimpleLocator locator = getManager().createSimpleLocator(startOffset, endOffset);

      // Skips the token's first 2 characters; the end is trimmed separately below.
      startOffset += 2;

      // Handle malformed PIs.
      if ((endOffset - startOffset) >= 1 && buffer.getChar(endOffset - 1) == '>')
      {
          // A trailing '?' is trimmed only after a trailing '>' was trimmed, and a missing
          // delimiter leaves the end as it is. Example: a 10-character token ending in '?>' keeps
          // start+2 up to end-2, which is 6 characters.
          endOffset--;
        
          if ((endOffset - startOffset) >= 1 && buffer.getChar(endOffset - 1) == '?')
          {
              endOffset--;
          }
      }

      String target = null;
      // The target runs from the trimmed start to findTokenEnd; if that range is empty, the target
      // stays null.
      int targetEndOffset = findTokenEnd(startOffset, endOffset);

      if ((targetEndOffset - startOffset) > 0)
          target = getStringValue(startOffset, targetEndOffset);
      
      String data = "";
      // A return of -1 means no data start was found; the data then stays "" rather than null, and
      // an empty range also leaves it "".
      int dataStartOffset = findNextTokenStart(targetEndOffset, endOffset);

      if (dataStartOffset != -1 && (endOffset - dataStartOffset) > 0)
          data = getStringValue(dataStartOffset, endOffset);

      getHandler().handleProcessingInstruction(target, data, locator);
  }  
  
  protected void parseDeclaration(LexerToken documentToken)
  {
      int startOffset = documentToken.getStartOffset();
      int endOffset = documentToken.getEndOffset();

      // The declaration locator wraps the whole-token locator, and a locator for each recognized
      // pseudo-attribute is attached to it as it is read.
      SimpleLocator locator = getManager().createSimpleLocator(startOffset, endOffset);

      DeclarationLocator declarationLocator = getManager().createDeclarationLocator(locator);

      String currentAttributeName = null;
      String currentAttributeValue = null;
      AttributeLocator currentAttributeLocator = null;
      
      Lexer elementLexer = getElementLexer();
      // Moves the tag lexer to the start of the declaration and lexes the first token before the
      // loop, which tests a token that is already lexed.
      elementLexer.setPosition(startOffset);

      LexerToken elementToken = elementLexer.createLexerToken();

      elementLexer.lex(elementToken);

      // version, encoding and standalone stay null unless a matching name appears. The loop ends
      // at token code 0 or at the first token that ends past the declaration's end offset.
      int tokenStartOffset = 0;
      int tokenEndOffset = 0;
      int tokenValue = 0;
      String version = null;
      String encoding = null;
      String standalone = null;

      // Walk through tokens.
      while (elementToken.getEndOffset() <= endOffset &&
             elementToken.getToken() != 0)
      {
          tokenValue = elementToken.getToken();
          tokenStartOffset = elementToken.getStartOffset();
          tokenEndOffset = elementToken.getEndOffset();
            
          // A value arrives after its name, so each new name token first stores the previous
          // name/value pair and then starts a new one. Names other than version, encoding and
          // standalone are read but dropped, and a repeated name keeps its later value.
          if (elementToken.getToken() == 22)
          {
              if (currentAttributeName != null)
              {
                  // Record the value for the attribute we just completed.
                  if ("version".equals(currentAttributeName))
                  {
                      version = currentAttributeValue;
                      declarationLocator.setVersionLocator(currentAttributeLocator);
                  }
                  else if ("encoding".equals(currentAttributeName))
                  {
                      encoding = currentAttributeValue;
                      declarationLocator.setEncodingLocator(currentAttributeLocator);                      
                  }
                  else if ("standalone".equals(currentAttributeName))
                  {
                      standalone = currentAttributeValue;
                      declarationLocator.setStandaloneLocator(currentAttributeLocator);                      
                  }                      
              }
              
              // Start tracking the new attribute.
              currentAttributeName = getStringValue(tokenStartOffset, tokenEndOffset);
              // Reset so that a name with no following value token is recorded with a null value.
              currentAttributeValue = null;

              SimpleLocator attrNameLocator =
                  getManager().createSimpleLocator(tokenStartOffset, tokenEndOffset);
              currentAttributeLocator = getManager().createAttributeLocator(attrNameLocator);
          }
          else if (elementToken.getToken() == 23)
          {
              currentAttributeValue =
                  parseAttributeValue(currentAttributeLocator, tokenStartOffset, tokenEndOffset);
          }

          // The lexer advances last, so the loop condition always checks the newly lexed token.
          elementLexer.lex(elementToken);
      }

      // Close off the last attribute. This is kind of a pain, having to repeat the logic above.
      if (currentAttributeName != null)
      {
          // Record the value for the attribute we just completed.
          if ("version".equals(currentAttributeName))
          {
              // Only a following name token stores a pair inside the loop, so the final pair is
              // stored here. Example: for version="1.0" encoding="UTF-8", encoding is stored only
              // at this point.
              version = currentAttributeValue;
              declarationLocator.setVersionLocator(currentAttributeLocator);
          }
          else if ("encoding".equals(currentAttributeName))
          {
              encoding = currentAttributeValue;
              declarationLocator.setEncodingLocator(currentAttributeLocator);                      
          }
          else if ("standalone".equals(currentAttributeName))
          {
              standalone = currentAttributeValue;
              declarationLocator.setStandaloneLocator(currentAttributeLocator);                      
          }            
      }
      
      // Any of the three values may be null when its pseudo-attribute was absent or had no value.
      getHandler().handleXMLDeclaration(version, encoding, standalone, declarationLocator);
  }

  protected void parseCDATASection(LexerToken documentToken)
  {
      int startOffset = documentToken.getStartOffset();
      int endOffset = documentToken.getEndOffset();
      
      // As with processing instructions, the locator covers the full token before trimming.
      SimpleLocator locator = getManager().createSimpleLocator(startOffset, endOffset);

      ReadTextBuffer buffer = getBuffer();

      // Skips the token's first 9 characters.
      startOffset += 9;

      // Handle malformed CDATA sections.
      if ((endOffset - startOffset) >= 3 &&
          buffer.getChar(endOffset - 3) == ']' &&
          buffer.getChar(endOffset - 2) == ']' &&
          buffer.getChar(endOffset - 1) == '>')
      {
          // The end is trimmed only when all three closing characters ']]>' are present and at
          // least 3 characters remain; otherwise the text runs to the token end. Example: a
          // 15-character token ending in ']]>' yields start+9 up to end-3, which is 3 characters.
          endOffset -= 3;
      }

      String characters = getStringValue(startOffset, endOffset);

      getHandler().handleCDATASection(characters, locator);
  }
}
