package oracle.bali.xml.model.creatable;

import java.util.List;

import javax.swing.Icon;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.category.CategoryDefinition;
import oracle.bali.xml.share.TransactionToken;

/**
 * This class represents an item that can be created within an XmlContext.
 * The creation result is a set of nodes that were added to the model.
 *
 * Creatables, like convertibles,  are instantiated and returned from an
 * XmlContext based on metadata and supplied context. Implementations of
 * this interface should pay close attention to expected performance
 * characteristics -- properties such as displayName, helpTopic, and supported
 * contexts are requested very frequently.
 *
 */
public abstract class XmlCreatable {

  /*--------------------------------------------------------------------------*
   * abstract API                                                             *
   *--------------------------------------------------------------------------*/

  /**
   * Return a unique identifier for this Creatable relative to the XmlContext
   * that will be used to create it. The identifier should be human-readable
   * and relative to the context name--e.g. "http://www.w3.org/2001/XMLSchema-instance:type"
   *
   * @return null if the Creatable does not have an identifier (such as a custom
   *         Creatable object) or the identifier, which cannot be null or the empty string
   */
  public abstract String getIdentifier();

  /*--------------------------------------------------------------------------*
   * default implementation                                                   *
   *--------------------------------------------------------------------------*/

  /**
   * Specifies the priority of this Creatable compared to other
   * compatible Creatables. A higher value means this item should be
   * listed higher and have a better chance of being auto-selected. The
   * default implementation returns -1.
   *
   * @param creationContext the context for which this operation is being requested
   *
   * @return the priority for this XmlCreatable.
   */
  public int getDisplayOrder(XmlCreationContext creationContext) {
    // -1 ranks a creatable below any implementation that returns zero or a positive value.
    return -1;
  }

  /*=====================
   * display-name APIs
   *=====================*/

  /**
   * Return a user-friendly minimal display name for this Creatable.
   * This display name will typically be used directly when presenting
   * menu items to the user. The display name should be localized/internationalized
   * as appropriate for the runtime context. The short display name should be
   * no more than a few characters.
   *
   * Examples: <ol>
   *           <li>"attribute", "element", "Extension" short names for WSDL <code>attribute</code>,
   *               <code>element</code>, and <code>extension</code> editors</li>
   *           <li>"any": short name for schema <code>xsd:any</code> editor</li>
   *           <li>"A": element type for <code>xsd:element</code> editor</li>
   *           <li>"N/A": attribute type for <code>xsd:attribute</code> editor</li>
   *           </ol>
   * 
   * @param creationContext the context for which this operation is being requested
   * 
   * @return the short name to use when presenting this Creatable to the
   *         user: for example, <code>wsdl</code> could be used for a WSDL
   *         editor.
   */
  public abstract String getShortDisplayName(XmlCreationContext creationContext);

  /**
   * Return a user-friendly medium display name for this Creatable.
   * This display name will typically be used directly when presenting
   * menu items to the user. The display name should be localized/internationalized
   * as appropriate for the runtime context. The short display name should be
   * no more than <code>n</code> words.
   *
   * Examples: <ol>
   *           <li>"attribute", "element", "Extension" medium names for WSDL <code>attribute</code>,
   *               <code>element</code>, and <code>extension</code> editors</li>
   *           <li>"any": short name for schema <code>xsd:any</code> editor</li>
   *           <li>"element type": attribute type for <code>xsd:element</code> editor</li>
   *           <li>"named": attribute type for <code>xsd:complexType</code> editor</li>
   *           <li>"attribute type": attribute type for <code>xsd:attribute</code> editor</li>
   *           </ol>
   *
   * @param creationContext the context for which this operation is being requested
   * 
   * @return the medium name to use when presenting this Creatable to the
   *         user.
   */
  public abstract String getMediumDisplayName(XmlCreationContext creationContext);

  /**
   * Return a user-friendly long display name for this Creatable.
   * This display name will typically be used directly when presenting
   * menu items to the user. The display name should be localized/internationalized
   * as appropriate for the runtime context. The long display name should be
   * no more than <code>n</code> words.
   *
   * Examples: <ol>
   *           <li>"New Attribute", "New Element", "New Extension" long names for WSDL <code>attribute</code>,
   *               <code>element</code>, and <code>extension</code> editors</li>
   *           <li>"New Annotation": short name for schema <code>xsd:any</code> editor</li>
   *           <li>"Global element (named element type)": element type for <code>xsd:element</code> editor</li>
   *           <li>"Global complexType (Anonymous)": attribute type for <code>xsd:complexType</code> editor</li>
   *           <li>"New global attribute (named attribute type)": attribute type for <code>xsd:attribute</code> editor</li>
   *           </ol>
   *
   * @param creationContext the context for which this operation is being requested
   * 
   * @return the long name to use when presenting this Creatable to the
   *         user.
   */
  public abstract String getLongDisplayName(XmlCreationContext creationContext);

 /**
  * Returns list of {@link oracle.bali.xml.model.category.CategoryDefinition}
  * objects which can group
  * this declaration with others in the same category, allowing tools to
  * support incremental filtering on categories. If no categories are appropriate,
  * this method should return null.
  *
  * @param creationContext the context for which this operation is being requested
  *
  * @return List&lt;CategoryDefinition&gt; the category definition to which this
  *         editor is assigned, or null if no category info is available.
  */
  public abstract List<CategoryDefinition> getCategoryDefinition(XmlCreationContext creationContext);


  /**
   * Return a short description for this creatable. The description should be a small
   * amount of text (preferably less than one line) that describes the usage
   * of this Creatable which will typically be used as tooltips. The description should be
   * localized/internationalized as appropriate for the runtime context.
   *
   * Although this value is allowed to be null, it is expected that
   * implementations should always return a valid value in order to improve
   * the user experience.
   *
   * @param creationContext the context for which this operation is being requested
   * 
   * @return String a short description for this creatable.
   */
  public String getShortDescription(XmlCreationContext creationContext) {
    // Null means no tooltip text; callers have to handle it.
    return null;
  }
  
  /**
   * Return an Icon that could be used when displaying a representation
   * of this creatable.
   * 
   * @param creationContext the context for which this operation is being requested
   * 
   * @return Icon the icon that best represents this creatable
   */
  public Icon getSmallIcon(XmlCreationContext creationContext) {
    // Null means no small icon is available.
    return null;
  }

  /**
   * Return an Icon that could be used when displaying a representation
   * of this creatable.
   * 
   * @param creationContext the context for which this operation is being requested
   * 
   * @return Icon the icon that best represents this creatable
   */
  public Icon getLargeIcon(XmlCreationContext creationContext) {
    // Null means no large icon is available.
    return null;
  }

  /**
   * Returns the id of the help topic that should be displayed when the help
   * command for this creatable is invoked. 
   * 
   * @param creationContext the context for which this operation is being requested
   * 
   * @return the id of the help topic.
   */
  public String getHelpTopic(XmlCreationContext creationContext) {
    // Null means no help topic is linked.
    return null;
  }

  /**
   * Return whether this creatable is tagged as an expert creatable. 
   * Expert creatables are functional but are not really meant to be
   * exposed to "casual" users of a particular tool. That is, when a menu
   * is invoked over an unselected insertion point, "expert" creatables are
   * typically hidden behind a "More..." menu item.
   * The default implementation is to return false. 
   * 
   * @param creationContext the context for which this operation is being requested
   * 
   * @return true if this creatable is an expert element, false otherwise
   */
  public boolean isExpert(XmlCreationContext creationContext) {
    // By default a creatable is shown in the main list rather than behind the expert entry.
    return false;
  }
  
  /**
   * Return whether this creatable is tagged as an hidden creatable.
   * Hidden creatables are not shown to users and cannot be manipulated via 
   * convenience mechanisms; however, they can be accessed by other framework
   * components and are often allowed to "roam" as content is transformed.
   * The default implementation is to return false.
   *
   * @param creationContext the context for which this operation is being requested
   * 
   * @return true if this creatable is a hidden, false otherwise
   */
  public boolean isHidden(XmlCreationContext creationContext) {
    // By default a creatable is visible to users.
    return false;
  }

  /**
   * Return a String encoding arbitrary search keywords for this creatable.
   *
   * The expectation here is that tools can offer "mini-IDE" functionality to symbols
   * in the source code by providing name completion and search.
   *
   * The default implementation returns null. Implementations don't have to return
   * any value if they're treated as atomic entities that are not special in any way during
   * search--but it can be very useful to many users (and for producing consistently acceptable
   * results) to supply them.
   *
   * Implementations should return candidate tokens that can be quoted using whatever symantics
   * the tool knows how to process.
   *
   * @param creationContext the context for which this operation is being requested
   *
   * @return String encoding of keywords to be searched for this creatable, or null if
   *                there is only the display name that matters.
   */
  public String getSearchKeywords(XmlCreationContext creationContext) {
    // Null means only the display name is used for searching.
    return null;
  }

  /**
   * Tests the specified position to determine whether this Creatable
   * may be inserted there. The creatable is an element, attribute factory,
   * surround-capable, convert, or whatever is being tested for.
   *
   * Typically, the position's container node is evaluated relative to the
   * metadata use-case to determine whether a creatable is valid. Some
   * creatables (which may want to implement replace capabilities or other
   * complex operations) make use of the position's offset information.
   * 
   * @param creationContext the context for which this operation is being requested
   * @param domPosition the position at which the operation should be invoked
   * @return true if this creatable factory is valid for the specified position
   */
  public abstract boolean isValidPosition(XmlCreationContext creationContext, DomPosition domPosition);

  /**
   * Find a position along the path for the node at the specified position
   * at which this creatable can be inserted. If the Creatable is capable of
   * being proccessed using the position information in the DomPosition,
   * the same DomPosition that was passed in should be returned. If the 
   * creatable cannot be used at the position given but is usable anywhere in
   * the parent node (for example can be added as a child of an element) then
   * the new <code>DomPosition</code> should be anchored to the container node.
   * If there are multiple "valid" positions for the creatable, then the position
   * closest to the given position should be returned; so if an element can be
   * added to a schema, but the specified position is inside a comment in the 
   * schema, the position just before the comment should be returned.
   * <p>If there are no valid positions along the path to root for the Creatable
   * object, then this method should return null.</p>
   *
   * @param creationContext the context for which this operation is being requested
   * @param domPosition the position at which the caller wants this Creatable to be
   *                    created
   *
   * @return a DomPosition that is valid for this Creatable, or null if the
   *         Creatable is not valid anywhere "near" the specified position.
   */
  public abstract DomPosition findValidPosition(XmlCreationContext creationContext, DomPosition domPosition);

  /**
   * Perform an operation to create this Creatable at the specified position
   * (represented by a <code>DomPosition</code> object). Below are descriptions
   * of the argument types:
   * <ol><li><b>creationContext: </b> The context in use when performing the operation</li>
   * <li><b>domPosition: </b> A position specified by the caller that should be honored
   * by this method. The position is guaranteed to be a position provider by a previous
   * invocation to either the {@link #isValidPosition isValidPosition method} or
   * {@link #findValidPosition findValidPosition method}</li>
   * <li><b>transaction: </b> The {@link TransactionToken} representing the current
   * edit; this enables callers to aggregate a series of edits
   * together into one transaction.</li>
   * </ol>
   * The method should throw {@linkplain XmlCommitException}
   * if it encounters any error.
   *
   * @param creationContext the context for which this operation is being requested
   * @param domPosition the position at which the operation should be invoked
   * @param transaction the transaction associated with this edit
   *
   * @return the result of the creation
   * @throws XmlCommitException if any error is encountered
   */
  public abstract XmlCreationResult createAtPosition(XmlCreationContext creationContext,
                                                 DomPosition domPosition,
                                                 TransactionToken transaction) throws XmlCommitException;

  /**
   * Returns a string description of this creatable. The default implementation
   * is to return the identifier (by invoking {@link #getIdentifier getIdentifier}).
   *
   * @return string description of this creatable
   * @see #getIdentifier
   * @see java.lang.Object#toString
   */
  public String toString() {
    // Can return null, since getIdentifier is allowed to return null for creatables without an
    // identifier.
    return getIdentifier();
  }

  /**
   * Check whether the specified object is "equal" to this object. This
   * method requires that implementations extend the {@link Object#equals}
   * method.
   *
   * @param obj the Object to compare with this Object for equality
   * @return true if the two objects are considered equal
   */
  public abstract boolean equals(Object obj);

  /**
   * Return a hash code for this object which is used by key Map implementations.
   * This method requires that implementations extend the {@link Object#hashCode}
   * method.
   *
   * For performance considerations, returning the identity hash by calling
   * <code>super.hashCode</code> is <i>not</i> recommended; a common practice
   * to extremely efficient digests is to use the hash codes
   * from the {@link #getIdentifier} method. This is typically done in the
   * following manner:
   *
   * <pre><code>
   *
   *  public int hashCode() {
   *    return getIdentifier().hashCode();
   *  }
   * </code></pre>
   *
   * or use subsets of the identifer for more efficient hashing of elements
   * that comprise the identifier.
   *
   * @return hash code used by hash maps to compare objects; must match any
   *         other objects that could be <code>equal()</code>
   *
   * @see java.util.HashMap
   * @see #getIdentifier
   */
  public abstract int hashCode();

}
