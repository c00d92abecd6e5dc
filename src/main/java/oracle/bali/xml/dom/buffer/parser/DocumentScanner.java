package oracle.bali.xml.dom.buffer.parser;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.DocumentTypeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.EntityRefLocator;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.locator.TextLocator;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.LexerToken;

/**
 * Scans the text of an XML document, or of a fragment, and reports what it
 * finds to a {@link DocumentHandler}: elements with their attributes, text,
 * CDATA sections, comments, processing instructions, the XML declaration and
 * the document type.  Every report comes with locators, created through the
 * {@link LocatorManager} and attached to it, that tell where each part lies in
 * the text.
 * <p>
 * The document lexer splits the text into document-level tokens, which
 * {@link #parseDocumentToken parseDocumentToken} dispatches; the element lexer
 * splits a single tag into names, values and symbols, which
 * {@link #parseElementToken parseElementToken} dispatches.  Subclasses supply
 * these two hooks for the token codes of their lexers.
 * <p>
 * The scanner never gives up on broken text.  A tag that is not closed is
 * still reported (its locator is marked incomplete); an end tag closes the
 * elements opened after the matching start tag, each of them receiving an empty,
 * incomplete end tag locator where the end tag starts; an end tag that matches
 * no open element is ignored; elements still open at the end of the text are
 * closed there the same way.  Values with missing quotes and unknown entity
 * references are kept as they are written.
 * <p>
 * A scanner scans one text at a time; {@link #stopScanning} may be called from
 * another thread, or from a handler callback, to end the scan early.
 */
public abstract class DocumentScanner
{
  /**
   * Creates a scanner.
   * @param documentLexer the lexer for the document-level tokens
   * @param elementLexer the lexer for the parts of a single tag
   */
  protected DocumentScanner(
    Lexer documentLexer,
    Lexer elementLexer )
  {
    _documentLexer = documentLexer;
    _elementLexer = elementLexer;
    // A single element token is reused for every tag of every scan.
    _elementToken = elementLexer.createLexerToken();
  }

  /**
   * Scans a whole text, with only the built-in namespace declarations in
   * scope.
   * @param buffer the text to scan
   * @param handler the handler that receives what is found
   * @param manager the manager that creates and tracks the locators
   */
  public void scanDocument(
    ReadTextBuffer buffer,
    DocumentHandler handler,
    LocatorManager manager )
  {
    scanDocument(buffer, handler, manager, null);
  }

  /**
   * Scans a whole text.  The scan ends at the end of the text, or earlier when
   * {@link #stopScanning} is called.
   * @param buffer the text to scan
   * @param handler the handler that receives what is found
   * @param manager the manager that creates and tracks the locators
   * @param initialNamespaceDecls namespace declarations already in scope
   *   at the start of the text (for a fragment), or null for none; the
   *   built-in declarations are added to them
   */
  public void scanDocument(
    ReadTextBuffer buffer,
    DocumentHandler handler,
    LocatorManager manager,
    NamespaceDeclarations initialNamespaceDecls )
  {
    _buffer = buffer;
    _handler = handler;
    _manager = manager;
    // The flag is reset at each scan, so a scanner stopped earlier can scan again. A stopScanning
    // call made before this line has no effect on this scan.
    _stopScanning = false;

    NamespaceDeclarations namespaceDecls = initialNamespaceDecls;
    if ( namespaceDecls == null )
    {
      namespaceDecls = new NamespaceDeclarations();
    }
    // The built-in declarations are added to the object passed in, not to a copy.
    addBuiltInNamespaceDeclarations(namespaceDecls);

    // One scope per element that is still open, innermost last.
    List scopeStack = new ArrayList();

    try
    {
      _documentLexer.setTextBuffer(buffer);
      _documentLexer.setPosition(0);
      _elementLexer.setTextBuffer(buffer);

      LexerToken documentToken = _documentLexer.createLexerToken();
      // The stop flag is tested before each token; lex returns 0 at the end of the text.
      while ( !_stopScanning && _documentLexer.lex(documentToken) != 0 )
      {
        // Tokens the subclass does not handle are skipped.
        parseDocumentToken(documentToken, namespaceDecls, scopeStack);
      }

      // Elements left open at the end of the text are closed there.
      _closeElements(namespaceDecls, scopeStack, 0, buffer.getLength());
    }
    finally
    {
      // This runs even when a handler throws, so afterwards neither lexer nor the scanner keeps
      // the buffer, handler or manager.
      _documentLexer.setTextBuffer(null);
      _elementLexer.setTextBuffer(null);
      _buffer = null;
      _handler = null;
      _manager = null;
    }
  }

  /**
   * Asks the scan in progress to stop: no further handler call is made once
   * the current one returns.  May be called from any thread.
   */
  public void stopScanning()
  {
    _stopScanning = true;
  }

  //--------------------------------------------------------------------------
  // Hooks for the token codes of the lexers

  /**
   * Handles one token of the document lexer, usually by calling one of the
   * parse methods of this class.
   * @param documentToken the token
   * @param namespaceDecls the namespace declarations in scope
   * @param scopeStack the scopes of the open elements, innermost last
   * @return false if the token was not used
   */
  protected abstract boolean parseDocumentToken(
    LexerToken documentToken,
    NamespaceDeclarations namespaceDecls,
    List scopeStack );

  /**
   * Handles one token of the element lexer inside a tag, usually by calling
   * parseElementName, parseAttributeName, parseAttributeValue or parseSymbol.
   * @param elementToken the token
   * @param elementDecl the declaration of the tag being scanned
   * @param namespaceDecls the namespace declarations in scope
   * @param proposedScope the scope the element opens if the tag turns out to
   *   be a start tag
   * @param startOffset the start offset of the token
   * @param endOffset the end offset of the token, never past the tag
   * @return false if the token was not used
   */
  protected abstract boolean parseElementToken(
    LexerToken elementToken,
    ElementDeclaration elementDecl,
    NamespaceDeclarations namespaceDecls,
    DocumentScannerScope proposedScope,
    int startOffset,
    int endOffset );

  /**
   * Adds the namespace declarations that are always in scope.
   * @param namespaceDecls the declarations to add to
   */
  protected abstract void addBuiltInNamespaceDeclarations(
    NamespaceDeclarations namespaceDecls );

  /**
   * Finds the end of a name or quoted value that starts at the position of
   * the element lexer, where an unquoted '[' also ends it (as in a document
   * type declaration).
   * @param elementLexer the element lexer, set to the start of the token
   * @return the end offset of the token
   */
  protected abstract int findNameOrValueTokenEnd(
    Lexer elementLexer );

  /**
   * Called once each attribute of a start tag is complete, in document order;
   * a namespace declaration is registered here.
   * @param attributeName the attribute's name, resolved with the declarations
   *   seen so far
   * @param attributeValue the attribute's value, or null if it has none
   * @param namespaceDecls the namespace declarations in scope
   * @param scannerScope the scope of the element
   */
  protected abstract void postProcessAttribute(
    ResolvedName attributeName,
    String attributeValue,
    NamespaceDeclarations namespaceDecls,
    DocumentScannerScope scannerScope );

  /**
   * Called at the end of a start tag, once all its namespace declarations are
   * known, to resolve the attribute names again where needed.
   * @param elementName the resolved name of the element
   * @param elementDecl the declaration of the tag
   * @param namespaceDecls the namespace declarations in scope
   * @param proposedScope the scope of the element
   */
  protected abstract void updateAttributeNames(
    ResolvedName elementName,
    ElementDeclaration elementDecl,
    NamespaceDeclarations namespaceDecls,
    DocumentScannerScope proposedScope );

  //--------------------------------------------------------------------------
  // Access for subclasses

  /**
   * Returns the text being scanned.
   */
  protected ReadTextBuffer getBuffer()
  {
    return _buffer;
  }

  /**
   * Returns the locator manager of the scan.
   */
  protected LocatorManager getManager()
  {
    return _manager;
  }

  /**
   * Returns the handler of the scan.
   */
  protected DocumentHandler getHandler()
  {
    return _handler;
  }

  /**
   * Returns the lexer for the parts of a tag.
   */
  protected Lexer getElementLexer()
  {
    return _elementLexer;
  }

  /**
   * Returns the text between two offsets.
   * @param startOffset the start offset
   * @param endOffset the end offset, not before startOffset
   */
  protected String getStringValue(
    int startOffset,
    int endOffset )
  {
    // getString takes an offset and a length: offsets 5 and 9 read four characters.
    return _buffer.getString(startOffset, endOffset - startOffset);
  }

  /**
   * Returns the offset of the first whitespace character at or after an
   * offset, or the limit if there is none before it.
   * @param startOffset where to start looking
   * @param limitOffset where to stop looking
   */
  protected int findTokenEnd(
    int startOffset,
    int limitOffset )
  {
    int offset = startOffset;
    // Whitespace here is space, tab, line feed, carriage return and form feed only.
    while ( offset < limitOffset && !_isWhitespace(_buffer.getChar(offset)) )
    {
      offset++;
    }
    return offset;
  }

  /**
   * Returns the offset of the first character that is not whitespace at or
   * after an offset, or -1 if there is none before the limit.
   * @param startOffset where to start looking
   * @param limitOffset where to stop looking
   */
  protected int findNextTokenStart(
    int startOffset,
    int limitOffset )
  {
    for ( int offset = startOffset; offset < limitOffset; offset++ )
    {
      if ( !_isWhitespace(_buffer.getChar(offset)) )
      {
        return offset;
      }
    }
    return -1;
  }

  //--------------------------------------------------------------------------
  // Document-level tokens

  /**
   * Scans a tag: a start tag, an empty-element tag or an end tag.
   * A start tag is reported through handleStartElement or handleEmptyElement
   * with an {@link ElementLocator} holding the start tag, name and slash
   * locators; an end tag closes the matching open element (see the class
   * description).  A tag without an element name reports nothing.
   * @param documentToken the tag's token
   * @param namespaceDecls the namespace declarations in scope
   * @param scopeStack the scopes of the open elements, innermost last
   * @param complete false if the tag is not closed by a '&gt;'
   */
  protected void parseElement(
    LexerToken documentToken,
    NamespaceDeclarations namespaceDecls,
    List scopeStack,
    boolean complete )
  {
    int startOffset = documentToken.getStartOffset();
    int endOffset = documentToken.getEndOffset();

    ElementDeclaration elementDecl = _elementDecl;
    // The handler keeps the attribute declarations it is given, so each tag
    // gets new ones.
    elementDecl.clear(false);

    // A tag is an end tag only when its second character is '/'. The length check keeps a
    // one-character token from reading past its end.
    boolean endTag = ( (endOffset - startOffset) >= 2 &&
                       _buffer.getChar(startOffset + 1) == '/' );
    elementDecl.setStartTag(!endTag);
    elementDecl.setEndTag(endTag);

    if ( !endTag )
    {
      SimpleLocator startTagLocator =
        _manager.createSimpleLocator(startOffset, endOffset);
      ElementLocator elementLocator =
        _manager.createElementLocator(startTagLocator);
      elementLocator.setStartTagComplete(complete);
      elementDecl.setElementLocator(elementLocator);
    }

    // The scope records the current depth. It is pushed only if the tag turns out to be a start
    // tag that is not empty.
    DocumentScannerScope proposedScope =
      new DocumentScannerScope(scopeStack.size());
    // A '/' counts only if no other token follows it before the '>', so the flag starts cleared
    // for each tag.
    _slashOffset = -1;

    Lexer elementLexer = getElementLexer();
    elementLexer.setPosition(startOffset);
    LexerToken elementToken = _elementToken;
    // The element lexer would run on past the tag. Tokens starting at or after endOffset belong to
    // the next document token, and the last one is clipped to the tag.
    while ( elementLexer.lex(elementToken) != 0 &&
            elementToken.getStartOffset() < endOffset )
    {
      int tokenEndOffset = Math.min(elementToken.getEndOffset(), endOffset);
      parseElementToken(elementToken, elementDecl, namespaceDecls,
                        proposedScope, elementToken.getStartOffset(),
                        tokenEndOffset);
    }

    if ( endTag )
    {
      _handleEndTag(elementDecl, namespaceDecls, scopeStack, startOffset,
                    endOffset, complete);
    }
    else
    {
      // The last attribute has no following name to complete it, and its namespace declaration
      // must be registered before the element name is resolved.
      _finishAttribute(elementDecl, namespaceDecls, proposedScope);
      _handleStartTag(elementDecl, namespaceDecls, scopeStack, proposedScope);
    }
  }

  /**
   * Scans character data: entity and character references are replaced in
   * the reported text, and the {@link TextLocator} holds a
   * {@link SimpleLocator} for each run of plain characters and an
   * {@link EntityRefLocator} for each reference.  Nothing is reported for an
   * empty token.
   * @param documentToken the text's token
   */
  protected void parseText(
    LexerToken documentToken )
  {
    int startOffset = documentToken.getStartOffset();
    int endOffset = documentToken.getEndOffset();
    if ( endOffset <= startOffset )
    {
      return;
    }

    String rawText = getStringValue(startOffset, endOffset);
    StringBuffer text = new StringBuffer(rawText.length());
    List contentLocators = new ArrayList();
    _scanCharacterData(startOffset, rawText, 0, rawText.length(), text,
                       contentLocators);

    _handler.handleText(text.toString(),
                        _manager.createTextLocator(contentLocators));
  }

  /**
   * Scans a comment; the reported text is what lies between "&lt;!--" and
   * "--&gt;" (or the end of the token if the comment is not closed).
   * @param documentToken the comment's token
   */
  protected void parseComment(
    LexerToken documentToken )
  {
    int startOffset = documentToken.getStartOffset();
    int endOffset = documentToken.getEndOffset();

    SimpleLocator locator = _manager.createSimpleLocator(startOffset, endOffset);

    // Skips the four-character "<!--".
    int textStartOffset = Math.min(startOffset + 4, endOffset);
    int textEndOffset = endOffset;

    // Handle unclosed comments.
    if ( (textEndOffset - textStartOffset) >= 3 &&
         _buffer.getChar(textEndOffset - 3) == '-' &&
         _buffer.getChar(textEndOffset - 2) == '-' &&
         _buffer.getChar(textEndOffset - 1) == '>' )
    {
      textEndOffset -= 3;
    }

    _handler.handleComment(getStringValue(textStartOffset, textEndOffset),
                           locator);
  }

  /**
   * Scans a document type declaration: the root name and the PUBLIC or
   * SYSTEM identifiers.  The internal subset is not read.  The
   * {@link DocumentTypeLocator} holds the locators of the identifier literals,
   * quotes included.
   * @param documentToken the declaration's token
   * @param namespaceDecls the namespace declarations in scope, used to resolve
   *   the root name
   * @param scopeStack the scopes of the open elements, innermost last
   */
  protected void parseDocumentType(
    LexerToken documentToken,
    NamespaceDeclarations namespaceDecls,
    List scopeStack )
  {
    int startOffset = documentToken.getStartOffset();
    int endOffset = documentToken.getEndOffset();

    SimpleLocator locator = _manager.createSimpleLocator(startOffset, endOffset);

    int limitOffset = endOffset;
    // The closing '>' is kept out of every name and literal scanned below.
    if ( _buffer.getChar(limitOffset - 1) == '>' )
    {
      limitOffset--;
    }

    String rootName = null;
    String publicId = null;
    String systemId = null;
    SimpleLocator publicIdLocator = null;
    SimpleLocator systemIdLocator = null;

    // Skips the nine-character "<!DOCTYPE".
    int nameStartOffset =
      findNextTokenStart(Math.min(startOffset + 9, limitOffset), limitOffset);
    // A '[' right after "<!DOCTYPE" starts an internal subset with no root name; rootName,
    // publicId and systemId then all stay null.
    if ( nameStartOffset != -1 && _buffer.getChar(nameStartOffset) != '[' )
    {
      int nameEndOffset = _findDoctypeTokenEnd(nameStartOffset, limitOffset);
      rootName = getStringValue(nameStartOffset, nameEndOffset);

      int keywordStartOffset = findNextTokenStart(nameEndOffset, limitOffset);
      if ( keywordStartOffset != -1 )
      {
        int keywordEndOffset =
          _findDoctypeTokenEnd(keywordStartOffset, limitOffset);
        String keyword = getStringValue(keywordStartOffset, keywordEndOffset);
        // Keywords are matched case-sensitively. Any other keyword leaves both identifiers null.
        boolean isPublic = "PUBLIC".equals(keyword);

        if ( isPublic || "SYSTEM".equals(keyword) )
        {
          int literalStartOffset =
            _findDoctypeLiteralStart(keywordEndOffset, limitOffset);
          if ( literalStartOffset != -1 )
          {
            int literalEndOffset =
              _findDoctypeTokenEnd(literalStartOffset, limitOffset);
            SimpleLocator literalLocator =
              _manager.createSimpleLocator(literalStartOffset, literalEndOffset);
            String literal =
              _getLiteralValue(literalStartOffset, literalEndOffset);

            if ( isPublic )
            {
              publicId = literal;
              publicIdLocator = literalLocator;

              // After PUBLIC the system literal is optional.
              literalStartOffset =
                _findDoctypeLiteralStart(literalEndOffset, limitOffset);
              if ( literalStartOffset != -1 )
              {
                literalEndOffset =
                  _findDoctypeTokenEnd(literalStartOffset, limitOffset);
                systemIdLocator =
                  _manager.createSimpleLocator(literalStartOffset,
                                               literalEndOffset);
                systemId =
                  _getLiteralValue(literalStartOffset, literalEndOffset);
              }
            }
            else
            {
              systemId = literal;
              systemIdLocator = literalLocator;
            }
          }
        }
      }
    }

    DocumentTypeLocator docTypeLocator =
      _manager.createDocumentTypeLocator(locator, publicIdLocator,
                                         systemIdLocator);

    // rootName may be null here; the ResolvedName is built anyway.
    _handler.handleDocumentType(new ResolvedName(rootName, namespaceDecls),
                                publicId, systemId, locator, docTypeLocator);
  }

  //--------------------------------------------------------------------------
  // Tokens inside a tag

  /**
   * Records the element name of a tag, with its name locator for a start
   * tag.  Only the first name of a tag counts.
   */
  protected void parseElementName(
    LexerToken elementToken,
    ElementDeclaration elementDecl,
    NamespaceDeclarations namespaceDecls,
    DocumentScannerScope proposedScope,
    int startOffset,
    int endOffset )
  {
    // Any token after a '/' cancels it, so "<a / b>" is a start tag, not an empty element.
    _slashOffset = -1;

    if ( elementDecl.getRawElementName() == null )
    {
      elementDecl.setRawElementName(getStringValue(startOffset, endOffset));

      ElementLocator elementLocator = elementDecl.getElementLocator();
      if ( elementLocator != null )
      {
        elementLocator.setNameLocator(
          _manager.createSimpleLocator(startOffset, endOffset));
      }
    }
  }

  /**
   * Starts a new attribute of a start tag, completing the previous one.
   * Names in end tags are ignored.
   */
  protected void parseAttributeName(
    LexerToken elementToken,
    ElementDeclaration elementDecl,
    NamespaceDeclarations namespaceDecls,
    DocumentScannerScope proposedScope,
    int startOffset,
    int endOffset )
  {
    _slashOffset = -1;

    // End tags carry no attributes.
    if ( elementDecl.isStartTag() )
    {
      // The previous attribute is complete once a new name appears. One without a value, as b in
      // "<a b c='1'>", is added with a null value.
      _finishAttribute(elementDecl, namespaceDecls, proposedScope);

      SimpleLocator nameLocator =
        _manager.createSimpleLocator(startOffset, endOffset);
      elementDecl.setCurrentAttributeName(getStringValue(startOffset, endOffset));
      elementDecl.setCurrentAttributeLocator(
        _manager.createAttributeLocator(nameLocator));
    }
  }

  /**
   * Records the value of the current attribute of a start tag.  A value with
   * no attribute, or a second value, is ignored.
   */
  protected void parseAttributeValue(
    LexerToken elementToken,
    ElementDeclaration elementDecl,
    NamespaceDeclarations namespaceDecls,
    DocumentScannerScope proposedScope,
    int startOffset,
    int endOffset )
  {
    _slashOffset = -1;

    AttributeLocator attributeLocator = elementDecl.getCurrentAttributeLocator();
    // Only the first value of an attribute counts; in "a='1' '2'" the second is ignored.
    if ( elementDecl.isStartTag() && attributeLocator != null &&
         attributeLocator.getValueLocator() == null )
    {
      elementDecl.setCurrentAttributeValue(
        parseAttributeValue(attributeLocator, startOffset, endOffset));
    }
  }

  /**
   * Handles a tag symbol: '=' gives the current attribute its equals
   * locator, and a '/' that ends a start tag makes it an empty-element tag.
   */
  protected void parseSymbol(
    LexerToken elementToken,
    ElementDeclaration elementDecl,
    NamespaceDeclarations namespaceDecls,
    DocumentScannerScope proposedScope,
    int startOffset,
    int endOffset )
  {
    switch ( _buffer.getChar(startOffset) )
    {
      case '/':
        // A slash before the element name, or in an end tag, never marks an empty element.
        if ( elementDecl.isStartTag() && elementDecl.getRawElementName() != null )
        {
          _slashOffset = startOffset;
        }
        break;
      // '>' leaves the slash flag as it is, so "<a/>" is an empty element.
      case '>':
        // Closes the tag; a slash just before it stays.
        break;
      case '=':
        _slashOffset = -1;
        AttributeLocator attributeLocator =
          elementDecl.getCurrentAttributeLocator();
        // Only the first '=' that comes before the value gets the equals locator.
        if ( elementDecl.isStartTag() && attributeLocator != null &&
             attributeLocator.getEqualsLocator() == null &&
             attributeLocator.getValueLocator() == null )
        {
          attributeLocator.setEqualsLocator(
            _manager.createSimpleLocator(startOffset, startOffset + 1));
        }
        break;
      default:
        _slashOffset = -1;
        break;
    }
  }

  /**
   * Reads an attribute value as written between two offsets, quotes
   * included.  At most one leading and one trailing quote are taken off, and
   * entity and character references are replaced.  When an attribute locator
   * is given, it receives the value's {@link TextLocator} (whose runs include
   * the quotes), the quote style and the quote usage.
   * @param attrLocator the locator of the attribute, or null
   * @param startOffset the start offset of the value
   * @param endOffset the end offset of the value
   * @return the value
   */
  protected String parseAttributeValue(
    AttributeLocator attrLocator,
    int startOffset,
    int endOffset )
  {
    String rawValue = getStringValue(startOffset, endOffset);

    int valueStart = 0;
    int valueEnd = rawValue.length();
    // Raw to value, style, usage: "abc" gives abc, double, normal; "abc gives abc, double, missing
    // end; abc" gives abc, double, missing start; "abc' gives abc', double, missing end; a lone "
    // gives an empty value, double, missing end; abc gives abc, missing, missing both.
    short quoteStyle = AttributeLocator.STYLE_MISSING;
    short quoteUsage = AttributeLocator.USAGE_MISSING_BOTH;

    if ( (valueEnd - valueStart) >= 1 )
    {
      char firstChar = rawValue.charAt(valueStart);
      if ( firstChar == '\"' )
      {
        quoteStyle = AttributeLocator.STYLE_DOUBLE;
      }
      else if ( firstChar == '\'' )
      {
        quoteStyle = AttributeLocator.STYLE_SINGLE;
      }
      if ( quoteStyle != AttributeLocator.STYLE_MISSING )
      {
        quoteUsage = AttributeLocator.USAGE_MISSING_END;
        valueStart++;
      }
    }
    // A lone quote is an opening quote only.
    if ( (valueEnd - valueStart) >= 1 )
    {
      char lastChar = rawValue.charAt(valueEnd - 1);
      if ( lastChar == '\"' )
      {
        if ( quoteStyle == AttributeLocator.STYLE_DOUBLE )
        {
          quoteUsage = AttributeLocator.USAGE_NORMAL;
        }
        else if ( quoteStyle == AttributeLocator.STYLE_MISSING )
        {
          quoteStyle = AttributeLocator.STYLE_DOUBLE;
          quoteUsage = AttributeLocator.USAGE_MISSING_START;
        }
      }
      else if ( lastChar == '\'' )
      {
        if ( quoteStyle == AttributeLocator.STYLE_SINGLE )
        {
          quoteUsage = AttributeLocator.USAGE_NORMAL;
        }
        else if ( quoteStyle == AttributeLocator.STYLE_MISSING )
        {
          quoteStyle = AttributeLocator.STYLE_SINGLE;
          quoteUsage = AttributeLocator.USAGE_MISSING_START;
        }
      }
      // The other kind of quote at the end is part of the value.
      if ( quoteUsage == AttributeLocator.USAGE_NORMAL ||
           quoteUsage == AttributeLocator.USAGE_MISSING_START )
      {
        valueEnd--;
      }
    }

    StringBuffer value = new StringBuffer(valueEnd - valueStart);
    List contentLocators = null;
    if ( attrLocator != null )
    {
      contentLocators = new ArrayList();
    }
    // The raw value starts at startOffset in the buffer, so the locator offsets are buffer offsets
    // and the runs include the quotes.
    _scanCharacterData(startOffset, rawValue, valueStart, valueEnd, value,
                       contentLocators);

    if ( attrLocator != null )
    {
      attrLocator.setValueLocator(_manager.createTextLocator(contentLocators));
      attrLocator.setQuoteStyle(quoteStyle);
      attrLocator.setQuoteUsage(quoteUsage);
    }

    return value.toString();
  }

  //--------------------------------------------------------------------------
  // Private

  /**
   * Reports a scanned start tag: as an empty element if it ends with a
   * slash, else as a start element whose scope is pushed.
   */
  private void _handleStartTag(
    ElementDeclaration elementDecl,
    NamespaceDeclarations namespaceDecls,
    List scopeStack,
    DocumentScannerScope proposedScope )
  {
    ElementLocator elementLocator = elementDecl.getElementLocator();
    AttributeDeclarations attributes = elementDecl.getAttributeDeclarations();

    ResolvedName elementName =
      new ResolvedName(elementDecl.getRawElementName(), namespaceDecls);
    elementDecl.setResolvedName(elementName);
    updateAttributeNames(elementName, elementDecl, namespaceDecls, proposedScope);

    // Reached when the tag had no element name. Its locators are detached from the manager, and
    // the declarations registered by its attributes are dropped again, since no end tag will
    // remove them.
    if ( elementName.getLocalName() == null )
    {
      // Nothing here can become an element, so nothing is reported and no
      // locator is kept.
      elementLocator.attach(_manager, false);
      for ( int i = 0; i < attributes.getLength(); i++ )
      {
        attributes.getLocator(i).attach(_manager, false);
      }
      namespaceDecls.removeNamespaceDeclarations(
        proposedScope.getNamespaceScope());
      return;
    }

    // A slash directly before the '>' makes an empty element. It opens no scope, so its namespace
    // declarations are removed at once.
    if ( _slashOffset != -1 )
    {
      elementLocator.setSlashLocator(
        _manager.createSimpleLocator(_slashOffset, _slashOffset + 1));
      _handler.handleEmptyElement(elementName, attributes, elementLocator);
      namespaceDecls.removeNamespaceDeclarations(
        proposedScope.getNamespaceScope());
    }
    else
    {
      proposedScope.setElementName(elementName);
      // The scope is pushed before the handler is called. Its declarations stay in scope until its
      // end, or the end of an enclosing element, is reported.
      scopeStack.add(proposedScope);
      _handler.handleStartElement(elementName, attributes, elementLocator);
    }
  }

  /**
   * Closes the open element an end tag matches, and the elements opened
   * after it; an end tag that matches no open element is ignored.
   */
  private void _handleEndTag(
    ElementDeclaration elementDecl,
    NamespaceDeclarations namespaceDecls,
    List scopeStack,
    int startOffset,
    int endOffset,
    boolean complete )
  {
    ResolvedName endName =
      new ResolvedName(elementDecl.getRawElementName(), namespaceDecls);
    // An end tag with no name, such as "</>", closes nothing.
    if ( endName.getLocalName() == null )
    {
      return;
    }

    // The search runs from the innermost scope outwards, so the nearest open element with the name
    // is the one closed.
    int matchIndex = scopeStack.size() - 1;
    while ( matchIndex >= 0 &&
            !((DocumentScannerScope)scopeStack.get(matchIndex))
               .getElementName().matches(endName) )
    {
      matchIndex--;
    }
    if ( matchIndex < 0 )
    {
      return;
    }

    // Inner elements are closed first, with empty locators at the start of this end tag. For
    // "<a><b></a>", b ends at the offset of "</a>", and a then gets the real end tag.
    _closeElements(namespaceDecls, scopeStack, matchIndex + 1, startOffset);

    // A stop requested while the inner elements are being closed leaves the matched element open
    // and unreported.
    if ( !_stopScanning )
    {
      DocumentScannerScope scope =
        (DocumentScannerScope)scopeStack.remove(matchIndex);
      SimpleLocator endTagLocator =
        _manager.createSimpleLocator(startOffset, endOffset);
      _handler.handleEndElement(scope.getElementName(), endTagLocator,
                                complete);
      // The element's declarations are removed only after its end has been reported.
      namespaceDecls.removeNamespaceDeclarations(scope.getNamespaceScope());
    }
  }

  /**
   * Closes open elements, innermost first, until only the given number is
   * left; each gets an empty, incomplete end tag locator at the offset.
   */
  private void _closeElements(
    NamespaceDeclarations namespaceDecls,
    List scopeStack,
    int remainingCount,
    int offset )
  {
    // The stop flag is checked per element, so a stopped scan may leave elements open without an
    // end report.
    while ( !_stopScanning && scopeStack.size() > remainingCount )
    {
      DocumentScannerScope scope =
        (DocumentScannerScope)scopeStack.remove(scopeStack.size() - 1);
      SimpleLocator endTagLocator = _manager.createSimpleLocator(offset, offset);
      _handler.handleEndElement(scope.getElementName(), endTagLocator, false);
      namespaceDecls.removeNamespaceDeclarations(scope.getNamespaceScope());
    }
  }

  /**
   * Adds the current attribute of a tag, if there is one, to its
   * declarations.
   */
  private void _finishAttribute(
    ElementDeclaration elementDecl,
    NamespaceDeclarations namespaceDecls,
    DocumentScannerScope scope )
  {
    AttributeLocator attributeLocator = elementDecl.getCurrentAttributeLocator();
    if ( attributeLocator != null )
    {
      // The name is resolved with the declarations seen so far in the tag; a prefix declared by a
      // later attribute is left to updateAttributeNames.
      ResolvedName attributeName =
        new ResolvedName(elementDecl.getCurrentAttributeName(), namespaceDecls,
                         true);
      String attributeValue = elementDecl.getCurrentAttributeValue();

      elementDecl.getAttributeDeclarations()
        .addAttributeDeclaration(attributeName, attributeValue,
                                 attributeLocator);
      postProcessAttribute(attributeName, attributeValue, namespaceDecls, scope);

      // These are cleared so that the call made at the end of the tag does not add the same
      // attribute again.
      elementDecl.setCurrentAttributeName(null);
      elementDecl.setCurrentAttributeValue(null);
      elementDecl.setCurrentAttributeLocator(null);
    }
  }

  /**
   * Replaces the references in raw[from, to) and appends the result to
   * value.  If locators is not null, the whole of raw is covered by locators
   * added to it: an EntityRefLocator per reference and a SimpleLocator per run
   * in between (raw starts at bufferOffset).
   */
  private void _scanCharacterData(
    int bufferOffset,
    String raw,
    int from,
    int to,
    StringBuffer value,
    List locators )
  {
    // runStart begins at 0, not at from, so the first and last runs also cover what lies outside
    // [from, to), such as the quotes of an attribute value. For the 9-character raw "a&amp;b" with
    // its quotes, from 1 and to 8 give runs [0,2) and [7,9) around the reference [2,7), and the
    // value a&b.
    int runStart = 0;
    int i = from;
    while ( i < to )
    {
      char c = raw.charAt(i);
      int refEnd = -1;
      String replacement = null;

      if ( c == '&' )
      {
        // The ';' must lie fewer than 16 characters after the '&' and before to. Otherwise, or for
        // an unknown name, the '&' is kept as a plain character and scanning resumes right after
        // it.
        int limit = Math.min(to, i + _MAX_REFERENCE_LENGTH);
        refEnd = i + 1;
        while ( refEnd < limit && raw.charAt(refEnd) != ';' )
        {
          refEnd++;
        }
        if ( refEnd < limit )
        {
          replacement = _getReplacementText(raw.substring(i + 1, refEnd));
        }
      }

      // An unresolved reference stays inside the current run; its characters are appended one by
      // one as plain text.
      if ( replacement == null )
      {
        value.append(c);
        i++;
      }
      else
      {
        value.append(replacement);
        if ( locators != null )
        {
          if ( i > runStart )
          {
            locators.add(_manager.createSimpleLocator(bufferOffset + runStart,
                                                      bufferOffset + i));
          }
          locators.add(
            _manager.createEntityRefLocator(bufferOffset + i,
                                            bufferOffset + refEnd + 1,
                                            raw.substring(i, refEnd + 1),
                                            replacement, true));
        }
        i = refEnd + 1;
        runStart = i;
      }
    }

    // The trailing run reaches raw.length(), past to. An empty raw string still gets one empty
    // locator, so a TextLocator is never built from an empty list.
    if ( locators != null &&
         (runStart < raw.length() || locators.isEmpty()) )
    {
      locators.add(_manager.createSimpleLocator(bufferOffset + runStart,
                                                bufferOffset + raw.length()));
    }
  }

  /**
   * Returns the replacement text of a reference (given without its '&amp;'
   * and ';'): a predefined entity or a character reference.  Returns null
   * for anything else.
   */
  private static String _getReplacementText(
    String reference )
  {
    if ( reference.length() > 1 && reference.charAt(0) == '#' )
    {
      int codePoint;
      try
      {
        // Only a lowercase x marks hexadecimal. "#X41" fails to parse as decimal and stays text,
        // and "#x" alone fails on the empty string.
        if ( reference.charAt(1) == 'x' )
        {
          codePoint = Integer.parseInt(reference.substring(2), 16);
        }
        else
        {
          codePoint = Integer.parseInt(reference.substring(1), 10);
        }
      }
      catch ( NumberFormatException e )
      {
        return null;
      }

      // Integer.parseInt accepts a leading sign, so "#+65" or "#x-41" would otherwise parse. Zero
      // and values past U+10FFFF are refused; an int overflow has already failed as
      // NumberFormatException.
      if ( codePoint <= 0 || codePoint > Character.MAX_CODE_POINT ||
           reference.indexOf('-') != -1 || reference.indexOf('+') != -1 )
      {
        return null;
      }
      // "#65" and "#x41" both give "A". A code point above U+FFFF gives a surrogate pair, two
      // chars.
      return new String(Character.toChars(codePoint));
    }

    if ( "lt".equals(reference) )
      return "<";
    if ( "gt".equals(reference) )
      return ">";
    if ( "amp".equals(reference) )
      return "&";
    if ( "quot".equals(reference) )
      return "\"";
    if ( "apos".equals(reference) )
      return "'";
    return null;
  }

  /**
   * Returns the end of a name or literal of a document type declaration,
   * never past the limit.
   */
  private int _findDoctypeTokenEnd(
    int startOffset,
    int limitOffset )
  {
    Lexer elementLexer = getElementLexer();
    elementLexer.setPosition(startOffset);
    int endOffset = findNameOrValueTokenEnd(elementLexer);
    // The end is clamped so a token never ends past the '>' nor before its own start.
    return Math.max(startOffset, Math.min(endOffset, limitOffset));
  }

  /**
   * Returns the start of the next quoted literal of a document type
   * declaration, or -1 if the next token is not one.
   */
  private int _findDoctypeLiteralStart(
    int startOffset,
    int limitOffset )
  {
    int literalStartOffset = findNextTokenStart(startOffset, limitOffset);
    if ( literalStartOffset != -1 )
    {
      // Only a quote starts a literal; an unquoted identifier gives none.
      char c = _buffer.getChar(literalStartOffset);
      if ( c != '\"' && c != '\'' )
      {
        literalStartOffset = -1;
      }
    }
    return literalStartOffset;
  }

  /**
   * Returns a quoted literal without its quotes; a missing closing quote is
   * tolerated.
   */
  private String _getLiteralValue(
    int startOffset,
    int endOffset )
  {
    char quote = _buffer.getChar(startOffset);
    int valueEndOffset = endOffset;
    int closeOffset = startOffset + 1;
    while ( closeOffset < endOffset && _buffer.getChar(closeOffset) != quote )
    {
      closeOffset++;
    }
    // With no closing quote the literal runs to the token end. Characters after a closing quote
    // are not part of the value.
    if ( closeOffset < endOffset )
    {
      valueEndOffset = closeOffset;
    }
    return getStringValue(startOffset + 1, valueEndOffset);
  }

  private static boolean _isWhitespace(
    char c )
  {
    return (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f');
  }

  /**
   * The longest reference looked for, "&amp;#x10FFFF;" plus some leading
   * zeros; a longer one is plain text.
   */
  private static final int _MAX_REFERENCE_LENGTH = 16;

  private final Lexer _documentLexer;
  private final Lexer _elementLexer;
  private final LexerToken _elementToken;
  private final ElementDeclaration _elementDecl = new ElementDeclaration();

  private ReadTextBuffer _buffer;
  private DocumentHandler _handler;
  private LocatorManager _manager;

  /**
   * The offset of a '/' that may end the start tag being scanned, or -1.
   */
  private int _slashOffset = -1;

  /**
   * Volatile because stopScanning may be called from another thread.
   */
  private volatile boolean _stopScanning = false;
}
