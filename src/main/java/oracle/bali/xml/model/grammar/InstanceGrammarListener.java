/*
 * Keeps an XmlInstanceGrammarProvider's schema and DTD identifiers in step with the document it
 * describes. On attach, detach and model-change events, _processEvent acts only when the DOM tree
 * or the cached URL map changed and the context's provider is an XmlInstanceGrammarProvider. It
 * takes a DTD identifier from the doctype, then walks every element and gathers xsi:schemaLocation
 * namespace/location pairs and xsi:noNamespaceSchemaLocation values, resolving each location
 * against the context. A subclass hook may adjust the set before both results are pushed into the
 * provider, with a forced reload if any newly cached URL validated OK.
 */
package oracle.bali.xml.model.grammar;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.bali.xml.grammar.GrammarIdentifier;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.instance.XmlInstanceGrammarProvider;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModelEvent;
import oracle.bali.xml.model.dependency.ValidationResult;
import oracle.bali.xml.model.event.XmlModelAdapter;
import oracle.bali.xml.share.PropertyChange;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Updates an {@link oracle.bali.xml.grammar.instance.XmlInstanceGrammarProvider}
 * when an XmlContext's model changes.
 * <p>
 * Ensures that the grammar provider's {@link GrammarIdentifier}s are up
 * to date whenever this occurs.
 * <p>
 *
 * 
 */
public class InstanceGrammarListener extends XmlModelAdapter
{
  /**
   * Indicates that a listener for changes to the model has been attached.
   * @param xme the event.
   */
  public void listenerAttached
    (
      XmlModelEvent xme
    )
  {
    // Attaching runs the full scan, so the provider's identifiers reflect the document from the
    // start.
    _processEvent(xme);
  }
    
  /**
   * Indicates that a listener for changes to the model has been detached.
   * 
   * @param xme the event.
   */
  public void listenerDetached
    (
      XmlModelEvent xme
    )
  {
    _processEvent(xme);
  }
  
  /**
   * Indicates that the model has changed.
   * 
   * @param xme the event.
   */
  public void modelChanged
    (
      XmlModelEvent xme
    )
  {
    _processEvent(xme);
  }

  private void _processEvent(XmlModelEvent evt)
  {
    AbstractModel model = evt.getModel();
    XmlContext context = model.getContext();
    
    GrammarProvider contextProvider = context.getGrammarProvider();
    
    // Other events, or providers of any other type, are ignored entirely.
    if ((evt.isDomTreeChanged() || evt.getCachedUrlMapPropertyChange() != null) && 
        contextProvider instanceof XmlInstanceGrammarProvider)
    {
      XmlInstanceGrammarProvider instanceProvider =
        (XmlInstanceGrammarProvider) contextProvider;
      
      // Stays null when there is no document, no doctype, or a doctype with neither ID, and that
      // null is what gets passed to setDtdIdentifier.
      GrammarIdentifier dtdIdentifier = null;
      
      Set schemaIdentifiers = new HashSet();
      Document document = model.getDocument();
      if (document != null)
      {
        DocumentType docType = document.getDoctype();
        if (docType != null)
        {
          
          String publicId = docType.getPublicId();
          String systemId = docType.getSystemId();

          if (publicId != null || systemId != null)
          {
            // A DTD has no namespace, so only the public ID and the resolved system ID are used.
            dtdIdentifier = _createIdentifier(context, null, publicId, systemId);
          }
        }
        Element root = document.getDocumentElement();
        if (root != null)
        {
          DocumentTraversal dt = (DocumentTraversal)document;
          // Visits the root and all its descendant elements in document order, and references to
          // entities are not expanded.
          NodeIterator iter = dt.createNodeIterator(root, NodeFilter.SHOW_ELEMENT, null,
                                                    false);
          
          Node next = iter.nextNode();
          while (next != null)
          {
            Element element = (Element) next;
            
            // Cheap pre-check that skips elements carrying no attributes before the two
            // namespace-qualified lookups.
            if (element.hasAttributes())
            {              
              Attr schemaLoc = element.getAttributeNodeNS("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation");
              Attr noNamespace = element.getAttributeNodeNS("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation");
              
              if (schemaLoc != null)
              {
                _processSchemaLocationAttr(context, schemaLoc, schemaIdentifiers);
              }
              if (noNamespace != null)
              {
                _processNoNamespaceAttr(context, noNamespace, schemaIdentifiers);
              }
            }
            
            next = iter.nextNode();
          }
          // Detaching releases the iterator from the document once the walk is done.
          iter.detach();
        }
      }
      
      // Subclasses may add or drop identifiers here, and by default the set is returned unchanged.
      schemaIdentifiers = findSchemaIndentifiersHook(context, schemaIdentifiers);
      
      // force a reload of the grammar if any cached URL in the new map
      // validated successfully
      
      boolean forceReload = false;
      PropertyChange cachedUrlMap = evt.getCachedUrlMapPropertyChange();
      if (cachedUrlMap != null)
      {
        // Only the new value is examined, so entries that were OK before the change do not count.
        Map<String, ValidationResult> map = (Map<String, ValidationResult>) cachedUrlMap.getNewValue();
        for (Map.Entry<String, ValidationResult> entry: map.entrySet())
        {
          // A single OK entry is enough to set the flag, and further entries leave it true.
          if (entry.getValue() == ValidationResult.OK)
          {
            forceReload = true;
          }
        }
      }
      
      // Schema identifiers are set before the DTD identifier.
      instanceProvider.setSchemaIdentifiers(schemaIdentifiers, forceReload);
      instanceProvider.setDtdIdentifier(dtdIdentifier);
      
    }
  }
  
  /**
   * For internal use only.
   * <p>
   * This is a hook that subclasses may use to adjust the set of schema identifiers
   * Add or remove identifiers as needed.
   * What this listener found directly in the instance does not necessarily reflect
   * the set of schemas that should be submitted to the grammar provider.
   * @param context
   * @param schemaIdentifiers
   * @return the adjusted set of schema identifiers.
   */
  protected Set findSchemaIndentifiersHook(XmlContext context, Set schemaIdentifiers)
  {
    return schemaIdentifiers;
  }

  private void _processSchemaLocationAttr(XmlContext context, Attr attr,
                                          Set identifiers)
  {
    String value = attr.getValue();
    if (value != null)
    {
      // Tokens alternate between namespace and location. For example, "ns1 a.xsd ns2 b.xsd" yields
      // the pairs (ns1, a.xsd) and (ns2, b.xsd).
      List tokens = _getTokens(value);
      int numTokens = tokens.size();
      int currentNamespace = 0;
      int currentLocation = 1;
      
      // An odd trailing token is dropped. With "ns1 a.xsd ns2", numTokens is 3, so the loop stops
      // once currentLocation reaches 3.
      while (currentLocation < numTokens)
      {
        String sNamespace = (String)tokens.get(currentNamespace);
        String sLocation = (String)tokens.get(currentLocation);

        GrammarIdentifier temp = _createIdentifier(context, sNamespace,
                                                   null, sLocation);
        
        identifiers.add(temp);
        
        currentNamespace += 2;
        currentLocation += 2;
      }
    }
  }
  
  private void _processNoNamespaceAttr(XmlContext context, Attr attr,
                                       Set identifiers)
  {
    String value = attr.getValue();
    
    // An empty value adds nothing, while a non-empty value becomes one location with no namespace,
    // even if it contains spaces.
    if (value != null && value.length() > 0)
    {
      GrammarIdentifier temp = _createIdentifier(context, null, null, value);
      identifiers.add(temp);      
    }
  }

  private List _getTokens(String spaceSeparatedList)
  {
    // A null input yields this shared immutable empty list.
    List tokens = Collections.EMPTY_LIST;
    
    if (spaceSeparatedList != null)
    {
      tokens = new ArrayList(6);
      
      int i;
      char[] chars = spaceSeparatedList.toCharArray();
      
      // A value of -1 means the scan is not currently inside a token.
      int startTokenOffset = -1;
      
      for (i = 0; i < chars.length; i++)
      {
        char currentChar = chars[i];
        
        switch (currentChar)
        {
          case ' ':
          case '\t':
          case '\n':
          case '\r':
          case '\f':
            // Runs of whitespace end at most one token, so "a  b" gives ["a", "b"] with no empty
            // tokens.
            if (startTokenOffset != -1)
            {
              String token = new String(chars, startTokenOffset, i - startTokenOffset);
              
              tokens.add(token);
              startTokenOffset = -1;
            }
            break;
            
          default:
            if (startTokenOffset == -1)
              startTokenOffset = i;
        }
      }
      
      // A final token not followed by whitespace is flushed here. For example, "a b" ends the loop
      // with i = 3 and start 2, giving "b".
      if (startTokenOffset != -1)
      {
        String token = new String(chars, startTokenOffset, i - startTokenOffset);
        tokens.add(token);
        startTokenOffset = -1;
      }
    }
    
    return tokens;
  }
  
  private GrammarIdentifier _createIdentifier(XmlContext context,
                                              String namespace,
                                              String publicId,
                                              String location)
  {
    String resolvedLocation = _resolveLocation(context, location);

    // The namespace and public ID pass through unchanged, and only the location is resolved.
    return GrammarIdentifier.getGrammarIdentifier(namespace, publicId,
                                                  resolvedLocation);
  }

  private String _resolveLocation(XmlContext context, String location)
  {
    if (location != null)
    {
      // The context resolves the relative path. When it returns null, the original location string
      // is used as is.
      URL resolvedURL = context.getURLForRelativePath(location);
      if (resolvedURL != null)
        return resolvedURL.toExternalForm();
    }
    
    return location;
  }
}
