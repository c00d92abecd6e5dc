package oracle.bali.xml.model.convert;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.grammar.util.JavaTypeManager;
import oracle.bali.xml.grammar.util.SimpleTypeConverter;
import oracle.bali.xml.metadata.XmlMetadataConstants;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;
import oracle.bali.xml.model.XmlContext;

/**
 * Factory methods for creating {@link ConvertPlugin} objects from
 * structured metadata.
 *
 */
public class ConvertPluginFactory {

  /*--------------------------------------------------------------------------*
   * public static methods                                                    *
   *--------------------------------------------------------------------------*/

  /**
   * Creates a single ConvertPlugin from the supplied metadata bean. Used
   * during XmlContext initialization to instantiate any structured-metadata-based
   * convert plugins. clients do not normally need to use this method.
   *
   * @param context the XmlContext for which the plugin should be created.
   * @param plugin the metadata declaration that defines the plugin  to create
   * @throws IllegalConvertPluginException if the plugin is invalid or
   *           cannot be instantiated
   * @return new ConvertPlugin
   */
  public static ConvertPlugin createConvertPlugin(XmlContext context,
                                                  StructuredMetadataBean plugin) throws IllegalConvertPluginException {
    // first verify the argument beans
    if (plugin == null ||
        !XmlMetadataConstants.CONVERT_PLUGIN.equals(plugin.getName())) {
      // A null bean or one with any other name is rejected before any reflection is attempted, so
      // only declared convert-plugin beans are ever instantiated.
      throw new IllegalConvertPluginException("Unexpected StructuredMetadataBean passed to createConvertPlugin: " + plugin);
    }
    
    // read the class
    String classAttr = plugin.getProperty(XmlMetadataConstants.CLASS_ATTR);
    // With no class attribute the bean is treated as a map declaration and handled by the fixed
    // ConvertMapPlugin class, so a missing attribute never fails here.
    if (classAttr == null) {
      // if not a class it must be a map
      classAttr = "oracle.bali.xml.gui.swing.action.ConvertMapPlugin";
    }

    // all checks passed
    try {
      // The class name is turned into an instance by the converter registered for the
      // Java-class-instance type, not by direct reflection in this class.
      SimpleTypeConverter converter = JavaTypeManager.getInstance().getSimpleTypeConverter(XmlMetadataConstants.TYPE_JAVACLASSINSTANCE);
      // A class that loads but does not implement ConvertPlugin fails this cast; the
      // ClassCastException is caught below like any other failure.
      ConvertPlugin convertPlugin = (ConvertPlugin) converter.convertToJavaType(classAttr, null);
      // init runs before the plugin is returned, so callers only ever receive plugins that were
      // initialized with this context and bean.
      convertPlugin.init(context, plugin);
      return convertPlugin;
    }
    catch(Exception e) {
      // Every failure, including one thrown from init, becomes the same checked exception; the
      // original exception is not passed on as the cause.
      throw new IllegalConvertPluginException("Unexpected class name passed to createConvertPlugins: " + classAttr);
    }
  }
  
  /**
   * Creates a set of ConvertPlugin objects from a list of plugin metadata
   * beans. Typically used during XmlContext instantiation to create the
   * initial set of plugins, although could conceivably be called at other 
   * times.
   *
   * @param context the XmlContext for which the plugins should be created.
   * @param convertPlugins the list of metadata beans declaring the plugins
   * @return List&lt;ConvertPlugin&gt; of plugins that have been created
   */
  public static List<ConvertPlugin> createConvertPlugins(XmlContext context,
                                             List<StructuredMetadataBean> convertPlugins) {
      
    // Always returns a list, empty when nothing could be created, never null.
    List<ConvertPlugin> resultList = new ArrayList<ConvertPlugin>();

    // The list itself is iterated before the null test below, so a null list throws here rather
    // than being skipped.
    for (StructuredMetadataBean plugins: convertPlugins) {

      // Beans that are not convert-plugins containers are skipped silently; only their children
      // become plugins.
      if (convertPlugins == null ||
          !XmlMetadataConstants.CONVERT_PLUGINS.equals(plugins.getName())) {
            continue;
      }
          
      // create a plugin for each child bean
      List<StructuredMetadataBean> pluginList = plugins.getChildren();
      for (StructuredMetadataBean plugin: pluginList) {
        // Each child is created on its own so that one bad plugin is logged and skipped without
        // losing the others.
        try {
            ConvertPlugin result = createConvertPlugin(context, plugin);      
            resultList.add(result);
        }
        catch (IllegalConvertPluginException e) {
          _LOGGER.log(Level.WARNING,"Invalid convert plugin encountered (and ignored)",e);
        }
        catch (RuntimeException rE) {
          // Unchecked failures from the bean or plugin are logged at a higher level but still do
          // not stop the loop.
          _LOGGER.log(Level.SEVERE,"Unexpected exception encountered while processing convert plugins",rE);
        }
      }
    }

    return resultList;
  
  } // createConvertPlugins(XmlContext, List<StructuredMetadataBean>)
  
  /*--------------------------------------------------------------------------*
   * private constructor                                                      *
   *--------------------------------------------------------------------------*/
  
  /**
   * Private constructor because all methods are static
   */
  private ConvertPluginFactory() {
    // no-op
  }
  
  private static final Logger _LOGGER = Logger.getLogger("oracle.bali.xml.model.convert");

} // ConvertPluginFactory
