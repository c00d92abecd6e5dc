package oracle.bali.xml.model.id.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.dom.CustomizationLayer;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.id.IdGenerationContext;
import oracle.bali.xml.model.id.IdGenerationPlugin;
import oracle.bali.xml.model.id.Scope;
import oracle.bali.xml.model.id.ScopedIdLocation;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p> A BaseIdGenerationPlugin provides a base implementation for some of the
 * methods of {@link IdGenerationPlugin}.  In particular, it provides a
 * default implementation for {@link
 * IdGenerationPlugin#generateUniqueId(IdGenerationContext, ScopedIdLocation)},
 * {@link IdGenerationPlugin#recordExistingIdsInScope(IdGenerationContext,
 * Scope)} and
 * {@link IdGenerationPlugin#shouldReplaceExistingId(IdGenerationContext,
 * ScopedIdLocation, String, boolean)}.  Simple subclasses of
 * {@code BaseIdGenerationPlugin} may override just the abstract method
 * {@link IdGenerationPlugin#getScopedIdLocations(IdGenerationContext,
 * org.w3c.dom.Element)} in order to provide an ID generation capability.
 * Subclasses that require additional behavior may override one or more of
 * the three implemented methods. </p> <p> The prefix of a newly-generated ID
 * is taken from the tip customization layer by virtue of the
 * {@link CustomizationLayer#getSuggestedIdPrefix()} hook.  Without such a
 * layer, a "__" prefix is used by default.  The hook
 * which allows default behavior to be customized is the {@link
 * #getDefaultUniqueIdPrefix(IdGenerationContext, ScopedIdLocation)}
 * method. </p> <p> Default behavior regarding whether to replace an existing
 * id with a new value is to always replace the existing id if there is an id
 * collision. </p> <p> To change the handling of id scopes override
 * these method:s 
 * <ul>
 * <li> {@link #getScopedIdLocations(IdGenerationContext, Element)} to
 *      add relevant ScopedIdLocation:s to the list of found ids
 * <li> {@link #recordExistingIdsInScope(IdGenerationContext, Scope)} to
 *      record known and used ids within the specified scope.  Here, the
 *      default implementation records all used ids, regardless of scope
 * <li> {@link #getUniqueIdPrefixForExistingId(IdGenerationContext, ScopedIdLocation)}
 *      if the generate ids for existing scoped ids would be expected to be 
 *      different for ids defined in different scopes
 * </ul>
 * </p>
 */
public abstract class BaseIdGenerationPlugin extends IdGenerationPlugin {

  @Override
  /**
   * Records any existing IDs in scope specified
   *  @see oracle.bali.xml.model.id.IdGenerationPlugin#recordExistingIdsInScope
   */
  public void recordExistingIdsInScope(IdGenerationContext context, Scope scope) {
    // The context property makes the full-document scan happen at most once per context, whatever
    // scope is asked for; every call after the first is a no-op.
    if (context.getProperty(_ALREADY_SCANNED_DOCUMENT) == null) {
      Document document = context.getModel().getDocument();
      Element docElem = document.getDocumentElement();
      if (docElem != null) {
        // A document with no root element records nothing, yet is still marked as scanned.
        _recordExistingIdsInScopeHelper(context, docElem);
      }
      context.putProperty(_ALREADY_SCANNED_DOCUMENT, Boolean.TRUE);
    }
  }
  
  /**
   * Encapsulates the logic of deciding whether an existing ID has
   * to be replaced by a newly generated ID.
   * <p> The default behavior is to replace the existing ID exactly when it
   * conflicts with an existing ID.  Subclasses may
   * override this method as necessary to provide alternative behaviors.
   * @param context
   * @param scopedIdLocation
   * @param existingValue
   * @param conflictsWithExistingId indicates whether or not the specified value already conflicts with
   *  an ID present in the model
   * @return true if the specified value should be replaced, false otherwise
   */
  public boolean shouldReplaceExistingId(IdGenerationContext context, ScopedIdLocation scopedIdLocation, String existingValue, boolean conflictsWithExistingId){
    // An existing value that collides with no other id in its scope is kept as it is.
    return conflictsWithExistingId;
  }

  /**
   * Generates and returns a new ID value that is guaranteed to be unique
   * within the scope of the specified ScopedIdLocation.
   * <p> The default ID generation scheme generates an ID string that starts
   * with a prefix (as defined by
   * {@link #getUniqueIdPrefix(IdGenerationContext, ScopedIdLocation)} and
   * ends with a number such that the full ID is unique within the
   * relevant scope.  As an example, the
   * default ID of the first generated unique ID would look like the
   * following: "__1". </p>
   * 
   * @param context
   * @param scopedIdLocation
   * @return A String, which may be null, indicating that no ID was generated.
   * 
   * @see #getUniqueIdPrefix(IdGenerationContext, ScopedIdLocation)
   * @see oracle.bali.xml.model.id.IdGenerationPlugin#generateUniqueId
   */
  public String generateUniqueId(IdGenerationContext context, ScopedIdLocation scopedIdLocation) {
    String uniqueIdPrefix;
    boolean uniqueIdFound = false;
    
    String existingValue = scopedIdLocation.getValue();
    // A null or empty value has nothing to reuse, so it goes straight to the plain prefix.
    if ((existingValue != null) && (existingValue.length() > 0)) { 
    /*
     *  Find the first part of the uniqueIdPrefix depends on if currently located id exists already.
     */ 
    boolean conflictsWithExistingId = context.isUsedInScope(scopedIdLocation.getScope(), existingValue);
    // When the existing value is replaced, the new prefix keeps the old value minus its trailing
    // digits, so "__location1" becomes something like "__" + "__location" + n.
    if (shouldReplaceExistingId(context, scopedIdLocation, existingValue, conflictsWithExistingId)){
      uniqueIdPrefix =getUniqueIdPrefixForExistingId(context, scopedIdLocation);
    } else {
      uniqueIdPrefix = getUniqueIdPrefix(context, scopedIdLocation);
    }
    } else {
      uniqueIdPrefix =getUniqueIdPrefix(context, scopedIdLocation);
    }
    // Each pass consumes one suffix and stores the next, so a later call with the same prefix
    // starts after the last tried number rather than from 1.
    while (!uniqueIdFound) {
      //grab the next unique id suffix to use
      int nextUniqueIdSuffix;
      if (_getNextUniqueIdSuffixesMap(context).containsKey(uniqueIdPrefix)) {
        nextUniqueIdSuffix = _getNextUniqueIdSuffixesMap(context).get(uniqueIdPrefix);
      } else {
        nextUniqueIdSuffix = 1;
      }
      //increment the next unique id suffix for reuse
      _getNextUniqueIdSuffixesMap(context).put(uniqueIdPrefix, nextUniqueIdSuffix + 1);
      // For example, with prefix "__" and a stored suffix of 4, the candidate is "__4" and 5 is
      // stored for the next try.
      String potentialUniqueId = uniqueIdPrefix + nextUniqueIdSuffix;
      //check if the candidate ID is available for use in the desired scope
      if (!context.isUsedInScope(scopedIdLocation.getScope(), potentialUniqueId)) {
        uniqueIdFound = true;
        return potentialUniqueId;
      }
    }
    // The loop only exits by returning, so this line is never reached.
    return null;
  }

  /*
   * Figure out if currently located Id is already used in its scope.
   * For example: sourceValue could be __location1 or  
   * __location1-source. If this is true then create new Id out of  
   * prefix + existing id with its trailing digits stripped
   */ 
  protected String getUniqueIdPrefixForExistingId(IdGenerationContext context, ScopedIdLocation scopedIdLocation){
      String currentId = scopedIdLocation.getValue();
      // This rechecks the collision, so the combined prefix is built only for a value already in
      // use in its scope.
      if (currentId.length()>0 && 
        context.isUsedInScope(scopedIdLocation.getScope(), scopedIdLocation.getValue())){
        return 
          getUniqueIdPrefix(context,scopedIdLocation)+
            stripUniqueIdSuffix(context, scopedIdLocation);
      } else {
        // A null result becomes the text "null" when the suffix is appended in generateUniqueId.
        return null;
      }
    }

  /**
   * Returns the unique id prefix for this specified scoped id location.
   * This prefix will form the first part of the unique id name string
   * (independent of any substring modification of an existing id value
   * that may also contribute to the generated unique id prefix).
   * 
   * @param context
   * @param scopedIdLocation
   * @return
   * 
   * @see #getDefaultUniqueIdPrefix(IdGenerationContext, ScopedIdLocation) 
   */
  protected String getUniqueIdPrefix(IdGenerationContext context, ScopedIdLocation scopedIdLocation) {

    // determine the id prefix to use
    String uniqueIdPrefix = null;
    CustomizationLayer tipCustomizationLayer =
      context.getModel().getTipCustomizationLayer();
    /*
     * By default, if there is no tip customization layer we use a pre-
     * specified prefix.  Otherwise, we use the 
     * suggested prefix of the tip customization layer.
     */
    if (tipCustomizationLayer != null) {
      // The layer's suggestion gets a "_" separator before the numeric suffix is added.
      uniqueIdPrefix = tipCustomizationLayer.getSuggestedIdPrefix() + "_";
    } else {
      uniqueIdPrefix = getDefaultUniqueIdPrefix(context, scopedIdLocation);
    }
    return uniqueIdPrefix;
  }
  

  /**
   * Called when there is no CustomizationLayer in the document to suggest a prefix
   * 
   * @param context
   * @return the prefix to use
   */
  protected String getDefaultUniqueIdPrefix(IdGenerationContext context,ScopedIdLocation scopedIdLocation) {
    // Subclasses override this to change the prefix used when there is no tip customization layer.
    return _DEFAULT_UNIQUE_ID_PREFIX;
  }

  /*
   * For a provided String returns a version with any trailing digits stripped off
   * @param context
   * @param scopedIdLocation
   * @return trimmedDown String without any trailing digits 
   */
  protected static String stripUniqueIdSuffix(IdGenerationContext context, ScopedIdLocation scopedIdLocation) {
      int i;
      String currentIdValue = scopedIdLocation.getValue();
      // The loop stops at the last non-digit, so i points to it, or to -1 when every character is
      // a digit.
      for (i = currentIdValue.length() - 1; (i >= 0); i--) {
          char c = currentIdValue.charAt(i);
          if (!Character.isDigit(c)) {
              break;
          }
      }
      // A value that is all digits (i == -1) comes back whole: "12" stays "12", while "a12"
      // becomes "a".
      if (i >= 0) {
          return currentIdValue.substring(0, i + 1);
      } else {
          return currentIdValue;
      }
  }
  

  /**
   * The name of the property in the context that maps from a candidate unique id prefix
   * to the next available suffix number.  For example, if the next available unique id
   * candidate with a "__" prefix is "__4", then this map would contain a key/value pair
   * of "__" -> 4.
   */
  private static final String _NEXT_UNIQUE_ID_SUFFIXES_MAP_KEY = "next-unique-id-suffixes";
  
  /**
   * The map lives in the context, so suffix counters are shared by every call that uses the same
   * context and are reset for a new one.
   */
  private Map<String, Integer> _getNextUniqueIdSuffixesMap(IdGenerationContext context) {
    Map<String, Integer> map = (Map<String, Integer>)context.getProperty(_NEXT_UNIQUE_ID_SUFFIXES_MAP_KEY);
    if (map == null) {
      map = new HashMap<String, Integer>();
      context.putProperty(_NEXT_UNIQUE_ID_SUFFIXES_MAP_KEY, map);
    }
    return map;
  }

  private void _recordExistingIdsInScopeHelper(IdGenerationContext context, 
                                               Element current) {
    // An element in a new subtree is skipped along with all of its descendants, so ids in that
    // subtree are not recorded as used.
    if (context.getElementsInNewSubtrees().contains(current)) {
      return;
    }
    List<ScopedIdLocation> scopedIdLocations = 
      getScopedIdLocations(context, current);

    for (ScopedIdLocation scopedIdLocation : scopedIdLocations) {
      context.recordKnownScope(scopedIdLocation.getScope());
      String existingValue = scopedIdLocation.getValue();
      // Scopes are recorded even when they hold no value, so a scope becomes known before any id
      // is used in it.
      if (existingValue != null) {
        context.recordUsedId(scopedIdLocation.getScope(), existingValue);
      }
    }

    // Recurse
    Node childNode = current.getFirstChild();
    // Only element children are visited; text and other node types are skipped.
    while (childNode != null) {
      if (DomUtils.isElement(childNode)) {
        _recordExistingIdsInScopeHelper(context, (Element)childNode);
      }
      childNode = childNode.getNextSibling();
    }
  } 

  private static final String _DEFAULT_UNIQUE_ID_PREFIX = "__";
  
  /**
   * Key of the context property that marks the document as already
   * scanned for existing ids.
   */
  private static final String _ALREADY_SCANNED_DOCUMENT = "base-id-gen-already-scanned-document";

  /**
   * Implements a commonly-used utility routine for subclasses.  If the
   * specific Element has an attribute with unqualified name equal to
   * {@code attrIdName} (as defined by the XmlMetadataResolver for the
   * specified document model for that element's namespace and qualified
   * name), then a new ScopedIdLocation is added to the specified {@code
   * foundLocations} list.  The {@code foundLocations} is allocated if it is
   * {@code null}.
   * 
   * @param attrIdName
   * @param context
   * @param foundLocations
   * @param xmlMetadataResolver
   * @param element
   */
  static protected void addAttrWithNameBasedId(String attrIdName,
                                               IdGenerationContext context,
                                               List<ScopedIdLocation> foundLocations,
                                               XmlMetadataResolver xmlMetadataResolver, 
                                               Element element) {
    ElementDef elementDef = 
      (ElementDef)xmlMetadataResolver.getGrammarComponent(element);
    if (elementDef != null) {
      AttributeDef attributeDef = 
        elementDef.getAttributeDefByName(attrIdName);
      if (attributeDef != null) {
        // The list allocated here is local to this method, so a caller that passes null never sees
        // the new location.
        if (foundLocations == null) {
          foundLocations = new ArrayList<ScopedIdLocation>(1);
        }
        // Every location found here shares one document-rooted scope, so ids must be unique across
        // the whole document.
        Scope scope = 
          Scope.findOrCreateDocumentRootedScope(context, 
                                                ATTR_ID_SCOPE_IDENTIFIER);
        ScopedIdLocation location = 
          ScopedIdLocation.createAttrLocation(scope, element, 
                                              attributeDef.getQualifiedName());
        foundLocations.add(location);
      }
    }  
  }
  
  //Protected constructor ensures that this class only instantiated by subclasses.
  protected BaseIdGenerationPlugin() {}
  
  /*
   * Name of the Scope based on the document 
   */
  protected static final String ATTR_ID_SCOPE_IDENTIFIER= "attr-id-document-scope";
}
