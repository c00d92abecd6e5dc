package oracle.bali.xml.tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.BufferDomModelPluginFactory;
import oracle.bali.xml.dom.buffer.DefaultDocumentScannerFactory;
import oracle.bali.xml.dom.buffer.DefaultParserConfiguration;
import oracle.bali.xml.dom.buffer.util.EncodingUtils;
import oracle.bali.xml.dom.impl.DomModelFactory;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.util.StreamXmlContext;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.xml.parser.v2.XMLDOMImplementation;

/**
 * XmlContext for use doing batch operations on models, without a UI.
 */
public class StandaloneXmlContext extends XmlContext
{
  public StandaloneXmlContext(URL url) throws IOException
  {
    this(url, null);
  }


  public StandaloneXmlContext(InputStream stream) throws IOException
  {
    this(null, stream);
  }
  
  
  private StandaloneXmlContext(URL url, InputStream stream) throws IOException
  {
    // At least one source is required; when both are given, the stream is read and the URL is kept
    // only for getURL().
    if (stream == null && url == null)
    {
      throw new IllegalArgumentException("need either url or stream");
    }
    
    // Only a stream opened here is closed here; a caller's stream stays open for the caller to
    // close.
    boolean openedStream = false;
    if (stream == null)
    {
      stream = url.openStream();
      openedStream = true;
    }
    else if (url == null)
    {
      // We need some sort of URL, let's make one up.
      url = getClass().getResource(System.identityHashCode(this) + 
                                   ".xml");
    }

    _url = url;
    
    try
    {
      // Input is decoded with the encoding that the document declares, found as StreamXmlContext
      // finds it; the scanned bytes are read again from the mark.
      stream = new BufferedInputStream(stream);
      stream.mark(EncodingUtils.DEFAULT_ENCODING_SCAN_SIZE);
      byte[] scanArray = new byte[EncodingUtils.DEFAULT_ENCODING_SCAN_SIZE];
      int length = EncodingUtils.fillEncodingScanArray(stream, scanArray, scanArray.length);
      stream.reset();
      _encoding = StreamXmlContext.getEncoding(scanArray, length);
      Reader reader = new InputStreamReader(stream, _encoding);
      
      // The buffer must be filled before finishInitialization() and setModel(), since
      // createSourceDomModel() builds the DOM from _buffer.
      _buffer = createTextBuffer();
      _buffer.read(reader);
      
      finishInitialization();
      setModel(createXmlModel());
    }
    finally
    {
      if (openedStream)
      {
        stream.close();
      }
    }
  }


  @Override
  public URL getURL()
  {
    return _url;
  }

  public static void updateFile(
    String fileName,
    StandaloneXmlUpdater updater
  )
  {
    try 
    {
      URL url = new File(fileName).toURL();
      
      StandaloneXmlContext context = new StandaloneXmlContext(url);
      
      context.getLogger().addHandler(new StreamHandler(System.out, new SimpleFormatter()));
      
      updater.updateModel(context.getModel());
      
      context.save(url);
    }
    catch (Exception e)
    {
      // Failures are only printed; the caller gets no exception and the file may be left unsaved.
      e.printStackTrace();
    }
  }

  /**
   * Resolves the path against this context's URL; null when the context has no URL.
   */
  @Override
  public URL getURLForRelativePath(String relativePath)
  {
    try
    {
      return (_url == null) ? null : new URL(_url, relativePath);
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }


  /**
   * Returns the URL relative to this context's URL where it lies beside or below it, otherwise
   * its absolute form; null when the context has no URL.
   */
  @Override
  public String getRelativePathForURL(URL absoluteURL)
  {
    try
    {
      return (_url == null) ? null :
        _url.toURI().resolve(".").relativize(absoluteURL.toURI()).toString();
    }
    catch (URISyntaxException e)
    {
      return null;
    }
  }


  public void save(OutputStream stream) throws IOException
  {
    // Output uses the encoding the document was read with.
    Writer writer = new OutputStreamWriter(stream, _encoding);
    
    // The writer is not flushed or closed here, so a caller's stream may still need flushing to
    // receive buffered characters.
    _buffer.write(writer, false);
  }


  public void save(URL url) throws IOException
  {
    // A file URL is written to its file, decoded from the URL, since its URL connection gives no
    // output; other URLs need a connection that supports output.
    OutputStream stream = URLFileSystem.openOutputStream(url);
    try
    {
      save(stream);
    }
    finally
    {
      stream.close();
    }
  }
  

  protected XmlModel createXmlModel()
  {
    return new XmlModel();
  }


  protected TextBuffer createTextBuffer()
  {
    return TextBufferFactory.createTextBuffer();
  }


  @Override
  protected DomModel createSourceDomModel(XmlModel xmlModel)
  {
    BufferDomModelPluginFactory pluginFactory =
      new BufferDomModelPluginFactory(_buffer,
                                      new XMLDOMImplementation(),
                                      new DefaultParserConfiguration(),
                                      new DefaultDocumentScannerFactory());
                                      
    DomModel dom =
      DomModelFactory.createDomModel(this,
                                                  pluginFactory,
                                                  xmlModel.getWhitespaceHandler());
                                                  
    return dom;
  }


  private URL _url;
  private String _encoding;
  private final TextBuffer _buffer;
}
