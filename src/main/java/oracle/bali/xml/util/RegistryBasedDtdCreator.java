/*
 * Supplies DTD grammars and system IDs for XML instance documents by delegating to DtdRegistry and
 * DtdLoadingUtils. getInstance creates a single instance on first use, and the private constructor
 * stops other code from creating more. getLocationAlias maps an external form to a local copy when
 * the registry knows one.
 */
package oracle.bali.xml.util;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.instance.XmlInstanceDtdCreator;
import oracle.jdeveloper.xml.dtd.DtdLoadingUtils;
import oracle.jdeveloper.xml.dtd.DtdRegistry;
import oracle.jdeveloper.xml.dtd.grammar.DtdGrammar;

/**
 * Implementation of XmlInstanceDtdCreator that handles generic DTD processing
 * for XML instance documents. This class is essentially a wrapper for DtdRegistry.
 */
public class RegistryBasedDtdCreator extends XmlInstanceDtdCreator
{
  public static XmlInstanceDtdCreator getInstance()
  {
    if (_sInstance == null)
    {
      _sInstance = new RegistryBasedDtdCreator();
    }
    return _sInstance;
  }
  
  public Grammar createDtd(URL dtdLocation)
  {
    DtdGrammar dtdGrammar = null;
    try
    {
      // The location is passed both as its external-form string and as the URL. Any exception is
      // logged as a warning and yields a null grammar, so callers must handle null.
      dtdGrammar = DtdLoadingUtils.loadDtd( null, null, dtdLocation.toExternalForm(), null, true, true, dtdLocation);
    }
    catch (Exception e)
    {
      _getLogger().log( Level.WARNING, "Errors processing DTD:" + dtdLocation.toString(), e ); //NOI18N
      dtdGrammar = null;
    }
    return (Grammar) dtdGrammar;
  }
  
  public String getSystemId( String namespaceURI )
  {
    return DtdRegistry.getSystemId( namespaceURI );
  }
  
  public String getLocationAlias( String externalForm )
  {
    String aliasLocation = externalForm;
    // When the registry has no local location, the input string is returned unchanged.
    URL dtdLocation = DtdRegistry.getLocalSystemIdLocation( externalForm );
    if( dtdLocation != null )
    {
      aliasLocation = dtdLocation.toExternalForm();
    }
    return aliasLocation;
  }
  
  private RegistryBasedDtdCreator(){}

  /**
   * Created on first use and named after the grammar package rather than this class.
   */
  private static Logger _getLogger()
  {
    if( _logger == null )
        _logger = Logger.getLogger( "oracle.bali.xml.grammar" );
    return _logger;
  }

  private static Logger _logger = null;
  private static XmlInstanceDtdCreator _sInstance = null;
}
