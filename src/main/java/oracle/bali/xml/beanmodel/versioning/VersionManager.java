package oracle.bali.xml.beanmodel.versioning;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.proxy.GrammarProviderProxy;
import oracle.bali.xml.metadata.AggregateMetadataProvider;
import oracle.bali.xml.metadata.MetadataProvider;
import oracle.bali.xml.metadata.grammar.GrammarMetadataProvider;
import oracle.bali.xml.metadata.proxy.MetadataProviderProxy;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.event.XmlModelAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implement the GrammarProvider, MetadataProvider and Version generation for the bean model.
 *
 * @param <E> version enum
 */
public abstract class VersionManager<E extends Enum<E>> {

  private XmlContext _context;
  /**
   * Set during field initialization, so a subclass's getDefaultVersion() runs before that
   * subclass's own fields are initialized and must not rely on them.
   */
  private E _currentVersion = getDefaultVersion();
  /**
   * The proxies are created lazily once and then kept; a version change swaps what they wrap, so
   * callers holding them stay valid.
   */
  private GrammarProviderProxy _grammarProvider;
  private MetadataProviderProxy _metadataProvider;  
  /**
   * Built once around the metadata proxy, so it follows version changes through that proxy.
   */
  private MetadataProvider _aggregateMetadataProvider;

  /** Constructs a VersionManager. */
  public VersionManager() {
    super();
  }

  /**
   * Constructs a VersionManager with the specified context.
   *
   * @param context The XML context.
   * @see #setContext
   */
  public VersionManager(XmlContext context) {
    this();
    _context = context;
  }

  /**
   * Returns the current file version.
   * 
   * @return the current version of the file.
   */
  public final E getCurrentVersion() {
    return _currentVersion;
  }

  /**
   * Returns the GrammarProvider for the model, see attachToModel for more details
   * @return the grammar provider.
   */
  public final GrammarProvider getGrammarProvider() {
    // Created on first use for the version current at that time; later changes go through
    // changeUnderlyingGrammarProvider.
    if (_grammarProvider == null) {
      GrammarProvider gProvider = createGrammarProvider(_currentVersion);
      if (gProvider == null) {
        throw new IllegalStateException("Null GrammarProvider returned for version: " + 
                                        _currentVersion);
      }
      _grammarProvider = new GrammarProviderProxy(gProvider);
    }
    
    return _grammarProvider;
  }

  /**
   * Returns the MetadataProvider for the model, see attachToModel for more details
   * @return the metadata provider
   */
  public final MetadataProvider getMetadataProvider() {
    if (_metadataProvider == null) {
      MetadataProvider mdProvider = createMetadataProvider(_currentVersion);
      if (mdProvider == null) {
        throw new IllegalStateException("Null MetadataProvider returned for version: " + 
                                        _currentVersion);
      }
      _metadataProvider = new MetadataProviderProxy(mdProvider);
    }
    // Needs _context set; with a null context the grammar resolver lookup fails here.
    if (_aggregateMetadataProvider==null) {
      Collection<MetadataProvider> mdProviders = new ArrayList<MetadataProvider>();
      mdProviders.add(_metadataProvider);
      // Grammar-derived metadata is added after the version-specific provider.
      mdProviders.add(new GrammarMetadataProvider(_context.getGrammarResolver()));
      _aggregateMetadataProvider = AggregateMetadataProvider.create(mdProviders);
    }
    return _aggregateMetadataProvider;
  }
  
  /**
   * Allows each version to manage prefixes, "prefixed " QualifiedNames based on 
   * the current object version.
   *
   * @param prototype The prototype QualifiedName.
   * @return The assembled prototype.
   */
  public final QualifiedName getVersionQualifiedName(QualifiedName prototype) {
    return getVersionQualifiedNameImpl(prototype, getCurrentVersion());
  }

  /**
   * Allows each version to manage prefixes, "prefixed " QualifiedNames based on
   * the specified object version.
   *
   * @param prototype The prototype QualifiedName.
   * @param version The file version for which to assemble the QualifiedName.
   * @return The assembled prototype.
   */
  public final QualifiedName getVersionQualifiedName(QualifiedName prototype, E version) {
    E testVersion = version;
    
    // A null version falls back to the current version.
    if (testVersion == null) {
      testVersion = getCurrentVersion();
    }
    return getVersionQualifiedNameImpl(prototype, testVersion);
  }

  /**
   * Attaches the listener to the model.
   * 
   * @param model The XML model.
   */
  public void attachToModel(XmlModel model) {
    // The listener reports an attach event as a model change, so the version is read from the
    // document at once.
    model.addModelListener(new VersionManagerModelListener());
  }

  /** @return the version of new files */
  public abstract E getDefaultVersion();

  /**
   * Sets the XML context.
   *
   * @param context The XML context.
   */
  public void setContext(XmlContext context) {
    _context = context;
  }

  /**
   * Adjusts the prototype QualifiedName to the required form using a version-specific prefix.
   *
   * @param prototype The prototype QualifiedName.
   * @param version The file version for which to assemble the QualifiedName.
   * @return The assembled prototype.
   */
  protected QualifiedName getVersionQualifiedNameImpl(QualifiedName prototype, E version) {
    // By default the name is returned unchanged; subclasses override to add version prefixes.
    return prototype;
  }

  /**
   * Initializes the DOM tree for a new file of the given version.
   *
   * @param rootElem The root element for which information needs to be added.
   * @param version The version of the file being created.
   */
  public abstract void initRootForVersion(Element rootElem, E version);

  /**
   * Returns the XML context.
   * 
   * @return the XML context.
   */
  protected XmlContext getContext() {
    return _context;
  }

  /**
   * This method is invoked when document change has led to the version
   * change of the model. Allows sublcasses to do any pre- or post-
   * processing required during version change.
   *
   * @param oldVersion The old version.
   * @param newVersion The new version.
   */
  protected void notifyVersionChanged(E oldVersion, E newVersion) {
  }
  
  /**
   * Returns the version of the specified document.
   * 
   * @param doc The XML document.
   * @return The version of the document.
   */
  protected abstract E getVersion(Document doc);

  /**
   * Called on creation/replacement of the grammar provider whenever 
   * document change causes the version change.
   *
   * @return a new grammar provider for the given version
   * @param version The version of the document.
   */
  protected abstract GrammarProvider createGrammarProvider(E version);

  /**
   * Returns the metadata provider for the specific version.
   * 
   * @param version The XML file version.
   * @return The metadata provider for the specific XML file version.
   */
  protected abstract MetadataProvider createMetadataProvider(E version);
  
  /**
   * Tracks the document's version and retargets the existing provider proxies when it changes.
   */
  private class VersionManagerModelListener extends XmlModelAdapter {
    /**
     * On attaching the listener, make sure the version manager gets the 
     * current version details as soon as possible.
     */
    @Override
    public void listenerAttached(XmlModelEvent evt) {
      modelChanged(evt);
    }
    
    @Override
    public void modelChanged(XmlModelEvent evt) {
      // Only DOM changes can result in version changes
      if (evt.isDomTreeChanged()) {
        Document doc = evt.getModel().getDocument();       
 
        // With no document yet, the current version is kept.
        if (doc != null) {
          E localVersion = getVersion(doc);
                      
          // Ensure the version is not null - if it is, just use the default
          // version
          if (localVersion == null) {
            _LOGGER.log(Level.WARNING, 
                        "GetVersion for the document " + 
                        "returned null, using the default version.");
            localVersion = getDefaultVersion();
          }
                      
          // Notify the self that the version is about to change
          if (_currentVersion != localVersion) {
            // Called before _currentVersion is updated, so subclasses can still see the old state.
            notifyVersionChanged(_currentVersion, localVersion);
            _currentVersion = localVersion;

            // modify the metadata provider
            if (_metadataProvider!=null) {
              MetadataProvider mdProvider = createMetadataProvider(_currentVersion);
              if (mdProvider == null) {
                // A null provider throws after _currentVersion has already been updated, leaving
                // the proxy on the old provider.
                throw new IllegalStateException("Null MetadataProvider returned for version: " + 
                                                _currentVersion);
              }
              _metadataProvider.changeUnderlyingMetadataProvider(mdProvider);
            }

            // modify the grammar provider
            if (_grammarProvider!=null) {
              GrammarProvider gProvider = createGrammarProvider(_currentVersion);
              if (gProvider == null) {
                throw new IllegalStateException("Null GrammarProvider returned for version: " + 
                                                _currentVersion);
              }
              _grammarProvider.changeUnderlyingGrammarProvider(gProvider);
            }
          }
        }
      }
    }
  }
  
  private static final Logger _LOGGER = Logger.getLogger(VersionManager.class.getName());
}
