package oracle.bali.xml.dom.impl;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.DomModelContext;
import oracle.bali.xml.dom.whitespace.WhitespaceHandler;

/**
 * APIs here for creating a new DomModel.
 */
public final class DomModelFactory
{
  /**
   * Creates a new default DomModel.
   * 
   * @param domContext context in which to create the model
   * @param pluginFactory factory for plugin applied to the model
   * @return The new model implementation.
   */
  public static DomModel createDomModel(DomModelContext domContext,
                                        DomModelPluginFactory pluginFactory)
  {
    // Uses no whitespace handler.
    return createDomModel(domContext, pluginFactory, null);
  }


  /**
   * @param domContext
   * @param pluginFactory
   * @param whitespaceHandler
   * @return See above.
   */
  public static DomModel createDomModel(DomModelContext domContext,
                                        DomModelPluginFactory pluginFactory,
                                        WhitespaceHandler whitespaceHandler)
  {
    return new DomModelImpl(domContext, 
                            pluginFactory, 
                            whitespaceHandler);
  }


  /**
   * Answer the DomModelPlugin for supporting a DomModel that isn't
   * conventional.  A null plugin is typical.
   * 
   * @param model See above.
   * @return See above.
   */
  public static DomModelPlugin getDomModelPlugin(DomModel model)
  {
    // A model that is not a DomModelImpl always yields a null plugin.
    DomModelPlugin plugin = null;
    if (model instanceof DomModelImpl)
      plugin = ((DomModelImpl)model).getDomModelPlugin();
    return plugin;
  }
  

  // No instances
  private DomModelFactory()
  {}
}
