package oracle.bali.xml.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.Writer;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import oracle.bali.xml.beanmodel.BeanBaseRegistry;
import oracle.bali.xml.beanmodel.versioning.VersionManager;
import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.XmlDeclarationInfo;
import oracle.bali.xml.dom.buffer.BufferDomModelPluginFactory;
import oracle.bali.xml.dom.buffer.DefaultDocumentScannerFactory;
import oracle.bali.xml.dom.buffer.DefaultParserConfiguration;
import oracle.bali.xml.dom.buffer.ParserConfiguration;
import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.util.EncodingUtils;
import oracle.bali.xml.dom.impl.DomModelFactory;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.dom.whitespace.WhitespaceHandler;
import oracle.bali.xml.dom.whitespace.WhitespaceMode;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.grammar.GrammarMetadataProvider;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.share.TextBufferSource;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.buffer.ReadWriteLock;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.xml.parser.v2.XMLDOMImplementation;

import org.w3c.dom.Element;

/**
 * XmlContext subclass used by clients desiring to pass in load and save
 * streams for a document.  The load encoding is taken from the XML encoding
 * attribute if present, otherwise from the detected encoding class of the
 * stream, and the same encoding is used when saving.  StreamXmlContext can
 * optionally be given a whitespace mode, a version manager and bean registries.
 */
public class StreamXmlContext extends XmlContext
{
  /**
   * constructor not specifying version support (use static grammars)
   * or whitespace mode
   * 
   * @param inputStreamProvider provider of the stream to read the document from
   * @throws IOException 
   */
  public StreamXmlContext (InputStreamProvider inputStreamProvider) throws IOException
  {
    this(inputStreamProvider, null);
  }


  /**
   * Constructor specifying a whitespace mode but not any version support
   * 
   * @param inputStreamProvider provider of the stream to read the document from
   * @param mode whitespace scrubbing mode
   * @throws IOException 
   */
  public StreamXmlContext (InputStreamProvider inputStreamProvider, WhitespaceMode mode)
  throws IOException
  {
    this(inputStreamProvider, null, Collections.<BeanBaseRegistry>emptyList(), mode);
  }


  /**
   * Constructor specifying a version manager and registry list
   * 
   * @param inputStreamProvider provider of the stream to read the document from
   * @param manager versioned model support
   * @param registries other models to add (typically to browse XML created by
   *   plugins and other extensions)
   * @throws IOException 
   */
  public StreamXmlContext (InputStreamProvider inputStreamProvider,
                           VersionManager manager,
                           List<BeanBaseRegistry> registries)
  throws IOException
  {
    this(inputStreamProvider, manager, registries, null);
  }


  /**
   * Constructor specifying a version manager or registry list, and a whitespace mode
   * 
   * @param inputStreamProvider provider of the stream to read the document from
   * @param manager versioned model support
   * @param registries other models to add (typically to browse XML created by
   *   plugins and other extensions)
   * @param whitespaceMode implementation-dependent
   * @throws IOException 
   */
  public StreamXmlContext (InputStreamProvider inputStreamProvider,
                           VersionManager manager,
                           List<BeanBaseRegistry> registries,
                           WhitespaceMode whitespaceMode)
  throws IOException
  {
    // Fields are assigned before the stream is read, because setContext(this) and the later
    // create* callbacks read them while the object is still being built.
    _versionMgr = manager;
    _registries = registries;
    _whitespaceMode = whitespaceMode;
    if (_versionMgr != null)
    {
      // The manager gets this context before any model is built, so its metadata and grammar
      // providers can refer back to it.
      _versionMgr.setContext(this);
    }
    InputStream inputStream = null; // this is the stream from the provider
    InputStream inStream = null;    // this is the sequence stream wrapping it
    try
    {
      // get the stream and set the encoding
      inputStream = inputStreamProvider.openInputStream();
      // The returned stream replays the bytes already consumed by the encoding scan, so the reader
      // below still sees the document from its first byte.
      inStream = _setEncoding(inputStream);

      // create a text buffer from the stream
      ReadWriteLock readWriteLock = new ReadWriteLock();
      TextBuffer textBuffer = TextBufferFactory.createTextBuffer(readWriteLock);
      // _loadEncoding is set inside _setEncoding, so this line must come after that call.
      Reader reader = new InputStreamReader(inStream, _loadEncoding);
      textBuffer.read(reader);
      _textBufferSource = new StreamTextBufferSource(textBuffer, readWriteLock);
    }
    finally
    {
      // cleanup
      try
      {
        // Closing the sequence stream also closes the provider stream it wraps, so only one of the
        // two is closed.
        if (inStream != null)
        {
          inStream.close();
        }
        else if(inputStream != null)
        {
          inputStream.close();
        }
      }
      catch (Exception e)
      {
        // cant really recover from this anyway
      }
    }

    // The metadata provider must exist before the model, and finishInitialization runs before
    // setModel so the model is attached to a fully initialized context.
    XmlModel xmlModel = new XmlModel(createMetadataProvider());
    finishInitialization();
    setModel(xmlModel);

    // if there's no XML declaration, supply one with the load encoding
    DomModel domModel = xmlModel.getDomModel();
    boolean hasXmlDecl = false;
    // The declaration is only read under the model's read lock.
    xmlModel.acquireReadLock();
    try
    {
      hasXmlDecl = (domModel.getXmlDeclarationInfo() != null);
    }
    finally
    {
      xmlModel.releaseReadLock();
    }
    // A declaration is added only when the document has none, so an existing declaration and its
    // encoding are never replaced.
    if (!hasXmlDecl)
    {
      domModel.setXmlDeclarationInfo(new XmlDeclarationInfo(XmlDeclarationInfo.VERSION_1_0,
                                                            _loadEncoding,
                                                            null));
    }
  }


  /**
   * Saves the current text buffer content to the specified output stream using
   * the load encoding.
   * 
   * @param outputStream
   * @throws IOException 
   */
  public void save(OutputStream outputStream) throws IOException
  {
    // The writer uses the load encoding, so the saved bytes match the encoding the document
    // declares.
    Writer writer = new OutputStreamWriter(outputStream, _loadEncoding);
    // The writer is not flushed or closed here, so the caller must flush or close the output
    // stream.
    getTextBuffer().write(writer);
  }


  /**
   * Returns the underlying text buffer.
   */
  public TextBuffer getTextBuffer()
  {
    // The buffer source is set in every constructor, so this never returns null after
    // construction.
    return _textBufferSource.getTextBuffer();
  }


  /**
   * Returns the encoding used to read the file.
   */
  public String getLoadEncoding()
  {
    return _loadEncoding;
  }


  /**
   * StreamXmlContext has no external file or URL reference.
   */
  @Override
  public URL getURL()
  {
    return null;
  }


  /**
   * Relative paths are not supported because StreamXmlContext has
   * no external file or URL base reference.
   */
  @Override
  public String getRelativePathForURL(URL absoluteURL)
  {
    // With no base URL, both relative path conversions always give null.
    return null;
  }


  /**
   * Relative paths are not supported because StreamXmlContext has
   * no external file or URL base reference.
   */
  @Override
  public URL getURLForRelativePath(String relativePath)
  {
    return null;
  }


  /**
   * Returns true if the text buffer has been modified after the initial load.
   */
  public boolean isModified()
  {
    return getTextBuffer().isModified();
  }


  /**
   * Creates a buffer based DOM model.
   */
  @Override
  protected final DomModel createSourceDomModel(XmlModel xmlModel)
  {
    BufferDomModelPluginFactory pluginFactory =
      new BufferDomModelPluginFactory(_textBufferSource,
                                      new XMLDOMImplementation(),
                                      getParserConfiguration(),
                                      new DefaultDocumentScannerFactory());

    // An explicit whitespace mode only fills in where an element specifies no mode of its own.
    WhitespaceHandler handler = null;

    // If we're using an externally (non-model)-imposed WhitespaceMode, we
    // need to preempt the handling mechanism at WhitespaceHandler level
    if (_whitespaceMode != null)
    {
      handler = new WhitespaceHandler()
      {
        @Override
        protected WhitespaceMode getElementContentWhitespaceModeImpl(TreeTraversal traversal,
                                                                     Element element,
                                                                     WhitespaceMode specifiedMode)
        {
          // A mode specified for the element wins over the mode passed to the constructor.
          if (specifiedMode != null)
          {
            return specifiedMode;
          }
          else
          {
            return _whitespaceMode;
          }
        }
      };
    }
    else
    {
      // With no explicit mode, the model's own whitespace handler decides.
      handler = xmlModel.getWhitespaceHandler();
    }
    DomModel dom = DomModelFactory.createDomModel(this, pluginFactory, handler);
    return dom;
  }


  /**
   * Creates the metadata provider, taken from the version manager if one
   * was supplied.
   */
  public MetadataProvider createMetadataProvider()
  {
    if (_versionMgr != null)
    {
      // With a version manager, metadata and grammars come from it and ignore the default grammar
      // resolver.
      return _versionMgr.getMetadataProvider();
    }
    else
    {
      return new GrammarMetadataProvider(getGrammarResolver());
    }
  }


  /**
   * Called by createSourceDomModel() to return the parser configuration.  You
   * can override this method to customize parsing in subclasses.  The default
   * implementation here returns the default configuration.
   */
  protected ParserConfiguration getParserConfiguration()
  {
    return new DefaultParserConfiguration();
  }


  /**
   * If this class was created with a VersionManager, return its grammar
   * provider.  Otherwise create a basic provider with the built-in XML
   * schema support.
   */
  @Override
  protected GrammarProvider createGrammarProvider()
  {
    if (_versionMgr != null)
    {
      return _versionMgr.getGrammarProvider();
    }
    else
    {
      return new SchemaGrammarProvider();
    }
  }


  /**
   * Returns VersionManager supplied to the constructor.
   */
  @Override
  protected VersionManager createVersionManager()
  {
    return _versionMgr;
  }


  /**
   * Returns registries supplied to the constructor.
   */
  @Override
  protected List<BeanBaseRegistry> createBeanRegistries()
  {
    return _registries;
  }


  // sets the load encoding:
  // 1.  If the XML declaration states an encoding, use it.
  // 2.  Otherwise use the encoding class detected from the scanned bytes.
  // The scanned bytes are put back in front of the remaining stream.
  private final InputStream _setEncoding(InputStream fileInputStream) throws IOException
  {
    // At most 512 bytes are scanned for the encoding; length is the number actually read and may
    // be smaller for short streams.
    int encodingScanSize = 512;
    byte[] scanArray = new byte[512];
    int length =
      EncodingUtils.fillEncodingScanArray(fileInputStream, scanArray, encodingScanSize);
    _loadEncoding = getEncoding(scanArray, length);
    // Only the length bytes actually read are replayed, ahead of the rest of the original stream.
    ByteArrayInputStream byteStream = new ByteArrayInputStream(scanArray, 0, length);
    SequenceInputStream combinedStream =
      new SequenceInputStream(byteStream, fileInputStream);
    return combinedStream;
  }

  /**
   * Returns the encoding to read a document with, from its first bytes: the encoding that the
   * XML declaration states, otherwise the encoding class detected from the bytes.
   */
  public static String getEncoding(byte[] scanArray, int length)
  {
    String encodingToUse = null;
    String encodingClass = "UTF-8";
    String encodingInFile = null;
    // The byte-based encoding class is used only to decode the scanned bytes well enough to find
    // the declaration's encoding attribute.
    encodingClass = EncodingUtils.getEncodingClass(scanArray, length);
    ReadTextBuffer buffer =
      EncodingUtils.getTemporaryTextBuffer(scanArray, length, encodingClass);

    // the XML declaration's encoding, if any, takes precedence
    AttributeLocator encodingLocator =
      EncodingUtils.getEncodingAttributeLocator(buffer);
    if (encodingLocator != null)
    {
      encodingInFile = EncodingUtils.getAttributeValue(buffer, encodingLocator);
    }
    encodingToUse = encodingClass;
    // An empty encoding attribute counts as absent, so the detected class is used; for example,
    // encoding="" falls back to "UTF-8"-class detection.
    if (encodingInFile != null &&
        encodingInFile.length() > 0)
    {
      encodingToUse = encodingInFile;
    }
    return encodingToUse;
  }

  /**
   * Subclass of TextBufferSource used by StreamXmlContext
   */
  private class StreamTextBufferSource extends TextBufferSource
  {
    private final TextBuffer _textBuffer;
    private final ReadWriteLock _readWriteLock;

    public StreamTextBufferSource(TextBuffer textBuffer,
                                  ReadWriteLock underlyingReadWriteLock)
    {
      _textBuffer = textBuffer;
      _readWriteLock = underlyingReadWriteLock;
    }

    @Override
    public TextBuffer getTextBuffer()
    {
      return _textBuffer;
    }


    @Override
    public ReadWriteLock getUnderlyingReadWriteLock()
    {
      return _readWriteLock;
    }
  }

  /**
   * Not final because it is assigned in _setEncoding rather than directly in the constructor.
   */
  private String _loadEncoding;
  private final TextBufferSource _textBufferSource;
  private final VersionManager _versionMgr;
  private final List<BeanBaseRegistry> _registries;
  private final WhitespaceMode _whitespaceMode;
}
