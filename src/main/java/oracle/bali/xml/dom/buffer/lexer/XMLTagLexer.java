package oracle.bali.xml.dom.buffer.lexer;

import oracle.javatools.parser.AbstractLexer;
import oracle.javatools.parser.LexerToken;

/**
 * An XML tag lexer.
 * @see oracle.javatools.parser.Lexer
 */
public class XMLTagLexer
  extends AbstractLexer
  implements XMLTagTokens
{
  private int lastToken = -1;
  private int startOffset = -1;
  private int endOffset = -1;
  private boolean useLastToken = false;
  private boolean skipSymbols = false;
  private int nextNameType;

  /**
   * Create a new XMLTagLexer.  The buffer is set to null and the position is
   * set to 0.
   */
  public XMLTagLexer()
  {
    setTextBuffer(null);
    setPosition(0);
  }

  /**
   * When the XMLTagLexer finds an XML tag symbol, sets whether the lexer should
   * return the tag as a token or just skip it.
   * @param skipSymbols true if symbols should be skipped; false if they
   * should be returned.
   * @see XMLTagTokens#TK_SYMBOL
   */
  public void setSkipSymbols(
    boolean skipSymbols)
  {
   this.skipSymbols = skipSymbols;
  }

  /**
   * Read the next XML element token.  This include symbols and the element
   * name.
   * @param lexedToken the LexerToken to fill in
   * @return the next token
   */
  public int lex(
    LexerToken lexedToken)
  {
    if (useLastToken)
    {
      useLastToken = false;

      // The last token can be found in startOffset, endOffset and lastToken.

      return fillLexerToken(lexedToken);
    }

    int currentChar;

    lastToken = 0;

    try
    {
      while (true)
      {
        currentChar = textBuffer.getChar(currentPos++);
        switch (currentChar)
        {
        case ' ':
        case '\t':
        case '\r':
        case '\n':
        case '\f':
          // These characters are allowed, but they do not form text by
          // themselves.
          break;
        default:
          // Everything else is not allowed and is read per token.
          startOffset = currentPos - 1;
          switch (currentChar)
          {
          // There is no break here on purpose: '=' is returned as a symbol and also marks the next
          // name as an attribute value.
          case '=':
            // Attribute value.
            nextNameType = TK_ATTRIBUTE_VALUE;
          case '<':
          case '?':
          case '/':
          case '>':
            // Tag symbol.
            lastToken = TK_SYMBOL;
            // A skipped symbol still updates nextNameType, so '=' affects the next name even when
            // symbols are not returned.
            if (skipSymbols)
            {
              // Dropping symbol, so leave state.
              lastToken = 0;
              break;
            }
            // Return symbol token.
            break;
          default:
            // Read name or value.
            lastToken = nextNameType;
            nextNameType = TK_ATTRIBUTE_NAME;
            // Backs up so skipNameOrValue sees the first character, in case it is a quote.
            --currentPos;
            skipNameOrValue();
            break;
          }
          break;
        }

        if (lastToken != 0)
        {
          break;
        }
      }
    }
    catch (IndexOutOfBoundsException e)
    {
      // Finish reading.
      currentPos = textBuffer.getLength();

      // When the buffer runs out inside a name or value, the token is cut off at the buffer end.
      // When it runs out during whitespace or skipped symbols, an empty kind-0 token is returned
      // at the end.
      if (lastToken == 0)
      {
        // Beginning of token at the end of the text.
        startOffset = currentPos;
      }
    }

    endOffset = currentPos;
    useLastToken = false;

    return fillLexerToken(lexedToken);
  }

  /**
   * Set a flag to read the last token again.
   */
  public void backup()
  {
    useLastToken = true;
  }

  /**
   * Set the current position in the buffer.
   * @param offset the offset into the buffer
   */
  public void setPosition(
    int offset)
  {
    super.setPosition(offset);

    useLastToken = false;

    // Each new position starts a tag again, so the first name read is taken as the element name.
    nextNameType = TK_ELEMENT_NAME;
  }

  /**
   * Skip a name or value.
   * @param recognizeOpenSquareBracket if true, an unquoted square bracket
   * ends the name or value; otherwise, it is part of it
   * @return the position after the name or value
   */
  public int skipNameOrValue(
    boolean recognizeOpenSquareBracket)
  {
    char waitingForEndQuote = 0;
    char currentChar;

    while (true)
    {
      currentChar = textBuffer.getChar(currentPos++);
      switch (currentChar)
      {
      case ' ':
      case '\t':
      case '\r':
      case '\n':
      case '\f':
      case '=':
      case '?':
      case '/':
      case '>':
        if (waitingForEndQuote == 0)
        {
          // String terminator indicated while not in quotes.
          --currentPos;
          return currentPos;
        }
        break;
      case '<':
        // A new tag always ends the name or value, even within quotes.
        --currentPos;
        return currentPos;
      case '[':
        if (recognizeOpenSquareBracket && (waitingForEndQuote == 0))
        {
          --currentPos;
          return currentPos;
        }
        break;
      case '"':
      case '\'':
        if (waitingForEndQuote != 0)
        {
          // A close quote if waiting for the same quote.
          if (waitingForEndQuote ==  currentChar)
          {
            waitingForEndQuote = 0;
          }
        }
        else
        {
          // Wait for the closing quote.
          waitingForEndQuote = currentChar;
        }
        break;
      }
    }
  }

  /**
   * Skip a name or value.
   */
  private void skipNameOrValue()
  {
    skipNameOrValue(false);
  }

  /**
   * Fill in a LexerToken object.
   * @param lexedToken the LexerToken to fill in
   * @return the integer code of the token
   */
  private int fillLexerToken(
    LexerToken lexedToken)
  {
    DefaultLexerToken outToken = (DefaultLexerToken)lexedToken;

    outToken.setToken(lastToken);
    outToken.setStartOffset(startOffset);
    outToken.setEndOffset(endOffset);

    return lastToken;
  }

  /**
   * The Java symbolic name of an XML token.
   * @param token the integer token
   * @return the symbolic name
   */
  public static String tokenToString(
    int token)
  {
    switch (token)
    {
    case TK_ELEMENT_NAME:
      return "TK_ELEMENT_NAME";
    case TK_ATTRIBUTE_NAME:
      return "TK_ATTRIBUTE_NAME";
    case TK_ATTRIBUTE_VALUE:
      return "TK_ATTRIBUTE_VALUE";
    case TK_SYMBOL:
      return "TK_SYMBOL";
    default:
      return "**UNKNOWN**";
    }
  }

  /**
   * The text description of a token.
   * @param token the integer token
   */
  public static String tokenToText(
    int token)
  {
    switch (token)
    {
    case TK_ELEMENT_NAME:
      return "Element name";
    case TK_ATTRIBUTE_NAME:
      return "Attribute name";
    case TK_ATTRIBUTE_VALUE:
      return "Attribute value";
    case TK_SYMBOL:
      return "Tag symbol";
    default:
      return "**UNKNOWN**";
    }
  }
}
