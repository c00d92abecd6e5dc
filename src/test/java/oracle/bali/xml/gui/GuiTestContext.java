/*
 * Builds a GuiXmlContext for tests whose source document lives in an in-memory text buffer filled
 * from a string. The constructor reads the text and registers the standalone metadata file
 * order-metadata.xml. It then builds an XmlModel whose metadata combines that file with
 * grammar-based metadata, finishes the context's initialization and attaches the model. The
 * overridden createGrammarProvider supplies the order.xsd schema, and createSourceDomModel builds
 * the DOM model over the same buffer, so getText shows every committed edit. Static helpers read
 * the view's selection under its read lock and set it inside a transaction.
 */
package oracle.bali.xml.gui;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.BufferDomModelPluginFactory;
import oracle.bali.xml.dom.buffer.DefaultDocumentScannerFactory;
import oracle.bali.xml.dom.buffer.DefaultParserConfiguration;
import oracle.bali.xml.dom.impl.DomModelFactory;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.metadata.grammar.GrammarMetadataProvider;
import oracle.bali.xml.metadata.standalone.OracleStandaloneMetadataFactory;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataFileRegistry;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataProvider;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.task.NonDomMutationTransactionTask;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.xml.parser.v2.XMLDOMImplementation;

import org.w3c.dom.Node;

/**
 * The host of the gui tests: a GuiXmlContext over a text, with the test
 * schema order.xsd and its metadata order-metadata.xml.
 */
public class GuiTestContext extends GuiXmlContext
{
  public GuiTestContext(String text) throws Exception
  {
    // _buffer is final and is filled first; createSourceDomModel hands this same buffer to the DOM
    // plugin factory, so the document text has to be in it before any DOM model is built from it.
    _buffer = TextBufferFactory.createTextBuffer();
    _buffer.read(new StringReader(text));

    StandaloneMetadataFileRegistry registry = new StandaloneMetadataFileRegistry();
    registry.addStandaloneMetadataFile(
      OracleStandaloneMetadataFactory.createStandaloneMetadataFile(resource("order-metadata.xml")));
    // The model's metadata provider wraps a grammar-based provider built on this context's grammar
    // resolver together with the registry that holds the order-metadata.xml file.
    XmlModel model = new XmlModel(
      new StandaloneMetadataProvider(new GrammarMetadataProvider(getGrammarResolver()), registry));
    // The context finishes its own initialization before the model is attached with setModel.
    finishInitialization();
    setModel(model);
  }

  /**
   * Returns a resource of the tests of this package.
   */
  public static URL resource(String name)
  {
    // The path is absolute on the classpath, so name is taken relative to the package directory;
    // Class.getResource returns null when no such resource exists.
    return GuiTestContext.class.getResource("/oracle/bali/xml/gui/" + name);
  }

  /**
   * Returns the first node selected in the view.
   */
  public static Node getSelectedNode(XmlView view)
  {
    // The lock is released in finally, so an exception from the selection lookup cannot leave the
    // view read-locked; the result is null when nothing is selected.
    view.acquireReadLock();
    try
    {
      return view.getSelection().getFirstSelectedNode();
    }
    finally
    {
      view.releaseReadLock();
    }
  }

  /**
   * Selects the node in the view.
   */
  public static void select(XmlView view, final Node node)
  {
    // The selection change runs as a NonDomMutationTransactionTask on the view, because it alters
    // model state without touching the DOM; node is final so the anonymous task can read it.
    new NonDomMutationTransactionTask()
    {
      @Override
      protected void performTask(AbstractModel model)
      {
        model.getSelection().set(node);
      }
    }.run(view);
  }

  /**
   * Makes the gui the active gui.
   */
  public void activate(XmlGui gui)
  {
    // setActiveGui gets both the new gui and the one stored before, and whatever it returns
    // becomes the stored active gui.
    _activeGui = setActiveGui(gui, _activeGui);
  }

  /**
   * Returns the document text.
   */
  public String getText() throws Exception
  {
    StringWriter writer = new StringWriter();
    // The DOM model is built on this buffer, so the written text includes every edit committed
    // through the model.
    _buffer.write(writer, false);
    return writer.toString();
  }

  @Override
  public XmlGui getActiveGui()
  {
    return _activeGui;
  }

  @Override
  public URL getURL()
  {
    // The test document has no backing file, so this method and both path lookups below return
    // null.
    return null;
  }

  @Override
  public URL getURLForRelativePath(String path)
  {
    return null;
  }

  @Override
  public String getRelativePathForURL(URL url)
  {
    return null;
  }

  @Override
  protected GrammarProvider createGrammarProvider()
  {
    SchemaGrammarProvider grammars = new SchemaGrammarProvider();
    grammars.addSchema(resource("order.xsd"));
    return grammars;
  }

  @Override
  protected DomModel createSourceDomModel(XmlModel xmlModel)
  {
    // The DOM is parsed from, and kept in, _buffer, using the Oracle parser's DOM implementation
    // and the default parser and scanner settings.
    BufferDomModelPluginFactory pluginFactory =
      new BufferDomModelPluginFactory(_buffer,
                                      new XMLDOMImplementation(),
                                      new DefaultParserConfiguration(),
                                      new DefaultDocumentScannerFactory());
    return DomModelFactory.createDomModel(this, pluginFactory, xmlModel.getWhitespaceHandler());
  }

  /**
   * Holds the document text; it is shared by the DOM model and getText.
   */
  private final TextBuffer _buffer;
  /**
   * Stays null until activate is called.
   */
  private XmlGui _activeGui;
}
