package oracle.bali.xml.model.creatable;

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
 * Factory methods for creating {@link XmlCreatablePlugin} objects from
 * structured metadata.
 *
 */
public class XmlCreatablePluginFactory {

  /*--------------------------------------------------------------------------*
   * public static methods                                                    *
   *--------------------------------------------------------------------------*/

  /**
   * Creates a single XmlCreatablePlugin from the supplied metadata bean. Used
   * during XmlContext initialization to instantiate any strutured-metadata-based
   * creatable plugins. Clients do not normally need to use this method directly.
   *
   * @param context the XmlContext for which the plugin should be created.
   * @param plugin the metadata declaration that defines the plugin to create
   * @throws IllegalCreatablePluginException if the plugin is invalid or
   *           cannot be instantiated
   * @return new XmlCreatablePlugin for the specified xform creatable-plugin bean
   */
  public static XmlCreatablePlugin createCreatablePlugin(XmlContext context,
                                                  StructuredMetadataBean plugin) throws IllegalCreatablePluginException {
    // first verify the argument beans
    if (plugin == null ||
        !XmlMetadataConstants.CREATABLE_PLUGIN.equals(plugin.getName())) {
      // A null bean or one with any other name is rejected before any reflection is attempted.
      throw new IllegalCreatablePluginException("Unexpected StructuredMetadataBean passed to createCreatablePlugin: " + plugin);
    }
    
    // read the class
    String classAttr = plugin.getProperty(XmlMetadataConstants.CLASS_ATTR);
   
    // all checks passed
    try {
      // Unlike the convert factory there is no default class, so a missing class attribute reaches
      // the converter as null and fails into the exception below.
      SimpleTypeConverter converter = JavaTypeManager.getInstance().getSimpleTypeConverter(XmlMetadataConstants.TYPE_JAVACLASSINSTANCE);
      // A class that does not implement XmlCreatablePlugin fails this cast and is reported like
      // any other failure.
      XmlCreatablePlugin creatablePlugin = (XmlCreatablePlugin) converter.convertToJavaType(classAttr, null);
      // init runs before the plugin is returned, so callers only receive initialized plugins.
      creatablePlugin.init(context, plugin);
      return creatablePlugin;
    }
    catch(Exception e) {
      // Every failure, including one from init, becomes this checked exception without the
      // original cause.
      throw new IllegalCreatablePluginException("Unexpected class name passed to createCreatablePlugins: " + classAttr);
    }
  }
  
  /**
   * Creates a set of XmlCreatablePlugin objects from a list of plugin metadata
   * beans. Typically used during XmlContext instantiation to create the
   * initial set of plugins, although could conceivably be called at other
   * times.
   * <p/>
   * The <code>creatablePlugins</code> constitutes a list of plugins that adhere
   * to this grammar:
   * <pre>
   *
   *  &lt;metadata-declarations version="1.0"&gt;
   *    &lt;xform usage         = "*"&gt;
   *           &lt;creatable-plugins&gt;
   *               &lt;creatable-plugin class="someJavaClass"/&gt;
   *               &lt;creatable-plugin class="someOracleMapPath"&gt;  
   *               &lt;creatable-plugins&gt;
   *    &lt;/xform&gt;
   *  &lt;/metadata-declarations&gt;
   * </pre>
   * 
   * @param context the XmlContext for which the plugins should be created.
   * @param creatablePlugins List of beans describing the metadata plugins
   * @return List&lt;XmlCreatablePlugin&gt; of plugins that have been created; will
   *         be a list with zero or more elements
   */
  public static List<XmlCreatablePlugin> createCreatablePlugins(XmlContext context,
                                             List<StructuredMetadataBean> creatablePlugins) {

    // Always returns a list, empty when nothing could be created, never null.
    List<XmlCreatablePlugin> resultList = new ArrayList<XmlCreatablePlugin>();

    // A null list throws here, before the null test below is reached.
    for (StructuredMetadataBean plugins: creatablePlugins) {

      // Beans that are not creatable-plugins containers are skipped silently.
      if (creatablePlugins == null ||
          !XmlMetadataConstants.CREATABLE_PLUGINS.equals(plugins.getName())) {
            continue;
      }
          
      // create a plugin for each child bean
      List<StructuredMetadataBean> pluginList = plugins.getChildren();

      for (StructuredMetadataBean plugin: pluginList) {
        // Each child is created on its own so one bad declaration does not stop the rest.
        try {
          XmlCreatablePlugin result = createCreatablePlugin(context, plugin);      
          resultList.add(result);          
        }
        catch (IllegalCreatablePluginException e) {
          _LOGGER.log(Level.WARNING,"Invalid creatable plugin encountered (and ignored)",e);
        }
        catch (RuntimeException rE) {
          // Unchecked failures are logged at a higher level but processing continues.
          _LOGGER.log(Level.SEVERE,"Unexpected exception encountered while processing creatable plugins",rE);
        }
      }
    }
    return resultList;
  
  } // createCreatablePlugins(XmlContext, List<StructuredMetadataBean>)
  
  /*--------------------------------------------------------------------------*
   * private constructor                                                      *
   *--------------------------------------------------------------------------*/
  
  /**
   * Private constructor because all methods are static
   */
  private XmlCreatablePluginFactory() {
    // no-op
  }
  
  /*=====================
   * private utilities
   *=====================*/

  /**
   * Creates an instance of the given class, or returns null if that fails
   */
  private static <T> T _instantiate(Class<T> clazz) {
    try {
      // Requires an accessible no-argument constructor; any failure is logged and turned into
      // null.
      return clazz.newInstance();
    }
    catch(Exception e) {
      _LOGGER.log(Level.WARNING,"Could not instantiate class " + clazz,e);
      return null;
    }
  }

  private static final Logger _LOGGER = Logger.getLogger("oracle.bali.xml.model.creatable");
} // XmlCreatablePluginFactory
