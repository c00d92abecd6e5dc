/*
 * Upgrades XML metadata files in place, or copies a stream to an output stream with the same
 * upgrade. Each input is loaded into a StandaloneXmlContext, changed inside one model transaction,
 * then saved back. Each element in the metadata namespace whose local name is a key of _MAPPINGS
 * is swapped for a new element named by the mapped value. The old element's trimmed first-child
 * text goes into the new element wrapped in a getTranslatedString expression.
 */
package oracle.bali.xml.tools;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.util.DefaultPrefixLookup;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Utility program which upgrades metadata files, replacing old metadata
 * elements with their newer equivalents.
 */
public class MetadataUpgrader
{
  public static void main(String[] args) throws Exception
  {
    // args[0] is a path to a single file or to a directory.
    File file = new File(args[0]);
    upgradeFile(file);
  }


  public static void upgradeFile(File file) throws Exception
  {
    System.out.println("Upgrading file " + file.getName());
    // Directories are walked recursively, and every non-directory entry is parsed as XML whatever
    // its extension.
    if (file.isDirectory())
    {
      File[] files = file.listFiles();
      for (int i = 0; i < files.length; i++)
      {
        upgradeFile(files[i]);
      }
    }
    else
    {
      URL url = file.toURL();
      
      upgradeURL(url);
    }
  }


  public static void upgradeURL(URL url) throws Exception
  {
    StandaloneXmlContext context = new StandaloneXmlContext(url);

    _doUpgrade(context);
    
    // The upgraded content overwrites the file it was read from.
    context.save(url);
  }


  public static void upgrade(InputStream in, OutputStream out) throws Exception
  {
    StandaloneXmlContext context = new StandaloneXmlContext(in);

    _doUpgrade(context);
    
    context.save(out);
  }
  
  
  public static Map getMappings()
  {
    return _MAPPINGS;
  }


  /**
   * The success flag is set only after commit, so any exception thrown while replacing nodes makes
   * the finally block roll the transaction back.
   */
  private static void _doUpgrade(XmlContext context) throws Exception
  {
    XmlModel model = context.getSourceModel();
    Map metadataChanges = getMappings();

    boolean success = false;
    model.startTransaction("upgrade metadata");
    try
    {
      Document doc = model.getDocument();
      DocumentTraversal traversal = (DocumentTraversal) doc;
      // Walks only element nodes, starting from the document element.
      NodeIterator iter = traversal.createNodeIterator(doc.getDocumentElement(), 
                                                       NodeFilter.SHOW_ELEMENT, 
                                                       null, 
                                                       false);
      Node next;
      while ((next = iter.nextNode()) != null)
      {
        // Holds at most the current node, so each matching element is replaced before the iterator
        // moves on.
        Collection nodesToReplace = new LinkedList();
        
        if ("http://xmlns.oracle.com/bali/xml/metadata".equals(next.getNamespaceURI()))
        {
          String replacement = (String) metadataChanges.get(next.getLocalName());
          if (replacement != null)
          {
            nodesToReplace.add(next);
          }
        }
        
        Iterator replaceIter = nodesToReplace.iterator();
        while (replaceIter.hasNext())
        {
          Node nodeToReplace = (Node) replaceIter.next();
          // For example, md:displayNameKey with text " title.key " becomes md:shortDisplayName
          // containing ${md:getTranslatedString("title.key")}.
          String replacement = (String) metadataChanges.get(nodeToReplace.getLocalName());
          Node parent = nodeToReplace.getParentNode();
          Element replacementElement = doc.createElementNS("http://xmlns.oracle.com/bali/xml/metadata", 
                                                           replacement);

          // Only the first child's value is kept; any later children of the old element are
          // dropped with it.
          String oldValue = nodeToReplace.getFirstChild().getNodeValue().trim();
          Node newValue = doc.createTextNode("${md:getTranslatedString(" + '"' + oldValue + '"' + ")}");
          replacementElement.appendChild(newValue);
            
          // Lets the new element take the "md" prefix for the metadata namespace under the parent.
          model.fixPrefixes(parent, replacementElement,
                            new MdPrefixLookup());

          System.out.println("replacing " + nodeToReplace.getLocalName() + " with " + replacementElement.getLocalName());
          parent.replaceChild(replacementElement, nodeToReplace);
        }
      }
      model.commitTransaction(true);
      success = true;
    }
    finally
    {
      if (!success)
      {
        model.rollbackTransaction();
      }
    }
  }

  
  /**
   * Both palettePageKey and groupKey map to the same new name, group.
   */
  private static Map _createMappings()
  {
    Map metadataChanges = new HashMap();
    metadataChanges.put("shortDescriptionKey", "shortDescription");
    metadataChanges.put("palettePageKey", "group");
    metadataChanges.put("displayNameKey", "shortDisplayName");
    metadataChanges.put("groupKey", "group");
    return metadataChanges;
  }

  
  private static class MdPrefixLookup implements DefaultPrefixLookup
  {
    /**
     * Supplies "md" only for the metadata namespace and no default prefix for any other.
     */
    public String getDefaultPrefix(String ns)
    {
      if ("http://xmlns.oracle.com/bali/xml/metadata".equals(ns))
      {
        return "md";
      }
      
      return null;
    }
  }

  
  /**
   * Wrapped as unmodifiable, so callers of getMappings cannot change which elements are upgraded.
   */
  private static final Map _MAPPINGS =
    Collections.unmodifiableMap(_createMappings());
  
  private static final String _MD_NS = 
    "http://xmlns.oracle.com/bali/xml/metadata";
}
