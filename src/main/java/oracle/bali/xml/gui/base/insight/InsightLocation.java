package oracle.bali.xml.gui.base.insight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.dom.buffer.lexer.XMLTokens;
import oracle.bali.xml.dom.buffer.locator.DeclarationLocator;
import oracle.bali.xml.dom.buffer.locator.DocumentTypeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.locator.ReadOnlyLocatorManager;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.locator.TextLocator;
import oracle.bali.xml.dom.buffer.parser.AttributeDeclarations;
import oracle.bali.xml.dom.buffer.parser.DocumentHandler;
import oracle.bali.xml.dom.buffer.parser.DocumentScannerScope;
import oracle.bali.xml.dom.buffer.parser.ElementDeclaration;
import oracle.bali.xml.dom.buffer.parser.NamespaceDeclarations;
import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.dom.buffer.parser.XmlDocumentScanner;
import oracle.bali.xml.share.text.XmlReadTextSource;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.LexerToken;

/**
 * Where the caret of an XML text stands, as code insight needs it: the
 * declarations of the elements open at the caret, the namespace declarations
 * in scope there, and the character data the caret is in.
 * <p>
 * When the caret is in a tag, the last element declaration is that tag: a
 * start tag, perhaps no more than its "&lt;" and part of its name, with the
 * attributes written in it, or an end tag (a declaration that is an end tag
 * only), perhaps no more than "&lt;/".  The namespace declarations then include
 * those of that tag.  Otherwise the last declaration is the innermost open
 * element, and when the caret is in character data, or between two tags, the
 * current text information tells where that data lies.
 */
public class InsightLocation
{
  /**
   * Creates a location.
   * @param elementDeclarations the declarations of the open elements,
   *   outermost first, ending with the tag at the caret if there is one
   * @param namespaceDeclarations the namespace declarations in scope
   * @param currentTextInfo the character data at the caret, or null
   */
  public InsightLocation(List<ElementDeclaration> elementDeclarations,
                         NamespaceDeclarations namespaceDeclarations,
                         TextInfo currentTextInfo)
  {
    // This is a read-only view over the given list, so later changes to that list would still show
    // through.
    _elementDeclarations = Collections.unmodifiableList(elementDeclarations);
    _namespaceDeclarations = namespaceDeclarations;
    _currentTextInfo = currentTextInfo;
  }

  /**
   * Finds the location of a caret in an XML text.  Only the text before the
   * caret, and the token the caret is in, are read; the text may be broken
   * anywhere, as it is while it is typed.
   * @param textSource the text
   * @param caretPosition the offset of the caret
   * @return the location of the caret
   */
  public static InsightLocation createInsightLocation(XmlReadTextSource textSource,
                                                      int caretPosition)
  {
    // The lock is held for the whole scan, so the text cannot change between the tokens read.
    textSource.readLock();
    try
    {
      // A new scanner is made for each call because it keeps the scan's state in its fields.
      return new CaretScanner(caretPosition).scan(textSource);
    }
    finally
    {
      textSource.readUnlock();
    }
  }

  /**
   * Returns the declarations of the elements open at the caret, outermost
   * first, ending with the tag at the caret if there is one.
   */
  public List<ElementDeclaration> getElementDeclarations()
  {
    return _elementDeclarations;
  }

  /**
   * Returns the namespace declarations in scope at the caret.
   */
  public NamespaceDeclarations getNamespaceDeclarations()
  {
    return _namespaceDeclarations;
  }

  /**
   * Returns the character data the caret is in, or null if the caret is in a
   * tag, a comment or another markup construct.
   */
  public TextInfo getCurrentTextInfo()
  {
    return _currentTextInfo;
  }

  // ------------------------------------------------------------------------

  /**
   * Scans an XML text up to the caret, keeping the declarations of the open
   * elements, and stops at the token the caret is in.  Stopping the scan there
   * keeps the open elements and their namespace declarations, which the
   * scanner would otherwise close at the end of the text.
   */
  private static final class CaretScanner
    extends XmlDocumentScanner
    implements DocumentHandler
  {
    CaretScanner(int caretPosition)
    {
      _caretPosition = caretPosition;
    }

    InsightLocation scan(XmlReadTextSource textSource)
    {
      _namespaceDecls = new NamespaceDeclarations();
      scanDocument(new TextSourceBuffer(textSource), this, _MANAGER,
                   _namespaceDecls);
      if (!_atCaret)
      {
        // The text ended before the caret token was found (an empty text).
        _textLocator = _createEmptyTextLocator(_MANAGER);
      }

      TextInfo textInfo = null;
      if (_textLocator != null)
        textInfo = new TextInfo(_textLocator);

      return new InsightLocation(_openElements, _namespaceDecls, textInfo);
    }

    @Override
    protected boolean parseDocumentToken(LexerToken documentToken,
                                         NamespaceDeclarations namespaceDecls,
                                         List scopeStack)
    {
      int token = documentToken.getToken();
      int startOffset = documentToken.getStartOffset();
      int endOffset = documentToken.getEndOffset();

      // A token ending at the caret holds it only if it may still grow there.
      boolean holdsCaret =
        (endOffset > _caretPosition) ||
        ((endOffset == _caretPosition) &&
         ((token == XMLTokens.TK_XML_ELEMENT_INCOMPLETE) ||
          (token == XMLTokens.TK_XML_TEXT)));

      if (!holdsCaret)
      {
        // The token is parsed normally first, so a start or end tag ending at the caret updates
        // the open elements before the scan stops.
        boolean handled = super.parseDocumentToken(documentToken,
                                                   namespaceDecls, scopeStack);
        // The caret right after a complete token is between it and the next.
        if (endOffset == _caretPosition)
          _stopAtCaret(_createEmptyTextLocator(getManager()));

        return handled;
      }

      // Text starting at the caret still holds it, so the caret at the start of character data
      // reports that data.
      if (token == XMLTokens.TK_XML_TEXT && startOffset <= _caretPosition)
      {
        // handleText keeps the locator.
        parseText(documentToken);
        _stopAtCaret(_textLocator);
      }
      else if ((token == XMLTokens.TK_XML_ELEMENT ||
                token == XMLTokens.TK_XML_ELEMENT_INCOMPLETE) &&
               startOffset < _caretPosition)
      {
        // The depth of the open scopes lets the tag's namespace declarations go into a scope one
        // level inside its parent.
        _openElements.add(_parseCaretTag(documentToken, namespaceDecls,
                                         scopeStack.size()));
        // No text info means the caret is in a tag.
        _stopAtCaret(null);
      }
      else if (startOffset >= _caretPosition)
      {
        _stopAtCaret(_createEmptyTextLocator(getManager()));
      }
      else
      {
        // In a comment, a processing instruction or the like.
        _stopAtCaret(null);
      }

      return true;
    }

    // DocumentHandler

    public void handleStartElement(ResolvedName elementName,
                                   AttributeDeclarations declarations,
                                   ElementLocator locator)
    {
      ElementDeclaration elementDecl = new ElementDeclaration(declarations);
      elementDecl.setRawElementName(elementName.getRawName());
      elementDecl.setResolvedName(elementName);
      elementDecl.setElementLocator(locator);
      _openElements.add(elementDecl);
    }

    /**
     * An empty element opens and closes at once, so it never stays among the open elements.
     */
    public void handleEmptyElement(ResolvedName elementName,
                                   AttributeDeclarations declarations,
                                   ElementLocator locator)
    {
    }

    public void handleEndElement(ResolvedName elementName,
                                 SimpleLocator locator, boolean empty)
    {
      // The scanner ends the open elements innermost first, one call each.
      _openElements.remove(_openElements.size() - 1);
    }

    public void handleCDATASection(String cdata, SimpleLocator locator)
    {
    }

    public void handleText(String text, TextLocator locator)
    {
      // Only the last text seen is kept. _stopAtCaret sets the final value.
      _textLocator = locator;
    }

    public void handleProcessingInstruction(String piName, String piData,
                                            SimpleLocator locator)
    {
    }

    public void handleXMLDeclaration(String version, String encoding,
                                     String standalone,
                                     DeclarationLocator locator)
    {
    }

    public void handleDocumentType(ResolvedName rootName, String publicId,
                                   String systemId, SimpleLocator locator,
                                   DocumentTypeLocator docTypeLocator)
    {
    }

    public void handleComment(String comment, SimpleLocator locator)
    {
    }

    private void _stopAtCaret(TextLocator textLocator)
    {
      _textLocator = textLocator;
      _atCaret = true;
      // Stopping here keeps the open elements that the scanner would otherwise close at the end of
      // the text.
      stopScanning();
    }

    /**
     * Reads the tag the caret is in the way the scanner reads a tag, into a
     * declaration of its own: its name, its attributes (the namespace
     * declarations among them come into scope) and its locators.
     */
    private ElementDeclaration _parseCaretTag(LexerToken documentToken,
                                              NamespaceDeclarations namespaceDecls,
                                              int depth)
    {
      int startOffset = documentToken.getStartOffset();
      int endOffset = documentToken.getEndOffset();
      LocatorManager manager = getManager();

      ElementDeclaration elementDecl = new ElementDeclaration();
      // A token of at least two characters whose second one is '/' is an end tag, so "</" alone
      // counts as one, while "<" alone counts as a start tag.
      boolean endTag = ((endOffset - startOffset) >= 2 &&
                        getBuffer().getChar(startOffset + 1) == '/');
      elementDecl.setStartTag(!endTag);
      elementDecl.setEndTag(endTag);

      ElementLocator elementLocator =
        manager.createElementLocator(manager.createSimpleLocator(startOffset,
                                                                 endOffset));
      // An incomplete token means the start tag has no closing ">" yet.
      elementLocator.setStartTagComplete(
        documentToken.getToken() == XMLTokens.TK_XML_ELEMENT);
      elementDecl.setElementLocator(elementLocator);

      DocumentScannerScope scope = new DocumentScannerScope(depth);
      Lexer elementLexer = getElementLexer();
      elementLexer.setPosition(startOffset);
      LexerToken elementToken = elementLexer.createLexerToken();
      // Lexing stops at the end of the text or at the first token starting past the tag. Token
      // ends are clipped to the tag, so nothing after it is read as part of it.
      while (elementLexer.lex(elementToken) != 0 &&
             elementToken.getStartOffset() < endOffset)
      {
        parseElementToken(elementToken, elementDecl, namespaceDecls, scope,
                          elementToken.getStartOffset(),
                          Math.min(elementToken.getEndOffset(), endOffset));
      }

      // The last attribute is still the current one.
      String attrRawName = elementDecl.getCurrentAttributeName();
      // Adding the attribute still being typed makes it visible to insight. postProcessAttribute
      // brings it into namespace scope if it is a namespace declaration.
      if (!endTag && attrRawName != null)
      {
        ResolvedName attrName =
          new ResolvedName(attrRawName, namespaceDecls, true);
        String attrValue = elementDecl.getCurrentAttributeValue();
        elementDecl.getAttributeDeclarations()
          .addAttributeDeclaration(attrName, attrValue,
                                   elementDecl.getCurrentAttributeLocator());
        postProcessAttribute(attrName, attrValue, namespaceDecls, scope);
      }

      // The name is resolved only after the attributes, so a prefix declared in this same tag
      // resolves.
      ResolvedName elementName =
        new ResolvedName(elementDecl.getRawElementName(), namespaceDecls);
      elementDecl.setResolvedName(elementName);
      if (!endTag)
        updateAttributeNames(elementName, elementDecl, namespaceDecls, scope);

      return elementDecl;
    }

    private TextLocator _createEmptyTextLocator(LocatorManager manager)
    {
      List<SimpleLocator> contentLocators = new ArrayList<SimpleLocator>(1);
      // This is a zero-length range at the caret, for example 5 to 5 with the caret at 5.
      contentLocators.add(manager.createSimpleLocator(_caretPosition,
                                                      _caretPosition));
      return manager.createTextLocator(contentLocators);
    }

    private final int _caretPosition;
    private final List<ElementDeclaration> _openElements =
      new ArrayList<ElementDeclaration>();
    private NamespaceDeclarations _namespaceDecls;
    private TextLocator _textLocator;
    private boolean _atCaret;
  }

  /**
   * The text source as the scanner reads it.
   */
  private static final class TextSourceBuffer
    implements ReadTextBuffer
  {
    TextSourceBuffer(XmlReadTextSource textSource)
    {
      _textSource = textSource;
    }

    public int getLength()
    {
      return _textSource.getLength();
    }

    public char getChar(int offset)
    {
      return _textSource.getChar(offset);
    }

    public String getString(int offset, int length)
    {
      return _textSource.getString(offset, length);
    }

    public void readLock()
    {
      _textSource.readLock();
    }

    public void readUnlock()
    {
      _textSource.readUnlock();
    }

    public int getLockStatus()
    {
      return _textSource.getLockStatus();
    }

    private final XmlReadTextSource _textSource;
  }

  /**
   * The locators of a location are not kept up to date with later edits.
   */
  private static final LocatorManager _MANAGER = new ReadOnlyLocatorManager(null);

  private final List<ElementDeclaration> _elementDeclarations;
  private final NamespaceDeclarations _namespaceDeclarations;
  private final TextInfo _currentTextInfo;
}
