/*
 * Supplies the default scanner: every createDocumentScanner call returns a new XmlDocumentScanner,
 * so callers never share one.
 */
package oracle.bali.xml.dom.buffer;

import oracle.bali.xml.dom.buffer.parser.DocumentScanner;
import oracle.bali.xml.dom.buffer.parser.XmlDocumentScanner;

public final class DefaultDocumentScannerFactory extends DocumentScannerFactory
{

  @Override
  public DocumentScanner createDocumentScanner()
  {
    return new XmlDocumentScanner();
  }

}
