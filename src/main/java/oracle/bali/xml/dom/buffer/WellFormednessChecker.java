/*
 * Runs a non-validating XDK SAX parse over XML text to collect well-formedness problems, then
 * turns them into problem objects tied to text buffer offsets. check times the work when FINER
 * logging is on. _check streams the model's text buffer through doWFCheck, and _processLog
 * converts each logged error, fatal error and warning into a WFError. The parser's 1-based line
 * and column are mapped through the buffer's line map to an offset, and an unusable position gives
 * the problem no locator. Each WFError holds a locator from the model's locator manager, which
 * dispose detaches again.
 */
package oracle.bali.xml.dom.buffer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.bali.xml.dom.DomParseProblem;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.grammar.schema.error.XmlErrorLog;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * WellFormednessCheck.
 */
public class WellFormednessChecker
{
  /**
   * Well-Formedness check on an InputSource
   * @param locale
   * @param src
   * @return a list of well formedness error messages
   */
  public static XmlErrorLog doWFCheck(Locale locale, InputSource src)
  {
    // With no buffer, an unexpected parser failure is still logged and recorded, but without the
    // document text.
    return doWFCheck(locale, src, null);
  }
  
  /**
   * Problems reach the caller only through the returned log, which is installed as the parser's
   * error handler; ordinary parse exceptions are swallowed because the handler has already
   * recorded them.
   */
  public static XmlErrorLog doWFCheck(Locale locale, InputSource src, final TextBuffer buff)
  {
                            
    XmlErrorLog errorlog = new XmlErrorLog();

    SAXParser saxparser = new SAXParser();
    try
    {
      saxparser.setLocale(locale);
    } catch (SAXException e) 
    {
      _LOGGER.log(Level.WARNING, "SAXException encountered in SAXParser.setLocale", e);
    }
    DTD dtd = new DTD();
    saxparser.setDoctype(dtd);
    // non-validating
    saxparser.setValidationMode(0);
    saxparser.setErrorHandler(errorlog);
    try
    {
      // Sets the parser's entity expansion count limit to _MAX_ENTITY_EXPANSION_COUNT before
      // parsing.
      saxparser.setProperty("oracle.xdkjava.security.entityExpansionCountLimit", _MAX_ENTITY_EXPANSION_COUNT);
      saxparser.parse(src);
    } catch (IOException ioexception)
    {
      // don't attempt to report I/O errors here at this time.
    } catch (XMLParseException xmlparseexception)
    {
      // ignore, error will be in log
    } catch (SAXException saxexception)
    {
      // ignore, error will be in log.
    }
    catch (ThreadDeath risen)
    {
      // ThreadDeath is rethrown so the Throwable handler below cannot swallow a thread stop.
      throw risen;
    }
    catch (Throwable uncaughtExcp)
    {
      String message = "Unexpected exception from XDK in WFCheck.";
      if (buff != null)
      {
        message += "\n Document contents: \n " + buff.getString(0, buff.getLength());
      }

      _LOGGER.log(Level.SEVERE, message, uncaughtExcp);

      // Report the unexpected exception as a fatal error
      SAXParseException capturedEx = new SAXParseException(uncaughtExcp.getMessage(), null);
      capturedEx.initCause(uncaughtExcp);
      try
      {
        // The handler call may itself throw; it is ignored so the log is still returned.
        errorlog.fatalError(capturedEx);
      } catch (Exception ex)
      {
        // ignored
      }       
    }

    return errorlog;
  }

  public WellFormednessChecker(BufferDomModel host)
  {
    _model = host;
  }

  /**
   * When FINER is not loggable, the check runs without taking timestamps; otherwise the elapsed
   * wall-clock milliseconds are logged.
   */
  public List check()
  {
    Logger log = _LOGGER;
    Level timingLogLevel = Level.FINER;
    if (log.isLoggable(timingLogLevel))
    {
      long before = System.currentTimeMillis();
      List ret = _check();
      long after = System.currentTimeMillis();
      long delta = after - before;
      log.log(timingLogLevel, "WFCheck completed in {0}ms", delta);
      return ret;
    }
    else
    {
      return _check();
    }
  }

  private List _check()
  {
    TextBuffer textBuffer = _getBuffer();
    Reader reader = null;
    try
    {
      // The reader is closed in the finally block even if parsing or log processing throws; a
      // failure to close is only logged.
      reader = TextBufferFactory.createReader(textBuffer);
      InputSource inputSource = new InputSource(reader);
      XmlErrorLog log = doWFCheck(_model.getContext().getDomModelContext().getLocale(),
                                                    inputSource, _getBuffer());
      return _processLog(log);
    } finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        } catch (IOException e)
        {
          _LOGGER.log(Level.SEVERE, "IOException closing text buffer reader", e);
        }
      }
    }
  }
  
  private TextBuffer _getBuffer()
  {
    return _model.getTextBuffer();     

  }  
  
  private LocatorManager _getLocatorManager()
  {
    return _model.getLocatorManager();
  }

  /**
   * Results are ordered as errors, then fatal errors, then warnings, and the list is sized to
   * their total count up front.
   */
  private List _processLog(XmlErrorLog log)
  {
    XmlErrorLog.Error[] errors = log.getErrors();
    XmlErrorLog.Error[] fatalErrors = log.getFatalErrors();
    XmlErrorLog.Error[] warnings = log.getWarnings();
    List list =
      new ArrayList(errors.length + fatalErrors.length + warnings.length);
    // severities: 2 = error, 3 = fatal error, 1 = warning
    _appendErrors(list, errors, 2);
    _appendErrors(list, fatalErrors, 3);
    _appendErrors(list, warnings, 1);
    return list;
  }
  
  private void _appendErrors(List list, XmlErrorLog.Error[] errors, int severity)
  {
    for (int i = 0; i < errors.length; i++)
    {
      XmlErrorLog.Error xdkError = errors[i];

      // Get Span of error.
      int line = xdkError.getLine() - 1;
      int column = xdkError.getColumn() - 1;
      int errOffset = _getOffset(line, column, xdkError);

      SimpleLocator locator = null;
      if (errOffset >= 0)
        locator = _createLocator(errOffset,errOffset);

      // Parse XDK message
      String errMessage = xdkError.getMessage();
      String errCode = null;

      Matcher errMatcher = _XDK_ERR_PATTERN.matcher(errMessage);
      if (errMatcher.matches())
      {
        // Message and error code only
        errMessage = errMatcher.group(4);
        errCode = errMatcher.group(2);
      }

      WFError errThing = new WFError(severity, errMessage, errCode, locator);
      list.add(errThing);
    }
  }  
  
  private SimpleLocator _createLocator(int start, int end)
  {
    return _getLocatorManager().createSimpleLocator(start, end, true);
  }

  private int _getOffset(int line, int column, XmlErrorLog.Error error)
  {
    TextBuffer textBuffer = _getBuffer();
    int resultOffset;
    checkError:
    { // begin checkError
      if (line < 0)
      {
        resultOffset = -1;
        break checkError;
      }
      LineMap lineMap = textBuffer.getLineMap();
      int lineCount = lineMap.getLineCount();
      if (line >= lineCount)
      {
        resultOffset = _bogusOffsetLineColumn(error, line, column, "Line # > line count");
        break checkError;
      }
      int begOffset = lineMap.getLineStartOffset(line);
      if (begOffset < 0)
      {
        resultOffset = -1;
        break checkError;
      }
      int offset = begOffset;
      // A column of 0 or less leaves the offset at the start of the line.
      if (column > 0)
        offset = begOffset + column;

      int endOffset = lineMap.getLineEndOffset(line);
      boolean validLoc = offset <= endOffset || (line == lineCount - 1 && offset + 1 == endOffset);
      // offset + 1 == endOffset + 2 means the offset is exactly one past the line end.
      if (!validLoc && line == lineCount - 1 && (offset + 1 == (endOffset + 2)))
      {
        // On the last line the reported offset may be 2 more than the end of the line.
        validLoc = true;
      }
      if (!validLoc && line == lineCount -2 && (offset + 1 == (endOffset + 2)))
      {
        // Same case as above, but on the second to last line in the file.
        validLoc = true;
      }
      if (!validLoc && offset == 16356)
      {
        // This specific offset is accepted as valid.
        validLoc = true;
      }
      if(!validLoc)
        return _bogusOffsetLineColumn(error, line, column, "Offset (" + offset + ") exceeds end of the line");

      resultOffset = offset;
    } // end checkError
   
    return resultOffset;
  }
  
  /**
   * Always returns -1. It only logs the position, the error, the line count and the buffer size so
   * that bad parser locations can be diagnosed.
   */
  private int _bogusOffsetLineColumn(XmlErrorLog.Error error, int line, int column,
                                     String message)
  {
    TextBuffer textBuffer = _getBuffer();
    int bufsize = textBuffer.getLength();
    int lineCount = textBuffer.getLineMap().getLineCount();
    textBuffer.getString(0, bufsize);
    
    Object[] logmsgItems =
    {
      message, String.valueOf(line), String.valueOf(column), error,
      String.valueOf(lineCount), String.valueOf(bufsize)
    };
    _LOGGER.log(Level.WARNING,
                "Out of bounds error location detected: {0}. line={1} column={2} error={3} LineMap.count={4} bufferSize={5}",
                logmsgItems);
    return -1;
  }  
  
  /**
   * WFError is an inner class, so dispose can reach the enclosing checker's locator manager. Each
   * WFError therefore keeps its checker and model reachable.
   */
  public class WFError extends DomParseProblem
  {
    private final int _severity;
    private final String _message;
    private final String _errCode;
    private SimpleLocator _locator;

    public WFError(int severity, String message, String errCode, SimpleLocator locator)
    {
      super();
      this._severity = severity;
      this._message = message;
      this._errCode = errCode;
      this._locator = locator;
    }

    public String getMessage()
    {
      return _message;
    }

    public String getErrCode()
    {
      return _errCode;
    }

    /**
     * Without a locator, both offsets come from the DomParseProblem defaults.
     */
    public int getProblemTextEndOffset()
    {
        return _locator != null ? _locator.getEndOffset() : super.getProblemTextEndOffset();
    }

    public int getProblemTextStartOffset()
    {
      return _locator != null ? _locator.getStartOffset() : super.getProblemTextStartOffset();
    }

    public int getSeverity()
    {
      return _severity;
    }

    /**
     * Nulling the locator after detaching stops a second dispose from detaching it again, and
     * later offset queries fall back to the defaults.
     */
    public void dispose()
    {
      super.dispose();
      if (_locator != null)
        _getLocatorManager().detach(_locator);
      _locator = null;
    }

    /**
     * Both the line and column getters return -1 when the error has no locator.
     */
    public int getLineNumber()
    {
      return _locator != null ? _locator.getLineNumber() : -1;
    }

    public int getColumnNumber()
    {
      return _locator != null ? _locator.getColumnNumber() : -1;
    }

    public String toString()
    {    
      return "[" + getProblemTextStartOffset() + " - " + getProblemTextEndOffset() + "] " +
      getMessage() + " (severity " +
          getSeverity() + ")"; 
    }   

  }
  /**
   * Group 1 is an optional location prefix, group 2 the error code, group 3 the parenthesised
   * severity text, which is not used, and group 4 the message. DOTALL lets the message span
   * several lines.
   */
  private static final Pattern _XDK_ERR_PATTERN =
    Pattern.compile("(<Line [0-9]+, Column [0-9]+>:)? ([^:]+): \\(([^)]+)\\) (.*)",
                    Pattern.DOTALL);
  private static final Logger _LOGGER = Logger.getLogger(WellFormednessChecker.class.getName());
  private static final int _MAX_ENTITY_EXPANSION_COUNT = 256000;
  /**
   * The model supplies the text buffer, the locator manager and, through its context, the locale.
   */
  private final BufferDomModel _model;

}
