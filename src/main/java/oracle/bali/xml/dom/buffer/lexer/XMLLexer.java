package oracle.bali.xml.dom.buffer.lexer;

import oracle.javatools.parser.AbstractLexer;
import oracle.javatools.parser.LexerToken;

/**
 * An XML lexer.
 * @see oracle.javatools.parser.Lexer
 */
public class XMLLexer
  extends AbstractLexer
  implements XMLTokens
{
  private int lastToken = -1;
  private int startOffset = -1;
  private int endOffset = -1;
  private boolean useLastToken = false;
  private boolean skipComments = false;

  /**
   * Create a new XMLLexer.  The buffer is set to null and the position is
   * set to 0.
   */
  public XMLLexer()
  {
    setTextBuffer(null);
    setPosition(0);
  }

  /**
   * When the XMLLexer finds an XML comment, sets whether the lexer should
   * return the comment as a token or just skip it.
   * @param skipComments true if comments should be skipped; false if they
   * should be returned.
   * @see XMLTokens#TK_XML_COMMENT
   */
  public void setSkipComments(
    boolean skipComments)
  {
   this.skipComments = skipComments;
  }

  /**
   * Read the next XML token.
   * @param lexedToken the LexerToken to fill in
   * @return the next token
   */
  public int lex(
    LexerToken lexedToken)
  {
    // backup() makes the next lex return the same token again without rescanning, using the saved
    // start, end and kind.
    if (useLastToken)
    {
      useLastToken = false;

      // The last token can be found in startOffset, endOffset and lastToken.

      return fillLexerToken(lexedToken);
    }

    int startTextOffset, endTextOffset, currentChar;
    startTextOffset = endTextOffset = -1;

    // Zero means no token yet; the loop runs until some branch sets a nonzero kind.
    lastToken = 0;

    // Reading past the end of the buffer throws IndexOutOfBoundsException. That exception is the
    // only way unterminated comments, tags and sections end, and the catch below turns it into a
    // token that runs to the end of the buffer.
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
          if (startTextOffset == -1)
          {
            startTextOffset = currentPos - 1;
          }
          // Whitespace can end a text run, so endTextOffset follows every whitespace character as
          // well as ordinary text.
          endTextOffset = currentPos;
          break;
        default:
          // Everything else is not allowed and is read per token.
          startOffset = currentPos - 1;
          switch (currentChar)
          {
          case '<':
            if (startTextOffset != -1)
            {
              // Elements cannot be read in non-whitespace text, so return the
              // text found so far.
              lastToken = TK_XML_TEXT;
              // back up the lexer to unread from the new '<'
              --currentPos;
              // Text starts with whitespace, but ends at the beginning of a
              // new tag.
              startOffset = startTextOffset;
            }
            else
            {
              // Read elements, comments, processing instructions and CDATA
              // sections.
              lastToken = TK_XML_ELEMENT_INCOMPLETE;
              // Peeks without advancing, so an element tag is scanned by skipElementTag starting
              // after the '<'.
              currentChar = textBuffer.getChar(currentPos);
              if (currentChar == '!')
              {
                // Comment, CDATA section or document type.
                ++currentPos;
                // A "<!" that is not a comment, CDATA or DOCTYPE becomes a text token that ends
                // right after the "<!".
                lastToken = TK_XML_TEXT;
                currentChar = textBuffer.getChar(currentPos);
                if ((currentChar == '-')
                    && (textBuffer.getChar(currentPos + 1) == '-'))
                {
                  currentPos += 2;

                  lastToken = TK_XML_COMMENT;
                  skipComment();
                  // A skipped comment resets the kind to 0, so the loop goes on and returns the
                  // token after it instead.
                  if (skipComments)
                  {
                    // Dropping comment, so leave state.
                    lastToken = 0;
                    // A skipped comment must not keep the text start from before it, so anything
                    // after it begins a new token.
                    break;
                  }
                  // Return comment token.
                  break;
                }
                else if (currentChar == '[')
                {
                  if ((textBuffer.getChar(currentPos + 1) == 'C')
                      && (textBuffer.getChar(currentPos + 2) == 'D')
                      && (textBuffer.getChar(currentPos + 3) == 'A')
                      && (textBuffer.getChar(currentPos + 4) == 'T')
                      && (textBuffer.getChar(currentPos + 5) == 'A')
                      && (textBuffer.getChar(currentPos + 6) == '['))
                  {
                    lastToken = TK_XML_CDATA;
                    skipCDATASection();
                  }
                  // Ignore other text strings until a valid sequence is found.

                  // Return text token.
                  break;
                }
                else if ((currentChar == 'D')
                         && (textBuffer.getChar(currentPos + 1) == 'O')
                         && (textBuffer.getChar(currentPos + 2) == 'C')
                         && (textBuffer.getChar(currentPos + 3) == 'T')
                         && (textBuffer.getChar(currentPos + 4) == 'Y')
                         && (textBuffer.getChar(currentPos + 5) == 'P')
                         && (textBuffer.getChar(currentPos + 6) == 'E'))
                {
                  lastToken = TK_XML_DOCUMENT_TYPE;
                  skipDocumentType();
                }
                // Ignore other text strings until a valid sequence is found.

                // Return text token.
                break;
              }
              else if (currentChar == '?')
              {
                // Declaration and processing instruction
                ++currentPos;

                lastToken = TK_XML_PROCESSING_INSTRUCTION;
                currentChar = textBuffer.getChar(currentPos);
                if ((currentChar == 'x') &&
                    (textBuffer.getChar(currentPos + 1) == 'm')
                    && (textBuffer.getChar(currentPos + 2) == 'l'))
                {
                  lastToken = TK_XML_DECLARATION;

                  currentChar = textBuffer.getChar(currentPos + 3);
                  // "<?xml" counts as a declaration only when whitespace or '?' follows it; for
                  // example "<?xml-stylesheet" stays a processing instruction.
                  switch (currentChar)
                  {
                  case ' ':
                  case '\t':
                  case '\n':
                  case '\r':
                  case '\f':
                  case '?':
                    skipDeclaration();
                    break;
                  default:
                    // Not a valid declaration, so just a processing
                    // instruction.
                    lastToken = TK_XML_PROCESSING_INSTRUCTION;
                    skipProcessingInstruction();
                    break;
                  }
                }
                else
                {
                  skipProcessingInstruction();
                }
              }
              else
              {
                // Element.
                lastToken = skipElementTag();
              }
            }
            break;
          default:
            // Read text.
            if (startTextOffset == -1)
            {
              startTextOffset = currentPos - 1;
            }
            endTextOffset = currentPos;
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
      // Finish reading text.
      currentPos = textBuffer.getLength();

      if (lastToken == 0)
      {
        // Unfinished token at the end of the text.
        if (startTextOffset != -1)
        {
          // Text token found.
          lastToken = TK_XML_TEXT;
          startOffset = startTextOffset;
        }
        else
        {
          startOffset = currentPos;
        }
      }

      // An unterminated comment at the end of the buffer is dropped as well when comments are
      // skipped. The empty token then starts and ends at the buffer length.
      if (skipComments && (lastToken == TK_XML_COMMENT))
      {
        lastToken = 0;
        startOffset = currentPos;
      }
    }

    // Text tokens end after the last text or whitespace character; every other token ends at the
    // current position.
    if (endTextOffset == -1)
    {
      endOffset = currentPos;
    }
    else
    {
      endOffset = endTextOffset;
    }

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
    // Moving the position makes any saved token stale, so a pending backup is cancelled.
    super.setPosition(offset);

    useLastToken = false;
  }

  /**
   * Skip an XML comment.
   */
  private void skipComment()
  {
    char currentChar;

    while (true)
    {
      currentChar = textBuffer.getChar(currentPos++);
      if ((currentChar == '-')
          && (textBuffer.getChar(currentPos) == '-')
          && (textBuffer.getChar(currentPos + 1) == '>'))
      {
        // Skip the rest of the comment marker.
        currentPos += 2;
        break;
      }
    }

    // Leave the character after the comment open.
  }

  /**
   * Skip to the end of an XML tag.
   * @return the token read; this will be TK_XML_ELEMENT or
   * TK_XML_ELEMENT_INCOMPLETE
   */
  private int skipElementTag()
  {
    // An unclosed tag is reported as incomplete, and the position is left at the next '<' so that
    // tag is still lexed.
    boolean terminatedNormally = skipToTagEnd();

    if (terminatedNormally)
    {
      return TK_XML_ELEMENT;
    }

    return TK_XML_ELEMENT_INCOMPLETE;
  }

  /**
   * Skip a document type element.
   */
  private void skipDocumentType()
  {
    int currentChar;

    // Skip the DOCTYPE keyword.
    currentPos += 7;

    char waitingForEndQuote = 0;
    boolean inSquareBrackets = false;

    while (true)
    {
      currentChar = textBuffer.getChar(currentPos++);

      // Look for a start tag, which indicates a bad document type, or an end
      // marker.
      switch (currentChar)
      {
      case '"':
      case '\'':
        if (waitingForEndQuote != 0)
        {
          // A close quote if waiting for the same quote.
          if (waitingForEndQuote ==  (char)currentChar)
          {
            waitingForEndQuote = 0;
            continue;
          }
        }
        else
        {
          // Wait for the closing quote.
          waitingForEndQuote = (char)currentChar;
          continue;
        }
        break;
      // A '<' outside the internal subset means the DOCTYPE was never closed. The position is
      // backed up so that '<' starts the next token.
      case '<':
        if (!inSquareBrackets)
        {
          // An element in the text.
          // Backup so the start tag can be found next.
          --currentPos;
          return;
        }
        break;
      case '>':
        if ((waitingForEndQuote == 0) && !inSquareBrackets)
        {
          // Closing tag not within quotes or a square brackets.
          return;
        }
        break;
      case '[':
        if (waitingForEndQuote == 0)
        {
          // The document type may have additional information between square
          // brackets.
          inSquareBrackets = true;
          continue;
        }
        break;
      case ']':
        if (waitingForEndQuote == 0)
        {
          // Leave the square brackets.
          inSquareBrackets = false;
          continue;
        }
        break;
      default:
        // Look for the closing symbol.
        continue;
      }
    }
  }

  /**
   * Skip a CDATA block.
   */
  private void skipCDATASection()
  {
    char currentChar;

    // Skip the beginning of the CDATA block.
    currentPos += 7;

    while (true)
    {
      currentChar = textBuffer.getChar(currentPos++);

      // Look for the end marker.
      if ((currentChar == ']') && (textBuffer.getChar(currentPos) == ']')
          && (textBuffer.getChar(currentPos + 1) == '>'))
      {
        currentPos += 2;
        return;
      }
    }
  }

  /**
   * Skip an XML declaration.
   */
  private void skipDeclaration()
  {
    skipToTagEnd();
  }

  /**
   * Skip an XML processing instruction.
   */
  private void skipProcessingInstruction()
  {
    char currentChar;

    while (true)
    {
      currentChar = textBuffer.getChar(currentPos++);
      if ((currentChar == '?') && (textBuffer.getChar(currentPos) == '>'))
      {
        // The end marker has been read.
        ++currentPos;
        return;
      }
    }
  }

  /**
   * Skip to the closing angle bracket of a tag, while remembering quotes.
   * @return <code>true</code> if the tag terminated correctly; a return of
   * <code>false</code> indicates that the tag had an error or was improperly
   * closed
   */
  private boolean skipToTagEnd()
  {
    char waitingForEndQuote = 0;
    int currentChar;

    while (true)
    {
      currentChar = textBuffer.getChar(currentPos++);
      switch (currentChar)
      {
      case '"':
      case '\'':
        // The other kind of quote inside a quoted value is ordinary text. A '<' still ends the tag
        // even inside quotes.
        if (waitingForEndQuote != 0)
        {
          // A close quote if waiting for the same quote.
          if (waitingForEndQuote ==  (char)currentChar)
          {
            waitingForEndQuote = 0;
          }
        }
        else
        {
          // Wait for the closing quote.
          waitingForEndQuote = (char)currentChar;
        }
        break;
      case '<':
        // Incomplete tag found.
        // This will be an error.
        // Back up so the next tag can be found.
        --currentPos;
        return false;
      case '>':
        if (waitingForEndQuote == 0)
        {
          // The element has been find.
          return true;
        }
        break;
      }
    }
  }

  /**
   * Fill in a LexerToken object.
   * @param lexedToken the LexerToken to fill in
   * @return the integer code of the token
   */
  private int fillLexerToken(
    LexerToken lexedToken)
  {
    // Assumes the caller passes a DefaultLexerToken; any other LexerToken type throws
    // ClassCastException.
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
    case TK_XML_ELEMENT:
      return "TK_XML_ELEMENT";
    case TK_XML_ELEMENT_INCOMPLETE:
      return "TK_XML_ELEMENT_INCOMPLETE";
    case TK_XML_COMMENT:
      return "TK_XML_COMMENT";
    case TK_XML_DECLARATION:
      return "TK_XML_DECLARATION";
    case TK_XML_PROCESSING_INSTRUCTION:
      return "TK_XML_PROCESSING_INSTRUCTION";
    case TK_XML_TEXT:
      return "TK_XML_TEXT";
    case TK_XML_CDATA:
      return "TK_XML_CDATA";
    case TK_XML_DOCUMENT_TYPE:
      return "TK_XML_DOCUMENT_TYPE";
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
    case TK_XML_ELEMENT:
      return "XML Element";
    case TK_XML_ELEMENT_INCOMPLETE:
      return "XML Element Incomplete";
    case TK_XML_COMMENT:
      return "XML Comment";
    case TK_XML_DECLARATION:
      return "XML Declaration";
    case TK_XML_PROCESSING_INSTRUCTION:
      return "XML Processing Instruction";
    case TK_XML_TEXT:
      return "XML Text";
    case TK_XML_CDATA:
      return "XML CDATA Section";
    case TK_XML_DOCUMENT_TYPE:
      return "XML Document Type";
    default:
      return "**UNKNOWN**";
    }
  }
}
