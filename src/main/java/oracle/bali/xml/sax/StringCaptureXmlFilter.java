/*
 * Passes each SAX event from the parent reader on to this filter's own handlers and, at the same
 * time, writes it as XML text into one buffer. A start tag is left open, flagged by _inStartTag,
 * until the next event decides how it ends. Content closes it with '>', while an immediate
 * endElement turns it into "/>". The constructor registers the filter as the parent's lexical
 * handler, so comments and CDATA sections are also written; those are recorded in the buffer only.
 * getXMLSource closes any pending start tag before returning the text.
 */
package oracle.bali.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * An XMLFilter that passes the events of its parent on and writes them as
 * XML text, which {@link #getXMLSource} returns.
 */
public class StringCaptureXmlFilter extends XMLFilterImpl implements LexicalHandler
{
  /**
   * @param parent the reader whose events are captured
   * @param writeXmlDeclaration whether the text starts with an XML
   *        declaration
   */
  public StringCaptureXmlFilter(XMLReader parent, boolean writeXmlDeclaration)
  {
    super(parent);
    _writeXmlDeclaration = writeXmlDeclaration;
    try
    {
      // Registering here, before any parse, lets the parent call comment and startCDATA on this
      // filter; a parent that rejects the property throws a SAXException subclass, which is
      // swallowed.
      parent.setProperty(_LEXICAL_HANDLER_PROPERTY, this);
    }
    catch (SAXException e)
    {
      // the parent reports no comments or CDATA sections
    }
  }

  /**
   * Returns the XML text captured so far.
   */
  public String getXMLSource()
  {
    // After startElement("a") alone the buffer holds "<a", so this appends '>' and returns "<a>";
    // the call changes state, and later content continues after that '>'.
    _closeStartTag();
    return _buffer.toString();
  }

  @Override
  public void startDocument() throws SAXException
  {
    if (_writeXmlDeclaration)
      _buffer.append("<?xml version=\"1.0\"?>\n");
    super.startDocument();
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes atts)
    throws SAXException
  {
    _closeStartTag();
    _buffer.append('<').append(qName);
    for (int i = 0; i < atts.getLength(); i++)
    {
      _buffer.append(' ').append(atts.getQName(i)).append("=\"");
      // Attribute values are escaped with quotes on, since they are written between double quotes.
      _escape(atts.getValue(i), true);
      _buffer.append('"');
    }
    // The '>' is held back so endElement can still write "/>".
    _inStartTag = true;
    super.startElement(uri, localName, qName, atts);
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // No content came since the start tag, so an empty element comes out as "<a/>" rather than
    // "<a></a>".
    if (_inStartTag)
    {
      _buffer.append("/>");
      _inStartTag = false;
    }
    else
    {
      _buffer.append("</").append(qName).append('>');
    }
    super.endElement(uri, localName, qName);
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    _closeStartTag();
    String text = new String(ch, start, length);
    // Inside a CDATA section text is written raw; escaping it would put a literal "&lt;" into the
    // section.
    if (_inCDATA)
      _buffer.append(text);
    else
      _escape(text, false);
    super.characters(ch, start, length);
  }

  @Override
  public void processingInstruction(String target, String data) throws SAXException
  {
    _closeStartTag();
    _buffer.append("<?").append(target);
    if (data != null && data.length() > 0)
      _buffer.append(' ').append(data);
    _buffer.append("?>");
    super.processingInstruction(target, data);
  }

  public void comment(char[] ch, int start, int length)
  {
    _closeStartTag();
    _buffer.append("<!--").append(ch, start, length).append("-->");
  }

  public void startCDATA()
  {
    _closeStartTag();
    _buffer.append("<![CDATA[");
    _inCDATA = true;
  }

  public void endCDATA()
  {
    _buffer.append("]]>");
    _inCDATA = false;
  }

  public void startDTD(String name, String publicId, String systemId)
  {
  }

  public void endDTD()
  {
  }

  public void startEntity(String name)
  {
  }

  public void endEntity(String name)
  {
  }

  private void _closeStartTag()
  {
    // Every content event calls this first, so a pending start tag is closed exactly once.
    if (_inStartTag)
    {
      _buffer.append('>');
      _inStartTag = false;
    }
  }

  private void _escape(String text, boolean inAttribute)
  {
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // Each character is checked once, so nothing is escaped twice: "a<b&c" becomes
      // "a&lt;b&amp;c", and '"' becomes "&quot;" only in attribute values.
      if (c == '<')
        _buffer.append("&lt;");
      else if (c == '&')
        _buffer.append("&amp;");
      else if (c == '>')
        _buffer.append("&gt;");
      else if (c == '"' && inAttribute)
        _buffer.append("&quot;");
      else
        _buffer.append(c);
    }
  }

  private final StringBuilder _buffer = new StringBuilder();
  private final boolean _writeXmlDeclaration;
  private boolean _inStartTag;
  private boolean _inCDATA;

  private static final String _LEXICAL_HANDLER_PROPERTY =
    "http://xml.org/sax/properties/lexical-handler";
}
