package oracle.bali.xml.model.metadata;

import java.util.EventObject;

import oracle.bali.xml.grammar.resolver.GrammarResolverEvent;
import oracle.bali.xml.model.XmlMetadataResolver;

/**
 * A property change event for an <code>XmlMetadataResolver<code>.
 */
public final class XmlMetadataResolverEvent
  extends EventObject
{
  /**
   * @param source the <code>XmlMetadataResolver</code>
   * in which the property change occurred.
   */
  public XmlMetadataResolverEvent(XmlMetadataResolver source)
  {
    super(source);
  }// constructor
  
    
  public XmlMetadataResolverEvent(XmlMetadataResolver source, 
                                  GrammarResolverEvent grammarChangeDetails)
  {
    super(source);
    // A null value here makes hasGrammarChangeDetails() return false, the same as with the
    // one-argument constructor.
    _grammarChangeDetails = grammarChangeDetails;
  }// constructor
  
  public boolean hasGrammarChangeDetails()
  {
    // Call this before getGrammarChangeDetails(), which returns null when no details were
    // supplied.
    return _grammarChangeDetails != null;
  }// hasGrammarChangeDetails
  
 
  public GrammarResolverEvent getGrammarChangeDetails()
  {
    return _grammarChangeDetails;
  }// getGrammarChangeDetails
  
  /**
   * @return the <code>XmlMetadataResolver</code> 
   * in which a property change occurred.
   */
  public XmlMetadataResolver getXmlMetadataResolver()
  {
    // The cast always succeeds because both constructors accept only an XmlMetadataResolver as the
    // source.
    return (XmlMetadataResolver)getSource();
  }// getXmlMetadataResolver

  private GrammarResolverEvent _grammarChangeDetails = null;
  
}// XmlMetadataResolverEvent
