/*
 * Builds BufferDom model plugins by keeping one text buffer source, DOM implementation, parser
 * configuration and document scanner factory, and handing those same four objects to each
 * BufferDomModel it creates.
 */
package oracle.bali.xml.dom.buffer;

import oracle.bali.xml.dom.impl.DomModelPlugin;
import oracle.bali.xml.dom.impl.DomModelPluginContext;
import oracle.bali.xml.dom.impl.DomModelPluginFactory;
import oracle.bali.xml.share.TextBufferSource;
import oracle.bali.xml.share.UnknownTextBufferSource;
import oracle.javatools.buffer.TextBuffer;

import org.w3c.dom.DOMImplementation;

public class BufferDomModelPluginFactory
  extends DomModelPluginFactory
{
  public BufferDomModelPluginFactory(
    TextBuffer textBuffer,
    DOMImplementation domImpl, 
    ParserConfiguration parserConfiguration, 
    DocumentScannerFactory docScannerFactory)
  {
    // Wraps a bare TextBuffer in an UnknownTextBufferSource, so both constructors end up storing a
    // source of the same kind.
    this(new UnknownTextBufferSource(textBuffer), domImpl,
      parserConfiguration, docScannerFactory);
  }
  
  public BufferDomModelPluginFactory(
    TextBufferSource textBufferSource,
    DOMImplementation domImpl, 
    ParserConfiguration parserConfiguration, 
    DocumentScannerFactory docScannerFactory)
  {
    // References are stored without null checks, so a null argument reaches every model created
    // later.
    _textBufferSource = textBufferSource;
    _domImpl = domImpl;
    _parserConfiguration = parserConfiguration;
    _docScannerFactory = docScannerFactory;
  }
  
  public DomModelPlugin createDomModelPlugin(DomModelPluginContext context)
  {
    // Each call yields a new plugin for the given context, but all plugins share the factory's
    // collaborators.
    return new BufferDomModel(context, _textBufferSource, _domImpl, 
      _parserConfiguration, _docScannerFactory);
  }
  
  private TextBufferSource _textBufferSource;
  private DOMImplementation _domImpl;
  private ParserConfiguration _parserConfiguration;
  private DocumentScannerFactory _docScannerFactory;
}
