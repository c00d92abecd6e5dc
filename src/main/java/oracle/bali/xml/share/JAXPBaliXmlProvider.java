/*
 * Parses XML into DOM documents and supplies a DOMImplementation through a caller-given JAXP
 * DocumentBuilderFactory, which the constructor itself switches to namespace-aware, non-validating
 * mode with external entities off where supported. Each call builds a fresh DocumentBuilder from
 * that shared factory.
 */
package oracle.bali.xml.share;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.bali.share.util.UnhandledException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class JAXPBaliXmlProvider implements BaliXmlProvider
{
  public JAXPBaliXmlProvider(DocumentBuilderFactory factory)
  {
    _factory = factory;
    _factory.setNamespaceAware(true);
    _factory.setValidating(false);

    // If the factory rejects a feature, the exception is swallowed and the factory's own entity
    // settings stay; a rejection of the first feature also skips the second.
    try
    {
      // external entities are not resolved while parsing
      _factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      _factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (ParserConfigurationException pce)
    {
      // the factory does not support these features
    }
  }

  /**
   * {@inheritDoc}
   */
  public XMLReader getXMLReader()
  {
    throw new UnsupportedOperationException("sax method not implemented");
  }

  /**
   * {@inheritDoc}
   */
  public Document parseDocument(InputSource source)
    throws IOException, SAXException
  {
    try
    {
      DocumentBuilder b = _factory.newDocumentBuilder();

      return b.parse(source);
    }
    catch (ParserConfigurationException pce)
    {
      // Builder configuration failures become a SAXException carrying the original cause, so
      // callers handle only the declared exception types.
      SAXException saxe = new SAXException("JAXP error");
      saxe.initCause(pce);
      throw saxe;
    }
  }


  /**
   * Returns the DOMImplementation 
   */
  public DOMImplementation getDOMImplementation()
  {
    try
    {
      DocumentBuilder b = _factory.newDocumentBuilder();

      return b.getDOMImplementation();
    }
    catch (ParserConfigurationException pce)
    {
      throw new UnhandledException(pce);
    }
  }

  private final DocumentBuilderFactory _factory;

}
