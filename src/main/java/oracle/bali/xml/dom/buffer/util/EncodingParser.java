package oracle.bali.xml.dom.buffer.util;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.DeclarationLocator;
import oracle.bali.xml.dom.buffer.locator.DocumentTypeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.LocatorManager;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.locator.TextLocator;
import oracle.bali.xml.dom.buffer.parser.AttributeDeclarations;
import oracle.bali.xml.dom.buffer.parser.DocumentHandler;
import oracle.bali.xml.dom.buffer.parser.ResolvedName;
import oracle.bali.xml.dom.buffer.parser.XmlDocumentScanner;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.buffer.TextBuffer;

/**
 * This handler looks for the encoding attribute of the XML declaration. Any markup that cannot
 * precede the declaration stops the scan, so the search stays within the prolog.
 */
public class EncodingParser
  implements DocumentHandler
{
  public EncodingParser(XmlDocumentScanner scanner)
  {
    _scanner = scanner;
  }

  public AttributeLocator findEncodingLocator(ReadTextBuffer buffer)
  {
    // Reset so that a reused parser never returns the locator found in an earlier buffer.
    _encodingLocator = null;
    if (buffer != null)
    {
      LineMap lineMap = null;
      // Only a TextBuffer supplies a line map. Other buffers are scanned with a null line map.
      if (buffer instanceof TextBuffer)
      {
        TextBuffer textBuffer = (TextBuffer)buffer;
        lineMap = textBuffer.getLineMap();
      }
      LocatorManager manager = new LocatorManager(lineMap);
      _scanner.scanDocument(buffer, this, manager);
    }
    return _encodingLocator;
  }

  public void handleXMLDeclaration(
    String version,
    String encoding,
    String standalone,
    DeclarationLocator loc)
  {
    if (_encodingLocator == null)
    {
      _encodingLocator = loc.getEncodingLocator();
    }
    // Once the declaration has been seen, nothing later can hold the encoding.
    _scanner.stopScanning();
  }

  public void handleStartElement(
    ResolvedName name,
    AttributeDeclarations attRecs,
    ElementLocator locator)
  {
    // An element start means the prolog is over without a declaration.
    _scanner.stopScanning();
  }

  public void handleEmptyElement(
    ResolvedName name,
    AttributeDeclarations attRecs,
    ElementLocator locator)
  {
    _scanner.stopScanning();
  }

  public void handleEndElement(
    ResolvedName name,
    SimpleLocator locator,
    boolean isEmpty)
  {
    _scanner.stopScanning();
  }

  /**
   * Text, comments and processing instructions do not end the search, so scanning continues past
   * them.
   */
  public void handleText(
    String text,
    TextLocator locator)
  {
  }

  public void handleCDATASection(
    String text,
    SimpleLocator locator)
  {
    _scanner.stopScanning();
  }

  public void handleComment(
    String text,
    SimpleLocator locator)
  {
  }

  public void handleProcessingInstruction(
    String target,
    String content,
    SimpleLocator locator)
  {
  }

  public void handleDocumentType(
    ResolvedName name,
    String publicID,
    String systemID,
    SimpleLocator locator,
    DocumentTypeLocator docTypeLocator)
  {
    _scanner.stopScanning();
  }


  private XmlDocumentScanner _scanner = null;
  private AttributeLocator _encodingLocator = null;
}
