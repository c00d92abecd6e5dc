package oracle.bali.xml.model.convert;

import java.util.List;

import oracle.bali.xml.metadata.structured.StructuredMetadataBean;
import oracle.bali.xml.model.XmlContext;

import org.w3c.dom.Node;

/**
 * This interface represents a metadata plugin that contributes to the set of
 * convert actions available for a context. A plugin will be called to update
 * the set of "convertable" entities when a user selects one or more nodes,
 * and the returned list of {@link Convertible} instances describes
 * additional "everyday" conversions between node types.
 * This plugin only acts on leafs/singleton
 * and creates a Convertible to support this grammar structure:
 * <grammar-defintion>
 *  <declarations>
 *    <elements>
 *     <element name="node1" />
 *     <element name="node2" />
 *  <declarations>
 *  <metadata>
 *   <xform>
 *    <model-creator-plugins>
 *     <model-creator-plugin class="oracle.bali.xml.gui.swing.action.ConvertMapPlugin" />
 *   <xform>
 *  <metadata>
 * <productions>
 *  <production name="node1">
 *    <element name="node2" />
 *  </production>
 * </productions>
 * </grammar-definition>
 *
 *
 * A ConvertPlugin will be notified before a context menu is invoked, and the
 * {@link #getConvertibles} method should evaluate the specified node and
 * current context to determine the available actions that should show up in
 * the context menu.
 *
 * The ConvertPlugin architecture allows multiple plugins to extend and alter
 * the set of available actions. Since a plugin does not know whether other
 * plugins already exist and what these plugins contribute to the menu, the
 * plugin must be careful not to duplicate actions or infiltrate other
 * plugins's actions.

 */
public interface ConvertPlugin
{
  /**
   * Returns a list of {@link Convertible} objects that should be available
   * given the specified context and Node. This method might be called very
   * frequently by the caller, with no guarantee that a plugin will be called
   * before an on-screen menu is presented, or that any plugin will be
   * called if the user opts to use the keyboard to invoke the menu. It is
   * important for implementations to ensure that this method computes valid
   * results -- even on nodes not supplied to the plugins in the past -- or has
   * mechanisms in place to identify invalid values. Failing to deliver only
   * valid results can cause exceptions when the results are used by other
   * components.
   *
   * @param xmlNode the Node that is the target of the conversion/operation
   */
  public List<Convertible> getConvertibles(Node xmlNode);

  /**
   * Initialize this plugin for the specified XmlContext, using the supplied
   * metadata bean to gain access to relevant metadata.
   *
   * @param context the context to which this plugin is attached
   * @param xformBean the StructuredMetadataBean from which this plugin creation was requested
   */
  public void init(XmlContext context,
                   StructuredMetadataBean xformBean);
}
