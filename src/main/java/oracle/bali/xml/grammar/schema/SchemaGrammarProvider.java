package oracle.bali.xml.grammar.schema;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.GrammarProviderListener;
import oracle.bali.xml.grammar.SimpleType;
import oracle.bali.xml.grammar.Type;

import org.apache.xerces.dom.DOMInputImpl;
import org.apache.xerces.impl.xs.XSImplementationImpl;
import org.apache.xerces.impl.xs.util.StringListImpl;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;

import org.w3c.dom.DOMError;
import org.w3c.dom.DOMErrorHandler;
import org.w3c.dom.DOMLocator;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A GrammarProvider over XML Schemas.  The schemas added are loaded together
 * (with the Xerces XML Schema loader) when a grammar is first asked for, and
 * every namespace they reach through import and include becomes a grammar.
 * A schema that cannot be read is left out and logged.
 */
public class SchemaGrammarProvider
  implements GrammarProvider
{
  /**
   * Creates a provider that reads schemas from their locations.
   */
  public SchemaGrammarProvider()
  {
    this(null);
  }

  /**
   * Creates a provider that asks an EntityResolver for the schema documents
   * the added schemas import, include or redefine.
   * @param entityResolver the resolver, or null to read from the locations
   */
  public SchemaGrammarProvider(EntityResolver entityResolver)
  {
    _entityResolver = entityResolver;
  }

  /**
   * Adds a schema; the grammars are reloaded when next asked for, and the
   * listeners are told.
   * @param schema the location of the schema document
   */
  public void addSchema(URL schema)
  {
    boolean added;
    // Listeners are told only after the lock is released, so they run without holding this
    // provider's monitor. A location already in the set adds nothing, keeps the loaded grammars
    // and tells no one.
    synchronized (this)
    {
      // Schemas are keyed by their external form, so two URLs with the same text count as one
      // schema.
      added = _locations.add(schema.toExternalForm());
      if (added)
        _model = null;
    }
    if (added)
      fireGrammarsChanged();
  }

  @Override
  public Grammar getGrammarForNamespace(String namespace)
  {
    // The namespace is normalized the same way as the components' own namespaces, so lookups match
    // the map's keys.
    return getGrammarMap().get(XsdModel.normalize(namespace));
  }

  @Override
  public synchronized Map<String, Grammar> getGrammarMap()
  {
    if (_model == null)
    {
      // Cleared before each load so that it reports only the errors of this load; the ErrorHandler
      // sets it while the loader runs.
      _loadErrors = false;
      // The set keeps the order in which schemas were added, and the loader gets them in that
      // order. The load runs under the lock, so concurrent callers wait for a single load.
      _model = _load(new ArrayList<String>(_locations));
    }
    return _model.getGrammars();
  }

  @Override
  public void addGrammarProviderListener(GrammarProviderListener listener)
  {
    _listeners.add(listener);
  }

  @Override
  public void removeGrammarProviderListener(GrammarProviderListener listener)
  {
    _listeners.remove(listener);
  }

  /**
   * Returns a built-in type of XML Schema.
   * @param name the type's local name, for example <code>string</code>
   * @return the type, or null if there is no simple built-in type of the name
   */
  public static SimpleType getBuiltInType(String name)
  {
    Type type = XsdModel.BUILT_INS.getType(
      XsdModel.BUILT_INS.getXSModel().getTypeDefinition(name, XsdModel.XSD_NAMESPACE));
    return (type instanceof SimpleType) ? (SimpleType)type : null;
  }

  /**
   * Returns an attribute of the XML Schema instance namespace.
   * @param name <code>type</code>, <code>nil</code>,
   *        <code>schemaLocation</code> or <code>noNamespaceSchemaLocation</code>
   * @return the attribute definition, or null
   */
  public static AttributeDef getXsiAttributeDef(String name)
  {
    return (AttributeDef)XsdModel.XSI.getComponent(
      XsdModel.XSI.getXSModel().getAttributeDeclaration(name, XsdModel.XSI_NAMESPACE));
  }

  // --------------------------------------------------------------------------

  /**
   * Tells the listeners that the grammars changed.
   */
  protected void fireGrammarsChanged()
  {
    // The copy-on-write list iterates a snapshot, so a listener may add or remove listeners while
    // it is being told.
    for (GrammarProviderListener listener : _listeners)
      listener.grammarsChanged(this);
  }

  /**
   * Replaces the schemas; the grammars are reloaded when next asked for.
   * The listeners are not told.
   * @param locations the locations of the schema documents
   */
  protected synchronized void setSchemaLocations(Collection<String> locations)
  {
    _locations.clear();
    _locations.addAll(locations);
    _model = null;
  }

  /**
   * Drops the loaded grammars if a schema could not be read or had errors
   * when they were loaded, so that they are loaded again when next asked for.
   * @return true if the grammars were dropped
   */
  protected synchronized boolean dropGrammarsWithErrors()
  {
    // There is nothing to drop if nothing is loaded or the last load was clean.
    if (_model == null || !_loadErrors)
      return false;
    _model = null;
    return true;
  }

  private XsdModel _load(List<String> locations)
  {
    // With no schemas no loader is run, and only the built-in types are available.
    if (locations.isEmpty())
      return _EMPTY;

    XSModel model = _createLoader().loadURIList(
      new StringListImpl(locations.toArray(new String[locations.size()]), locations.size()));
    // Xerces gives no model for the whole list if one schema fails. With a single location a retry
    // would fail the same way, so the fallback runs only for two or more. It costs one load per
    // location plus one for the survivors.
    if (model == null && locations.size() > 1)
    {
      // a schema that cannot be read spoils the whole list: keep those that
      // load on their own
      List<String> readable = new ArrayList<String>(locations.size());
      for (String location : locations)
      {
        // A fresh loader is used for each probe. Errors in the failing schemas still set
        // _loadErrors, so dropGrammarsWithErrors reloads later even if the fallback succeeded.
        if (_createLoader().loadURI(location) != null)
          readable.add(location);
      }
      if (!readable.isEmpty())
      {
        model = _createLoader().loadURIList(
          new StringListImpl(readable.toArray(new String[readable.size()]), readable.size()));
      }
    }
    // When nothing could be read, the result is the same as having no schemas.
    return (model == null) ? _EMPTY : new XsdModel(model);
  }

  private XSLoader _createLoader()
  {
    XSLoader loader = new XSImplementationImpl().createXSLoader(null);
    // The handler logs problems and sets _loadErrors for anything worse than a warning.
    loader.getConfig().setParameter("error-handler", new ErrorHandler());
    // Without a resolver, Xerces reads the imported and included documents from their locations
    // itself.
    if (_entityResolver != null)
      loader.getConfig().setParameter("resource-resolver", new ResourceResolver());
    return loader;
  }

  /**
   * Logs the problems of the schemas.
   */
  private class ErrorHandler
    implements DOMErrorHandler
  {
    @Override
    public boolean handleError(DOMError error)
    {
      // Errors and fatal errors are serious; warnings are only logged at FINE.
      boolean serious = (error.getSeverity() != DOMError.SEVERITY_WARNING);
      if (serious)
        _loadErrors = true;
      if (_LOGGER.isLoggable(serious ? Level.WARNING : Level.FINE))
      {
        DOMLocator locator = error.getLocation();
        // The location prefix is "uri:line:column: " and is left out when the URI is unknown.
        String where = (locator == null || locator.getUri() == null) ? "" :
          locator.getUri() + ":" + locator.getLineNumber() + ":" +
          locator.getColumnNumber() + ": ";
        _LOGGER.log(serious ? Level.WARNING : Level.FINE, where + error.getMessage());
      }
      // Returning true asks Xerces to go on after the problem, so the rest of the schema still
      // loads.
      return true;
    }
  }

  /**
   * Reads schema documents through the EntityResolver.
   */
  private class ResourceResolver
    implements LSResourceResolver
  {
    @Override
    public LSInput resolveResource(String type, String namespace, String publicId,
                                   String systemId, String baseUri)
    {
      // Returning null makes Xerces resolve the resource in its default way.
      if (systemId == null)
        return null;
      String location = systemId;
      if (baseUri != null)
      {
        try
        {
          location = new URL(new URL(baseUri), systemId).toExternalForm();
        }
        catch (MalformedURLException e)
        {
          // keep the system id as written
        }
      }
      InputSource source;
      try
      {
        // A failing resolver is logged and treated like one that declines, so Xerces falls back to
        // its default.
        source = _entityResolver.resolveEntity(publicId, location);
      }
      catch (SAXException e)
      {
        _LOGGER.log(Level.WARNING, "Cannot resolve " + location, e);
        return null;
      }
      catch (IOException e)
      {
        _LOGGER.log(Level.WARNING, "Cannot resolve " + location, e);
        return null;
      }
      if (source == null)
        return null;
      DOMInputImpl input = new DOMInputImpl();
      input.setPublicId(source.getPublicId());
      // The input keeps a system id so that relative references inside the resolved document can
      // be resolved against it.
      input.setSystemId((source.getSystemId() != null) ? source.getSystemId() : location);
      input.setBaseURI(baseUri);
      input.setByteStream(source.getByteStream());
      input.setCharacterStream(source.getCharacterStream());
      input.setEncoding(source.getEncoding());
      return input;
    }
  }

  /**
   * No schemas: the built-in types alone, whose namespace is no grammar.
   */
  private static final XsdModel _EMPTY = XsdModel.BUILT_INS;

  private static final Logger _LOGGER = Logger.getLogger("oracle.bali.xml.grammar");

  private final EntityResolver _entityResolver;
  private final Set<String> _locations = new LinkedHashSet<String>();
  private final List<GrammarProviderListener> _listeners =
    new CopyOnWriteArrayList<GrammarProviderListener>();
  private XsdModel _model;
  private volatile boolean _loadErrors;
}
