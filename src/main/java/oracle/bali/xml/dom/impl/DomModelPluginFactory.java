package oracle.bali.xml.dom.impl;

/**
 * Creator of a DomModelPlugin unique to the plugin creator.
 *
 */
public abstract class DomModelPluginFactory
{

  /**
   * Creates this plugin's DomModelPlugin.
   * 
   * @param context Model context of interest.
   * @return The plugin.
   */
  public abstract DomModelPlugin createDomModelPlugin(DomModelPluginContext context);
  
  /**
   * Creates.  Callback from subclass constructors.
   */
  protected DomModelPluginFactory()
  {}
}
