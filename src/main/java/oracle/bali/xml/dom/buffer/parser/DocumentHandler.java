package oracle.bali.xml.dom.buffer.parser;

import oracle.bali.xml.dom.buffer.locator.DeclarationLocator;
import oracle.bali.xml.dom.buffer.locator.DocumentTypeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.locator.TextLocator;

/**
 * Interface used to communicate callbacks from the DocumentScanner to
 * clients.
 */
public interface DocumentHandler
{
  /**
   *  Receive notification of the beginning of an element.
   *
   *  @param elementName The ResolvedName of the element that started.
   *  @param declarations  The specified or defaulted attributes.
   *  @param locator The ElementLocator that describes the element's location.
   */
  public void handleStartElement(ResolvedName elementName,
                                 AttributeDeclarations declarations,
                                 ElementLocator locator);

  /**
   *  Receive notification of an element is self-closing.
   *
   *  @param elementName The ResolvedName of the element that started.
   *  @param declarations  The specified or defaulted attributes.
   *  @param locator The ElementLocator that describes the element's location.
   */
  public void handleEmptyElement(ResolvedName elementName,
                                 AttributeDeclarations declarations,
                                 ElementLocator locator);

  /**
   *  Receive notification of the end of an element.
   *  @param elementName The ResolvedName of the element that ended.
   *  @param locator The SimpleLocator that describes the element's location.
   *  @param empty Indicates whether the startElement event was for an
   *               empty element or not.
   */
  public void handleEndElement(ResolvedName elementName,
                               SimpleLocator locator, boolean empty);

  /**
   *  Receive notification of a section of character data that is entirely
   *  in a CDATA section.
   *  @param cdata The CDATA section characters
   *  @param locator The SimpleLocator that describes the text's location.
   */
  public void handleCDATASection(String cdata, SimpleLocator locator);

  /**
   * Receive notification of a series of characters that may or may not
   * include embedded entities.
   *
   * @param text The character data
   * @param locator The TextLocator that describes the text's location.
   */
  public void handleText(String text, TextLocator locator);

  /**
   *  Receive notification of a processing instruction.
   *
   *  @param piName The potential local name portion of the target
   *  of the processing instruction.  This may have an embedded
   *  namespace prefix.
   *  @param piData The data for the processing instruction.  This may
   *  be empty or null.
   *  @param locator The SimpleLocator that describes the text's location.
   */
  public void handleProcessingInstruction(String piName,
                                           String piData,
                                           SimpleLocator locator);

  /**
   * Indicates we've just finished parsing the XML declaration,
   * providing information about this parsing session.  This also
   * handles the text declaration of external parsed entities,
   * which are similar but not identical, since they might
   * not contain a version of their own.
   * @param version A version number string, or null if no XML version
   *                was found.
   * @param encoding An encoding string indicating the encoding of this
   *                 parsing session, or null if no encoding was found.
   * @param standalone A standalone string indicating whether this is a
   *                   standalone instance document, or null if no
   *                   standalone attribute was found.
   *
   * @param locator The DeclarationLocator used to compute the offsets
   *                of each part of the XML declaration.
   */
  public void handleXMLDeclaration(String version,
                                   String encoding,
                                   String standalone,
                                   DeclarationLocator locator);

  /**
   * Indicates we've just finished parsing the document type declaration.
   *
   * @param rootName The ResolvedName of the root element in the document.
   * @param publicId The public ID of the external subset in the parsed file,
   *                 or null if it's not specified.
   * @param systemId The system ID of the external subset in the parsed file,
   *                 or null if it's not specified.
   * @param locator The SimpleLocator that describes the text's location.
   * @param docTypeLocator The DocumentTypeLocator that describes the doctype's
   *                       location.
   */
  public void handleDocumentType(ResolvedName rootName,
                                 String publicId,
                                 String systemId,
                                 SimpleLocator locator,
                                 DocumentTypeLocator docTypeLocator);


  /**
   * Indicates we've found comment text.
   *
   * @param comment The comment text.
   * @param locator The SimpleLocator that describes the text's location.
   */
  public void handleComment(String comment, SimpleLocator locator);
}
