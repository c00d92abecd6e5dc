/*
 * Opens an in-memory XML string as an editable context. Its grammar comes from the shelf.xsd
 * schema, and its metadata layers shelf-metadata.xml over the superclass's metadata provider.
 * Tests call open, read the buffer back with text, and find nodes with element and root. Both of
 * those methods take the model's read lock around their DOM access and release it in finally.
 */
package oracle.bali.xml.model.datatransfer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.standalone.OracleStandaloneMetadataFactory;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataFileException;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataFileRegistry;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataProvider;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.util.InputStreamProvider;
import oracle.bali.xml.util.StreamXmlContext;

import org.w3c.dom.Element;

/**
 * The editing tests' document: a shelf of books and magazines (namespace
 * {@link #NS}) opened the way a host opens one, with shelf.xsd as its grammar
 * and shelf-metadata.xml as its standalone metadata.
 */
public class ShelfContext
  extends StreamXmlContext
{
  /**
   * This is the namespace element looks names up in; elements in any other namespace are never
   * matched.
   */
  public static final String NS = "urn:test:shelf";

  /**
   * Opens the text.
   */
  public static ShelfContext open(final String text)
    throws IOException
  {
    // The provider re-encodes the same string as UTF-8 on each openInputStream call, so every call
    // gets a fresh stream positioned at its start.
    return new ShelfContext(new InputStreamProvider()
      {
        public InputStream openInputStream()
        {
          return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }
      });
  }

  private ShelfContext(InputStreamProvider provider)
    throws IOException
  {
    super(provider);
  }

  /**
   * Returns the whole text of the buffer.
   */
  public String text()
  {
    // Reads from offset 0 for the full length, so the result holds every edit made so far as
    // serialized text.
    return getTextBuffer().getString(0, getTextBuffer().getLength());
  }

  /**
   * Returns the index-th element of that local name in the document.
   */
  public Element element(String localName, int index)
  {
    XmlModel model = getModel();
    model.acquireReadLock();
    try
    {
      // Gives null when index is past the number of matches, because NodeList.item does and the
      // cast passes null through.
      return (Element) model.getDocument().getElementsByTagNameNS(NS, localName).item(index);
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  /**
   * Returns the document element.
   */
  public Element root()
  {
    XmlModel model = getModel();
    model.acquireReadLock();
    try
    {
      return model.getDocument().getDocumentElement();
    }
    finally
    {
      model.releaseReadLock();
    }
  }

  @Override
  protected GrammarProvider createGrammarProvider()
  {
    SchemaGrammarProvider provider = new SchemaGrammarProvider();
    // shelf.xsd is found through _resource, so it must be on the test classpath next to the
    // metadata file.
    provider.addSchema(_resource("shelf.xsd"));
    return provider;
  }

  @Override
  public MetadataProvider createMetadataProvider()
  {
    StandaloneMetadataFileRegistry registry = new StandaloneMetadataFileRegistry();
    try
    {
      registry.addStandaloneMetadataFile(
        OracleStandaloneMetadataFactory.createStandaloneMetadataFile(_resource("shelf-metadata.xml")));
    }
    catch (StandaloneMetadataFileException e)
    {
      // A metadata file that fails to load is rethrown unchecked, because this override declares
      // no checked exception.
      throw new IllegalStateException(e);
    }
    // The standalone provider wraps the superclass's provider together with the registry that
    // holds the shelf file.
    return new StandaloneMetadataProvider(super.createMetadataProvider(), registry);
  }

  private static URL _resource(String name)
  {
    // The absolute path makes the lookup independent of the calling class's package, and
    // Class.getResource returns null when the file is absent.
    return ShelfContext.class.getResource("/oracle/bali/xml/model/datatransfer/" + name);
  }
}
