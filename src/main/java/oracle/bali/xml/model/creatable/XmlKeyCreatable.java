package oracle.bali.xml.model.creatable;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.category.CategoryDefinition;
import oracle.bali.xml.model.convert.ConvertPlugin;
import oracle.bali.xml.model.convert.Convertible;
import oracle.bali.xml.model.convert.XmlKeyConvertibleMarker;
import oracle.bali.xml.model.task.FixedNameTransactionTask;
import oracle.bali.xml.model.task.StandardTransactionTask;
import oracle.bali.xml.share.TransactionToken;
import oracle.bali.xml.util.NameToStringUtils;
import oracle.bali.xml.util.XmlModelUtils;

import org.w3c.dom.Node;

/**
 * XmlCreatable implementation for an XmlKey.
 */
public class XmlKeyCreatable extends XmlCreatable
  implements XmlCreatableSurroundable, XmlCreatableConvertable
{
  /**
   * Wraps a single non-null XmlKey; every display, visibility and creation query below goes to the
   * context's metadata resolver with this key.
   */
  public XmlKeyCreatable(XmlKey xmlKey)
  {
    // A null key is refused here so that equals and hashCode, which dereference _xmlKey unguarded,
    // cannot throw later.
    if (xmlKey == null)
    {
      throw new IllegalArgumentException(
        "XmlKeyCreatable:: null XmlKey passed to constructor");
    }
    _xmlKey = xmlKey;
  }

  /**
   * Returns the identifier (possibly for error messages or other context) for
   * this item.
   */
  public String getIdentifier()
  {
    return NameToStringUtils.writeXmlKeyWithPrefixMappings(_xmlKey).toString();
  }

  /**
   * Returns a short user-visible display name for this item.
   */
  public String getShortDisplayName(XmlCreationContext context)
  {
    return context.getMetadataResolver().getShortDisplayName(_xmlKey);
  }

  /**
   * Returns a medium user-visible display name for this item.
   */
  public String getMediumDisplayName(XmlCreationContext context)
  {
    return context.getMetadataResolver().getMediumDisplayName(_xmlKey);
  }

  /**
   * Returns a long user-visible display name for this item.
   */
  public String getLongDisplayName(XmlCreationContext context)
  {
    return context.getMetadataResolver().getLongDisplayName(_xmlKey);
  }

  /**
   * Returns the category (possibly for creation menu grouping, palette
   * organization, etc.) for this item.
   */
  public List<CategoryDefinition> getCategoryDefinition(
    XmlCreationContext context)
  {
    return context.getMetadataResolver().getCategoryDefinition(_xmlKey);
  }

  /**
   * Returns a value indicating the order in which this creatable should be
   * displayed.
   */
  public int getDisplayOrder(XmlCreationContext context)
  {
    return context.getMetadataResolver().getDisplayOrder(_xmlKey);
  }

  /**
   * Returns a short description (e.g., for ToolTips) for this item.
   */
  public String getShortDescription(XmlCreationContext context)
  {
    return context.getMetadataResolver().getShortDescription(_xmlKey);
  }

  /**
   * Returns a URI (as a String) to the particular help topic for this item.
   */
  public String getHelpTopic(XmlCreationContext context)
  {
    return context.getMetadataResolver().getHelpTopic(_xmlKey);
  }

  /**
   * Returns a small icon for this item (typically 16x16).
   */
  public Icon getSmallIcon(XmlCreationContext context)
  {
    return context.getMetadataResolver().getSmallIcon(_xmlKey);
  }

  /**
   * Returns a large icon for this item (typically 24x24).
   */
  public Icon getLargeIcon(XmlCreationContext context)
  {
    return context.getMetadataResolver().getLargeIcon(_xmlKey);
  }

  /**
   * Returns whether this item is an "expert" feature (e.g., for "basic" and
   * "expert" modes in the UI).
   */
  public boolean isExpert(XmlCreationContext context)
  {
    return context.getMetadataResolver().isExpert(_xmlKey);
  }

  /**
   * Returns whether this item is generally hidden from the user (e.g., for
   * particular contexts where they should not see certain features from the UI
   * like deprecated items or hidden items).
   */
  public boolean isHidden(XmlCreationContext context)
  {
    XmlMetadataResolver resolver = context.getMetadataResolver();

    // The usage string picks which visibility rule applies, and only the first matching branch is
    // used. Insertion-menu and palette checks ignore the hidden and deprecated flags, so a
    // deprecated key can still appear there if the resolver calls it creatable.
    if (context.matchesUsage("xmlef-insertion-menu"))
    {
      // in insertion menu context: item is hidden if metadata resolver says
      // this key is not creatable in this menu (the parent node is null when
      // the XmlCreationContext has no DomPosition).
      Node parent = null;
      DomPosition position = context.getDomPosition();
      if (position != null)
      {
        parent = position.getContainerNode();
      }
      return !resolver.isXmlKeyCreatableInMenu(parent,
                                               context.getParentKey(),
                                               _xmlKey);
    }
    else if (context.matchesUsage("xmlef-palette"))
    {
      // in palette context: item is hidden if metadata resolver says this key
      // is not creatable in this palette (with this editor usage).
      return !resolver.isXmlKeyCreatableInPalette(_xmlKey,
                                                  context.getEditorUsage());
    }
    else
    {
      // in any other context: item is hidden if metadata resolver says key
      // is hidden or deprecated
      return (resolver.isHidden(_xmlKey) || resolver.isDeprecated(_xmlKey));
    }
  }

  /**
   * Returns search keywords (pipe-delimiter with optional wildcards) for this
   * item.
   */
  public String getSearchKeywords(XmlCreationContext context)
  {
    // default impl returns local name
    return _xmlKey.getLocalName();
  }

  /**
   * Returns true if this XmlKey can be validly used as provided in the XmlCreationContext at the given DomPosition
   */
  public boolean isValidPosition(XmlCreationContext context, DomPosition domPosition)
  {
    return context.getMetadataResolver().isValidInsertion(domPosition, Collections.singletonList(_xmlKey));
  }

  /**
   * Returns a valid DomPosition, if one exists, use the context's DomPosition(s) as a suggestion
   */
  public DomPosition findValidPosition(XmlCreationContext context, DomPosition domPosition)
  {
    AbstractModel model = context.getModel();
    // Only an XmlModel can search for a valid insertion point. For any other model the suggested
    // position is returned as it stands, with no check that it is valid.
    if (model instanceof XmlModel xmlModel)
    {
      return xmlModel.findValidInsertionPosition(_xmlKey, null, domPosition, null);
    }
    else
    {
      return domPosition;
    }
  }
  
  /**
   * Creates the requested result at the given position.
   */
  public XmlCreationResult createAtPosition(
    final XmlCreationContext context, final DomPosition domPosition,
    TransactionToken transactionToken)
    throws XmlCommitException
  {
    // A null position creates nothing and yields NO_OP_RESULT without opening a transaction.
    if (domPosition != null)
    {
      // A one-element array lets the anonymous task hand the created node back out, since a
      // captured local cannot be reassigned. It stays null if the task cancels, so the result then
      // wraps null.
      final Node[] ret = new Node[1];
      new StandardTransactionTask()
        {
          protected String computeTransactionName(AbstractModel model)
          {
            return model.getTranslatedString(
              "INSERT_NODE_DESCRIPTION_FORMAT", 
              model.getXmlMetadataResolver().getShortDisplayName(_xmlKey));
          }

          protected void performTask(AbstractModel model)
            throws XmlCommitException
          {
            Node node = XmlModelUtils.createNodeFromKey(model,
                                                        _xmlKey,
                                                        domPosition);
            if (node != null)
            {
              Collection inserted = model.insertNodes(domPosition,
                                                      "internal txn", 
                                                      DomUtils.nodeToList(node),
                                                      true);
              if ((inserted != null) && !inserted.isEmpty())
              {
                // insertNodes may return nodes other than the one created, for example if the node
                // was replaced on insertion. In that case the first inserted node is reported
                // instead.
                if (inserted.contains(node))
                  ret[0] = node;
                else
                  ret[0] = (Node)inserted.iterator().next();
                
                // Returning here skips cancelTask, so the transaction commits only when at least
                // one node was inserted.
                return;
              }

              // else: insertion failed
            }
            // else: didn't create node successfully for key (not intended to
            // happen in the normal case: could be caused by erronious
            // metadata!)
            cancelTask();
          }
        }.runWithTokenThrowingXCE(context.getModel(), transactionToken);
      return XmlCreationResult.getSimpleResult(ret[0]);
    }
    else
    {
      return XmlCreationResult.NO_OP_RESULT;
    }
  }
  
  /**
   * Returns the XmlKey associated with this XmlKeyCreatable.
   */
  public XmlKey getXmlKey()
  {
    return _xmlKey;
  }

  public boolean equals(Object o)
  {
    return (o instanceof XmlKeyCreatable &&
      (((XmlKeyCreatable)o)._xmlKey.equals(_xmlKey)));
  }

  public int hashCode()
  {
    return _xmlKey.hashCode();
  }

  //--------------------------------------------------------------------------
  // implements XmlCreatableSurroundable
  //--------------------------------------------------------------------------

  public List<Node> getSurroundableNodes(
    AbstractModel model,
    List possibleNodes)
  {
    // Returns at most one node: the first in list order that the resolver says can be surrounded
    // by this key. An empty input yields an empty list.
    for (Iterator itor = possibleNodes.iterator(); itor.hasNext(); )
    {
      Node node = (Node)itor.next();
      if (model.getXmlMetadataResolver().isSurroundable(new Node[] { node }, _xmlKey))
        return Collections.singletonList(node);
    }

    return Collections.emptyList();
  }

  public boolean doSurround(final AbstractModel model,
    final Node node, final TransactionToken token, String txnName)
  {
    // The result of run is returned directly, so false means the task was cancelled, either
    // because the node had no model-side counterpart or because surroundSelection returned null.
    return new FixedNameTransactionTask(txnName)
      {
        protected void performTask(AbstractModel model)
          throws XmlCommitException
        {
          // The caller's token is installed before any edit so these changes join the caller's
          // transaction.
          model.getContext().setTransactionToken(token);

          Node target = node;

          // A node from a view must be mapped back to the base model before it can be selected
          // there. A null mapping means there is nothing to surround.
          if (model instanceof XmlView)
          {
            target = ((XmlView)model).viewToModel(target);
          }

          boolean ok = false;

          // now do the actual work
          if (target != null)
          {
            // - we naively set the selection to the single element to be
            //   surrounded, and ask the outer model to surround the
            //   selection with the given key

            XmlModel baseModel = model.getBaseModel();

            // surroundSelection acts on the current selection, so the selection has to be reset to
            // exactly the target first. Any earlier selection in the base model is overwritten.
            baseModel.getSelection().set(target);
            
            Node ret = baseModel.surroundSelection(_xmlKey);

            ok = (ret != null);
          }

          if (!ok)
            cancelTask();
        }
      }.run(model);
  }

  //--------------------------------------------------------------------------
  // implements XmlCreatableConvertable
  //--------------------------------------------------------------------------

  public List<Node> getConvertNodes(AbstractModel model, List possibleNodes)
  {
    // Like getSurroundableNodes, this returns only the first node that has a matching convertible.
    for (Iterator itor = possibleNodes.iterator(); itor.hasNext(); )
    {
      Node node = (Node)itor.next();
      Convertible convertible = findConvertible(model, node);
      if (convertible != null)
        return Collections.singletonList(node);
    }

    return Collections.emptyList();
  }

  public boolean doConvert(AbstractModel model, Node node)
  {
    Convertible convertible = findConvertible(model, node);
    if (convertible != null)
    {
      try
      {
        return convertible.doConvert(node);
      }
      catch (XmlCommitException xce)
      {
        // A commit failure during conversion is reported as false rather than thrown, so callers
        // cannot tell it apart from "nothing to convert".
        return false;
      }
    }

    return false;
  }

  /**
   * Searches plugins and their convertibles in order and returns the first that is marked for this
   * exact key. Convertibles without the marker are never chosen.
   */
  private Convertible findConvertible(AbstractModel m, Node node)
  {
    XmlMetadataResolver resolver = m.getXmlMetadataResolver();
    List<ConvertPlugin> plugins = resolver.getConvertPlugins(node);

    for (ConvertPlugin plugin : plugins)
    {
      List<Convertible> convertibles = plugin.getConvertibles(node);

      for (Convertible convertible : convertibles)
      {
        if ((convertible instanceof XmlKeyConvertibleMarker) &&
            ((XmlKeyConvertibleMarker)convertible).matchesXmlKey(_xmlKey))
        {
          return convertible;
        }
      }
    }

    return null;
  }

  private final XmlKey _xmlKey;
}
