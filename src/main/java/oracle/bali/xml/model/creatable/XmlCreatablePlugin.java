package oracle.bali.xml.model.creatable;

import java.util.List;

import oracle.bali.xml.metadata.structured.StructuredMetadataBean;
import oracle.bali.xml.model.XmlContext;

/**
 * This interface represents a metadata plugin that contributes to the set of
 * insertable actions for a context. A plugin will be called during context
 * initialization in order to load the metadata needed, after which it may be
 * called when a set of context-relative nodes are selected for extended
 * resolution into a set of insertion actions.
 * Clients that wish to extend this mechanism should implement this interface.
 *
 * <p>A plugin will be notified before a node is inserting by a user, and the
 * {@link #getCreatables getCreatables} method should evaluate the specified node and
 * current context to determine the available actions that should show up in
 * the menu.</p>
 *
 * <p>The creatable plugin architecture allows multiple plugins to extend and alter
 * the set of available actions. Since a plugin does not know whether other
 * plugins already exist and what these plugins contribute to the menu, the
 * plugin must be careful not to duplicate actions or infiltrate other
 * plugins's actions.</p>

 */
public interface XmlCreatablePlugin {

  /*--------------------------------------------------------------------------*
   * public instance API                                                      *
   *--------------------------------------------------------------------------*/

  /**
   * Returns a list of creatable objects that should be available for the
   * current context. Note that the list of allowable creatables is specified
   * in the metadata. See the class level documentation for more details.
   *
   * @param creationContext the context for which the list of provided creatables
   *                        should be computed
   * 
   * @return List&lt;XmlCreatable&gt; the set of creatables available at the request
   *         position; or an empty list if there were no creatables found
   */
  public List<XmlCreatable> getCreatables(XmlCreationContext creationContext);

  /**
   * Returns a list of preferred creatable objects that should be made available
   * for the current context.
   * 
   * <p>This method is used by editor shortcut menus to "fall back" and attempt
   * to determine which of the creatables it understands should be chosen if
   * it cannot decide on its own what is the best fit for the context.</p>
   * 
   * @param creationContext the object which describes the creation context
   *                        at which the instance of this class should be called
   * @return List&lt;XmlCreatable&gt; list of creatables that are preferred, or
   *         an empty list if there are none
   */
  public List<XmlCreatable> getPreferredCreatables(XmlCreationContext creationContext);


  /**
   * Initialize this plugin for the particular context, using the supplied
   * metadata bean to gain access to relevant metadata.
   *
   * @param context the context to which this plugin is attached
   * @param xformBean the StructuredMetadataBean from which this plugin creation was requested
   */
  public void init(XmlContext context,
                   StructuredMetadataBean xformBean);

}
