package oracle.bali.xml.grammar.instance;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarIdentifier;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;

/**
 * The grammars an instance document names: the schemas of its
 * <code>xsi:schemaLocation</code> and <code>xsi:noNamespaceSchemaLocation</code>
 * attributes, and the DTD of its document type declaration when an
 * {@link XmlInstanceDtdCreator} is given.  The document's model keeps the
 * identifiers up to date; listeners are told only when that changes the
 * grammars (each notice makes the model reparse).  A schema grammar wins
 * over a DTD grammar of the same namespace.
 */
public class XmlInstanceGrammarProvider
  extends SchemaGrammarProvider
{
  /**
   * Creates a provider of the schemas an instance names; DTDs are ignored.
   */
  public XmlInstanceGrammarProvider()
  {
    this(null);
  }

  /**
   * Creates a provider of the schemas and the DTD an instance names.
   * @param dtdCreator the loader of DTDs, or null to ignore DTDs
   */
  public XmlInstanceGrammarProvider(XmlInstanceDtdCreator dtdCreator)
  {
    _dtdCreator = dtdCreator;
  }

  /**
   * Sets the schemas the instance names.
   * @param identifiers the GrammarIdentifiers of the schemas (their
   *        locations are used)
   * @param forceReload true to load the schemas again if they could not all
   *        be read, or had errors, when last loaded
   */
  public void setSchemaIdentifiers(Set identifiers, boolean forceReload)
  {
    // The TreeSet sorts the locations and removes duplicates. The same schemas named in another
    // order therefore compare equal and cause no reparse.
    Set<String> locations = new TreeSet<String>();
    if (identifiers != null)
    {
      for (Object o : identifiers)
      {
        String location = ((GrammarIdentifier)o).getLocation();
        if (location != null)
          locations.add(location);
      }
    }
    List<String> newLocations = new ArrayList<String>(locations);

    boolean changed;
    synchronized (this)
    {
      if (!newLocations.equals(_schemaLocations))
      {
        _schemaLocations = newLocations;
        setSchemaLocations(newLocations);
        changed = true;
      }
      else
      {
        // With unchanged locations, listeners are told only when a forced reload makes
        // dropGrammarsWithErrors return true.
        changed = forceReload && dropGrammarsWithErrors();
      }
    }
    // Listeners are told outside the lock.
    if (changed)
      fireGrammarsChanged();
  }

  /**
   * Sets the DTD the instance names.
   * @param identifier the identifier of the DTD, or null for none
   */
  public void setDtdIdentifier(GrammarIdentifier identifier)
  {
    synchronized (this)
    {
      // This is a null-safe equality check. Naming the same DTD again changes nothing and sends no
      // notice.
      if ((identifier == null) ? (_dtdIdentifier == null) : identifier.equals(_dtdIdentifier))
        return;
      _dtdIdentifier = identifier;
      _dtdGrammar = null;
      // The DTD is loaded lazily on the next getGrammarMap.
      _dtdLoaded = false;
    }
    // Without a creator no DTD is ever loaded, so the grammars did not change.
    if (_dtdCreator != null)
      fireGrammarsChanged();
  }

  @Override
  public synchronized Map<String, Grammar> getGrammarMap()
  {
    Map<String, Grammar> schemaGrammars = super.getGrammarMap();
    Grammar dtd = _getDtdGrammar();
    // A schema grammar wins over a DTD grammar of the same namespace.
    if (dtd == null || schemaGrammars.containsKey(dtd.getTargetNamespace()))
      return schemaGrammars;
    Map<String, Grammar> grammars = new LinkedHashMap<String, Grammar>(schemaGrammars);
    grammars.put(dtd.getTargetNamespace(), dtd);
    return Collections.unmodifiableMap(grammars);
  }

  // --------------------------------------------------------------------------

  private Grammar _getDtdGrammar()
  {
    if (!_dtdLoaded)
    {
      // This is set before loading, so a failed load (null grammar) is not retried until the
      // identifier changes.
      _dtdLoaded = true;
      _dtdGrammar = null;
      if (_dtdCreator != null && _dtdIdentifier != null &&
          _dtdIdentifier.getLocation() != null)
      {
        String location = _dtdCreator.getLocationAlias(_dtdIdentifier.getLocation());
        try
        {
          _dtdGrammar = _dtdCreator.createDtd(new URL(location));
        }
        catch (MalformedURLException e)
        {
          // A malformed alias leaves the DTD grammar null.
          _LOGGER.log(Level.WARNING, "Cannot load DTD " + location, e);
        }
      }
    }
    return _dtdGrammar;
  }

  private static final Logger _LOGGER = Logger.getLogger("oracle.bali.xml.grammar");

  private final XmlInstanceDtdCreator _dtdCreator;
  private List<String> _schemaLocations = Collections.emptyList();
  private GrammarIdentifier _dtdIdentifier;
  private Grammar _dtdGrammar;
  private boolean _dtdLoaded;
}
