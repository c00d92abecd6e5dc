package oracle.bali.xml.share;

import java.io.IOException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Supplies the XML parsing services: SAX readers, DOM parsing and the
 * DOMImplementation for new documents.
 */
public interface BaliXmlProvider
{
  /**
   * Returns a new namespace-aware SAX reader.
   */
  public XMLReader getXMLReader();

  /**
   * Parses the source into a new namespace-aware DOM document.
   */
  public Document parseDocument(InputSource source)
    throws IOException, SAXException;

  /**
   * Returns the DOMImplementation of the documents this provider builds.
   */
  public DOMImplementation getDOMImplementation();
}
