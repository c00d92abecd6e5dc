package oracle.xml.parser.v2;

import java.io.IOException;

import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.util.SecurityManager;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * A namespace-aware SAX parser over the Xerces parser of JAXP. Stand-in for
 * outside code: a small working replacement written from the callers in this
 * tree.
 */
public class SAXParser
{
  /**
   * Creates a non-validating parser.
   */
  public SAXParser()
  {
    SAXParserFactory factory =
      SAXParserFactory.newInstance(_FACTORY_CLASS, SAXParser.class.getClassLoader());
    factory.setNamespaceAware(true);
    try
    {
      _reader = factory.newSAXParser().getXMLReader();
    }
    catch (ParserConfigurationException e)
    {
      throw new IllegalStateException(e);
    }
    catch (SAXException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Sets the language of the error messages.
   * @param locale the locale
   * @throws SAXException if the parser does not support it
   */
  public void setLocale(Locale locale)
    throws SAXException
  {
    _reader.setProperty(_LOCALE_PROPERTY, locale);
  }

  /**
   * Sets the DTD that stands for the document's external subset: the parser
   * then does not load the external DTD the document names.
   * @param dtd the DTD
   */
  public void setDoctype(DTD dtd)
  {
    // Only whether a DTD is set is used here, to stop the named external DTD from loading. Its
    // declarations are never read, unlike the real parser, which uses the given DTD's
    // declarations.
    _doctype = dtd;
  }

  /**
   * Sets the validation mode: 0 does not validate, any other mode validates
   * against the document's DTD.
   * @param mode the validation mode
   */
  public void setValidationMode(int mode)
  {
    _validationMode = mode;
  }

  /**
   * Sets the handler told of warnings and errors.
   * @param handler the handler
   */
  public void setErrorHandler(ErrorHandler handler)
  {
    _reader.setErrorHandler(handler);
  }

  /**
   * Sets a property of the parser. A name ending in
   * "entityExpansionCountLimit" with an Integer value limits how many entity
   * expansions a document may make; other names go to the underlying SAX
   * reader.
   * @param name the property name
   * @param value the value
   * @throws SAXException if the underlying reader does not know the property
   */
  public void setProperty(String name, Object value)
    throws SAXException
  {
    if (name.endsWith(_ENTITY_EXPANSION_LIMIT_SUFFIX) && value instanceof Integer)
    {
      SecurityManager securityManager = new SecurityManager();
      securityManager.setEntityExpansionLimit(((Integer)value).intValue());
      _reader.setProperty(_SECURITY_MANAGER_PROPERTY, securityManager);
    }
    else
    {
      _reader.setProperty(name, value);
    }
  }

  /**
   * Parses a document, telling the error handler of each problem.
   * @param source the document
   * @throws XMLParseException for the error that stops the parse
   * @throws SAXException if the parse fails otherwise
   * @throws IOException if the source can not be read
   */
  public void parse(InputSource source)
    throws SAXException, IOException
  {
    _reader.setFeature(_VALIDATION_FEATURE, _validationMode != 0);
    _reader.setFeature(_LOAD_EXTERNAL_DTD_FEATURE, _doctype == null);
    try
    {
      _reader.parse(source);
    }
    catch (XMLParseException e)
    {
      throw e;
    }
    catch (SAXParseException e)
    {
      throw new XMLParseException(e);
    }
  }

  private static final String _FACTORY_CLASS = "org.apache.xerces.jaxp.SAXParserFactoryImpl";
  private static final String _LOCALE_PROPERTY = "http://apache.org/xml/properties/locale";
  private static final String _SECURITY_MANAGER_PROPERTY =
    "http://apache.org/xml/properties/security-manager";
  private static final String _VALIDATION_FEATURE = "http://xml.org/sax/features/validation";
  private static final String _LOAD_EXTERNAL_DTD_FEATURE =
    "http://apache.org/xml/features/nonvalidating/load-external-dtd";
  private static final String _ENTITY_EXPANSION_LIMIT_SUFFIX = "entityExpansionCountLimit";

  private final XMLReader _reader;
  private DTD _doctype;
  private int _validationMode;
}
