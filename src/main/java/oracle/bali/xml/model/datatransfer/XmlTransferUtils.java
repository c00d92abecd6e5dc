package oracle.bali.xml.model.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.bali.share.util.IntegerUtils;
import oracle.bali.xml.dom.position.DomRange;
import oracle.bali.xml.dom.util.DomUtils;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.AbstractModel;
import oracle.bali.xml.model.XmlCommitException;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.creatable.XmlCreatable;
import oracle.bali.xml.model.creatable.XmlCreationContext;
import oracle.bali.xml.model.task.NoNameTransactionTask;
import oracle.bali.xml.share.BogusSerializableData;
import oracle.bali.xml.share.MutableBoolean;
import oracle.bali.xml.share.TransactionToken;
import oracle.bali.xml.share.UnmodifiableArrayList;
import oracle.bali.xml.util.XmlModelUtils;
import oracle.javatools.datatransfer.AugmentableTransferable;
import oracle.javatools.datatransfer.DataTransferPluginRegistry;
import oracle.javatools.datatransfer.ExtendedTransferable;
import oracle.javatools.datatransfer.FetchMode;
import oracle.javatools.datatransfer.TransferDataInfo;
import oracle.javatools.datatransfer.TransferUtils;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utilities for transferring data to and from an XML model.
 * <p>
 * The DataFlavors defined here are local JVM flavors, so the data they
 * carry is only meaningful within the JVM that created it.
 * <p>
 * Metadata stored alongside the transferred DOM nodes (source model,
 * change count, original nodes or range) allows the source model to remove
 * the original nodes when the data is applied with a 'move' action.
 */
public final class XmlTransferUtils
{
  /**
   * Metadata key for a weak reference to the source model in which this
   * transferable was originally created.
   */
  public static final Object KEY_SOURCEMODEL_REF =
    "source AbstractModel reference";

  /**
   * Contains the AbstractModel's current change count. This can be used to 
   * check that the model hasn't changed in between when the Transferable 
   * was created and when it is used.
   */
  public static final Object KEY_SOURCEMODEL_CHANGE_COUNT =
    "source AbstractModel change count";

  /**
   * Retrieves the original collection of nodes.
   * @see #KEY_ORIGINAL_RANGE
   */
  public static final Object KEY_ORIGINAL_NODES_COLLECTION =
    "original node collection";

  /** 
   * Retrieves the original DomRange, if there was one.
   * @see #KEY_ORIGINAL_NODES_COLLECTION 
   */
  public static final Object KEY_ORIGINAL_RANGE =
    "original range";

  /* 
   * The list of XmlKeys of the transferred nodes.
   */
  public static final Object KEY_XMLKEY_LIST =
    "XmlKey list";

  /**
   * Metadata key for a MutableBoolean flag, initially false, that marks
   * whether the target has handled a move.
   */
  public static final Object KEY_TARGET_HANDLED_MOVE =
    "target handled move";

  /**
   * Metadata key for a task to run after the fragment has been inserted.
   */
  public static final Object KEY_TASK_TO_EXECUTE_AFTER_INSERTING_FRAGMENT =
      "KEY_TASK_TO_EXECUTE_AFTER_INSERTING_FRAGMENT";

  /**
   * Metadata key for a subgroup name.
   */
  public static final Object KEY_SUBGROUP_NAME =
      "KEY_SUBGROUP_NAME";
  
  /**
   * A local JVM DataFlavor representing an XmlKey.
   */
  public static final DataFlavor FLAVOR_XMLKEY =
    TransferUtils.createLocalJvmFlavor(
      XmlKey.class, XmlKey.class.getClassLoader());

  /**
   * A local JVM DataFlavor representing an XmlCreatable.
   */
  public static final DataFlavor FLAVOR_XMLCREATABLE =
    TransferUtils.createLocalJvmFlavor(
      XmlCreatable.class, XmlCreatable.class.getClassLoader());

  /**
   * A local JVM DataFlavor for a <code>org.w3c.dom.DocumentFragment</code>.
   * @see #FLAVOR_TRANSACTIONTOKEN
   */
  public static final DataFlavor FLAVOR_DOCUMENTFRAGMENT =
    TransferUtils.createLocalJvmFlavor(DocumentFragment.class, 
                                       DocumentFragment.class.getClassLoader());

  /**
   * A local JVM DataFlavor for a <code>org.w3c.dom.NodeList</code>.
   */
  public static final DataFlavor FLAVOR_NODELIST =
    TransferUtils.createLocalJvmFlavor(NodeList.class, 
                                       NodeList.class.getClassLoader());

  /**
   * A local JVM DataFlavor for a TransactionToken.
   */
  public static final DataFlavor FLAVOR_TRANSACTIONTOKEN =
    TransferUtils.createLocalJvmFlavor(TransactionToken.class, 
                                       TransactionToken.class.getClassLoader());

  /**
   * Creates a Transferable containing a single XmlKey as well as metadata
   * based on the provided model.
   */
  public static AugmentableTransferable createXmlKeyTransferable(
    AbstractModel model, XmlKey key)
  {
    AugmentableTransferable trans = TransferUtils.createTransferable();

    // create metadata
    Map md = new TreeMap();
    // Display names are resolved under the read lock; the lock is released before augmenting,
    // which does not touch the model.
    model.acquireReadLock();
    try
    {
      XmlMetadataResolver resolver = model.getXmlMetadataResolver();
      md.put(TransferDataInfo.METADATA_SHORT_DESCRIPTION, 
        resolver.getShortDisplayName(key));
      md.put(TransferDataInfo.METADATA_MEDIUM_DESCRIPTION,
        resolver.getMediumDisplayName(key));
      md.put(TransferDataInfo.METADATA_LONG_DESCRIPTION,
        resolver.getLongDisplayName(key));
    }
    finally
    {
      model.releaseReadLock();
    }

    // Rank 0.9, below the 0.901 of an XmlCreatable transferable.
    trans.augment(TransferUtils.createDataInfo(FLAVOR_XMLKEY, key, 0.9f, md));
    // Every transferable built here also carries the bogus serializable flavor.
    addBogusSerializableFlavor(trans);

    return trans;
  }
  
  /**
   * Creates a Transferable containing a single XmlCreatable as well as metadata
   * based on the provided model.
   */
  public static AugmentableTransferable createXmlCreatableTransferable(
    XmlCreationContext creationContext, XmlCreatable xmlCreatable)
  {
    AugmentableTransferable trans = TransferUtils.createTransferable();

    AbstractModel model = creationContext.getModel();

    // create metadata
    Map md = new TreeMap();
    model.acquireReadLock();
    try
    {
      md.put(TransferDataInfo.METADATA_SHORT_DESCRIPTION, 
        xmlCreatable.getShortDisplayName(creationContext));
      md.put(TransferDataInfo.METADATA_MEDIUM_DESCRIPTION,
        xmlCreatable.getMediumDisplayName(creationContext));
      md.put(TransferDataInfo.METADATA_LONG_DESCRIPTION,
        xmlCreatable.getLongDisplayName(creationContext));
    }
    finally
    {
      model.releaseReadLock();
    }

    // Rank 0.901, just above the 0.9 of an XmlKey transferable.
    trans.augment(TransferUtils.createDataInfo(FLAVOR_XMLCREATABLE, 
                                               xmlCreatable, 
                                               0.901f, 
                                               md));
    addBogusSerializableFlavor(trans);

    return trans;
  }

  /**
   * Creates a Transferable containing a DocumentFragment containing clones
   * of the given nodes.  If this Transferable data is transferred via 
   * a move action, the source model will be able to remove the given nodes 
   * from the model.  These nodes must be from the provided model!
   * 
   * @param model the source model
   * @param nodes a collection of nodes that must yield only Node instances
   *              when iterating
   * @param provideMoveInfo if true, the Transferable will contain information
   *                        allowing the source to remove the nodes if the data
   *                        is applied with a 'move' action
   */
  public static AugmentableTransferable createDomNodesTransferable(
    AbstractModel model, Collection nodes, boolean provideMoveInfo)
  {
    return createDomNodesTransferable(model, nodes, null, provideMoveInfo);
  }

  /** 
   * Variation of the 3-arg createDomNodesTransferable() which allows for
   * specifying the original range.
   * @param nodes a collection of nodes that must yield only Node instances
   *              when iterating
   * @param range if non-null, it is stored as the original range instead of
   *              the original node collection.
   */
  public static AugmentableTransferable createDomNodesTransferable(
    AbstractModel model, Collection nodes, DomRange range, 
    boolean provideMoveInfo)
  {
    // Checked before anything is built, so a null argument never leaves a partly filled
    // transferable.
    if (nodes == null || model == null)
    {
      throw new IllegalArgumentException("null argument");
    }

    AugmentableTransferable trans = TransferUtils.createTransferable();

    // create the data
    DocumentFragment fragment = null;
    Map md = new HashMap(7);

    if (range != null)
    {
      md.put(KEY_ORIGINAL_RANGE, range);
    }
    else
    {
      // The collection is copied, so later changes to the caller's collection do not change what a
      // move deletes; a range, when given, replaces the collection rather than joining it.
      md.put(KEY_ORIGINAL_NODES_COLLECTION, new ArrayList(nodes));
    }
    
    if (provideMoveInfo)
    {
      // lets a 'move' find the model the nodes came from
      md.put(KEY_SOURCEMODEL_REF, new WeakReference(model));
      // Starts false, for the target to flip once it has handled the move itself.
      md.put(KEY_TARGET_HANDLED_MOVE, new MutableBoolean(false));
    }

    // XmlKeys of the nodes, filled in below
    List keys = new ArrayList(nodes.size());
    // The list is stored before it is filled, so the metadata sees the keys added in the loop
    // below.
    md.put(KEY_XMLKEY_LIST, keys);

    // create metadata and also collect transfer data
    model.acquireReadLock();
    try
    {
      // The change count is read under the same read lock as the node keys and clones, so all of
      // them describe one state of the model.
      md.put(KEY_SOURCEMODEL_CHANGE_COUNT, 
        IntegerUtils.getInteger(model.getBaseModel().getDocChangeCount()));
 
      XmlMetadataResolver resolver = model.getXmlMetadataResolver();
      StringBuffer shortNameBuf = new StringBuffer();
      StringBuffer mediumNameBuf = new StringBuffer();
      StringBuffer longNameBuf = new StringBuffer();
      String separator = model.getTranslatedString("LIST_SEPARATOR");

      // the nodes are imported into the scratch document
      Document scratchDocument = DomUtils.getScratchDocument();

      Iterator itor = nodes.iterator();
      while (itor.hasNext())
      {
        // Every element must be a Node, or this cast throws a ClassCastException.
        Node node = (Node)itor.next();

        // save the XmlKey of each original node
        keys.add(model.getNodeXmlKey(node));

        // aggregate nodes
        if (fragment == null)
        {
          fragment = scratchDocument.createDocumentFragment();
        }
        // Each node is deep-imported into the scratch document, so the fragment holds copies and
        // the original nodes stay in the model for a later move to delete.
        fragment.appendChild(scratchDocument.importNode(node, true));

        // aggregate metadata
        _appendIfNonNull(shortNameBuf, resolver.getShortDisplayName(node), 
          separator);
        _appendIfNonNull(mediumNameBuf, resolver.getMediumDisplayName(node), 
          separator);
        _appendIfNonNull(longNameBuf, resolver.getLongDisplayName(node), 
          separator);
      }

      _setBufferIfNotEmpty(md, TransferDataInfo.METADATA_SHORT_DESCRIPTION, 
        shortNameBuf, _MAX_SHORT_NAME_SIZE);
      _setBufferIfNotEmpty(md, TransferDataInfo.METADATA_MEDIUM_DESCRIPTION,
        mediumNameBuf, _MAX_MEDIUM_NAME_SIZE);
      _setBufferIfNotEmpty(md, TransferDataInfo.METADATA_LONG_DESCRIPTION,
        longNameBuf, _MAX_LONG_NAME_SIZE);
    }
    finally
    {
      model.releaseReadLock();
    }

    float rank = 0.9f;

    // there is no fragment when the node collection was empty
    if (fragment != null)
    {
      // The fragment is ranked just below the 0.9 used for a single XmlKey, and the metadata,
      // including move information, travels only with the fragment; an empty node collection
      // leaves only the bogus serializable flavor.
      trans.augment(TransferUtils.createDataInfo(FLAVOR_DOCUMENTFRAGMENT, 
                      fragment, TransferUtils.lowerRank(rank), md));
    }

    addBogusSerializableFlavor(trans);

    return trans;
  }

  /**
   * Creates a Transferable containing a list of XmlKeys, and a DocumentFragment
   * containing clones of the given nodes.  If this Transferable data is 
   * transferred via a move action, the source model will be able to remove 
   * the given nodes from the model.  These nodes must be from the provided 
   * model!
   */
  public static AugmentableTransferable createDomNodesTransferable(
    AbstractModel model, NodeList nodes)
  {
    return createDomNodesTransferable(
      model, DomUtils.nodeListToList(nodes), true);
  }

  /**
   * Creates a Transferable containing a list of XmlKeys, and a DocumentFragment
   * containing clones of the given nodes.  If this Transferable data is 
   * transferred via a move action, the source model will be able to remove 
   * the given nodes from the model.  These nodes must be from the provided 
   * model!
   */
  public static AugmentableTransferable createDomNodesTransferable(
    AbstractModel model, Node node)
  {
    return createDomNodesTransferable(
      model, Collections.singletonList(node), true);
  }

  /**
   * @see #createDomNodesTransferable(AbstractModel,NodeList)
   */
  public static AugmentableTransferable createDomNodesTransferable(
    AbstractModel model, Node[] nodes)
  {
    // Wraps the array in a list without letting it be modified.
    UnmodifiableArrayList unmod = new UnmodifiableArrayList(nodes);
    return createDomNodesTransferable(model, unmod, true);
  }
  
  /**
   * Adds the bogus Serializable data, with a rank of 0, to the Transferable.
   */
  public static void addBogusSerializableFlavor(AugmentableTransferable trans)
  {
    // Null data and null metadata, with rank 0 so every real flavor ranks above it.
    trans.augment(TransferUtils.createDataInfo(
      BogusSerializableData.FLAVOR, null, 0, null));
  }

  /**
   * Returns a short description, or null if none is available
   */
  public static String getShortDescription(
    AbstractModel model, Transferable trans)
  {
    if (trans instanceof ExtendedTransferable)
    {
      ExtendedTransferable et = (ExtendedTransferable)trans;
      return et.getShortDescription();
    }
    return null;
  }
  
  /**
   * Returns a medium description, or null if none is available
   */
  public static String getMediumDescription(
    AbstractModel model, Transferable trans)
  {
    if (trans instanceof ExtendedTransferable)
    {
      ExtendedTransferable et = (ExtendedTransferable)trans;
      return et.getMediumDescription();
    }
    return null;
  }

  /**
   * Returns a List holding the XmlKey if one is present, otherwise null.
   */
  public static List getXmlKeys(Transferable trans)
  {
    Object ret = TransferUtils.getDataIfAvailable(trans, FLAVOR_XMLKEY);
    // Any value that is not an XmlKey, including null, gives null rather than an empty list.
    if (ret instanceof XmlKey)
    {
      return Collections.singletonList(ret);
    }
    return null;
  }

  /**
   * Returns a NodeList if present, otherwise null.
   */
  public static NodeList getNodeList(Transferable trans)
  {
    Object ret = TransferUtils.getDataIfAvailable(trans, FLAVOR_NODELIST);
    // Null or a value of another type gives null.
    if (ret instanceof NodeList)
    {
      return (NodeList)ret;
    }
    return null;
  }

  /**
   * Returns the TransactionToken, if present.
   */
  public static TransactionToken getTransactionToken(
    Transferable transferable)
  {
    // The cast throws if the stored value is not a TransactionToken.
    return (TransactionToken)TransferUtils.getDataIfAvailable(
      transferable, FLAVOR_TRANSACTIONTOKEN, TransactionToken.class, 
      FetchMode.STANDARD);
  }

  /**
   * Returns the stored AbstractModel in the metadata, if present.
   */
  public static AbstractModel getSourceModel(TransferDataInfo data)
  {
    // Null when the data was created without move information or the model has been collected.
    Reference ref = (Reference)data.getMetadata(KEY_SOURCEMODEL_REF);
    return(ref == null)? null : (AbstractModel)ref.get();
  }

  /**
   * Gets original nodes collection stored in the metadata.
   * <p>
   * @see #getOriginalRange
   * @see #hasOriginalNodesOrRange
   */
  public static Collection getOriginalNodes(TransferDataInfo data)
  {
    return (Collection)data.getMetadata(KEY_ORIGINAL_NODES_COLLECTION);
  }

  /**
   * Gets original range stored in the metadata.
   * <p>
   * @see #getOriginalNodes
   * @see #hasOriginalNodesOrRange
   */
  public static DomRange getOriginalRange(TransferDataInfo data)
  {
    return (DomRange)data.getMetadata(KEY_ORIGINAL_RANGE);
  }

  /**
   * Tells whether data contains nodes or range collections.
   * @see #getOriginalNodes
   * @see #getOriginalRange
   */
  public static boolean hasOriginalNodesOrRange(TransferDataInfo data)
  {
    // True if either is present; only one of them is set when data comes from
    // createDomNodesTransferable.
    return (data.getMetadata(KEY_ORIGINAL_NODES_COLLECTION) != null 
              || data.getMetadata(KEY_ORIGINAL_RANGE) != null);
  }
  
  /**
   * Removes all of the original nodes in the transferable. Used for 'move'
   * actions. Fails if the source model's change count differs from the one
   * stored when the transferable was created.
   * @param txnName passed on when deleting the nodes or range.
   * @param token set on the source model's context before making the change.
   * @param range may be null
   * @param originalNodes may be null
   * @param updateSelection whether to update selection after node removal,
   *                        this may require a collection calculation, supply
   *                        false if the selection update is not necessary
   */
  public static void removeOriginalNodes(String txnName, 
      final TransferDataInfo data, 
      final DomRange range, final Collection originalNodes, 
      final TransactionToken token, final boolean updateSelection) throws XmlCommitException
  {
    // At least one of range and originalNodes must be given; both are passed on to the deletion.
    if (range == null && originalNodes == null)
    {
      throw new IllegalArgumentException("neither nodes nor range provided");
    }

    // Checked outside the transaction, since without a source model there is nothing to run it on.
    final AbstractModel model = getSourceModel(data);
    if (model == null)
    {
      throw new IllegalArgumentException("data has no source model");
    }

    new NoNameTransactionTask()
    {
      @Override
      protected void performTask(AbstractModel model) throws XmlCommitException
      {
        // The token is set inside the transaction, before the deletion, so the change is made
        // under it.
        model.getContext().setTransactionToken(token);

        int nowChange = model.getBaseModel().getDocChangeCount();
        Integer origChange 
          = (Integer)data.getMetadata(KEY_SOURCEMODEL_CHANGE_COUNT);
        // A missing count fails the same way as a mismatched one; deleting only when the count is
        // unchanged keeps a move from removing nodes after the model was edited since the copy.
        if (origChange != null && origChange.intValue() == nowChange)
        {
          XmlModelUtils.deleteNodesOrRange(model, txnName, originalNodes, range, updateSelection);
        }
        else
        {
          // This is thrown inside the transaction task, so no nodes are deleted when the counts
          // differ.
          throw new IllegalArgumentException(
            "wrong change count! count at transferable creation=" + origChange 
              + " count now=" + nowChange + " model=" + model);
        }
      }
    }.runThrowingXCE(model);
  }
  
  /**
   * Performs an augmentation of the provided Transferable using registered
   * plugins.
   * <p>
   * Plugins from both the registry of the given context and the global
   * registry will be used.
   */
  public static AugmentableTransferable performAugmentation(
    Transferable trans, XmlContext context)
  {
    // The returned transferable is new and wraps trans; plugins augment it, not the argument.
    AugmentableTransferable augmentable = TransferUtils.createTransferable(trans);

    // Context registry first, then the global one, in the order given to performAugmentation.
    List registries = new ArrayList(2);
    registries.add(context.getDataTransferPluginRegistry());
    registries.add(DataTransferPluginRegistry.getGlobalInstance());

    DataTransferPluginRegistry.performAugmentation(augmentable, registries);

    return augmentable;
  }

  private static void _appendIfNonNull(StringBuffer buf, String item, 
    String separator)
  {
    if (item != null)
    {
      // A separator goes only between items, so a single name gets no separator and null names
      // leave no gaps.
      if (buf.length() > 0)
      {
        buf.append(separator);
      }
      buf.append(item);
    }
  }

  private static void _setBufferIfNotEmpty(Map map, Object key, 
    StringBuffer value, int maxLength)
  {
    int length = value.length();
    // A description longer than its cap is dropped entirely rather than truncated, so two
    // 15-character short names joined by a separator exceed 20 and no short description is stored.
    if (length > 0 && length <= maxLength)
    {
      map.put(key, value.toString());
    }
  }

  private XmlTransferUtils()
  {
  }

  private static final int _MAX_SHORT_NAME_SIZE = 20;
  private static final int _MAX_MEDIUM_NAME_SIZE = 35;
  /**
   * No cap, so any non-empty long description is stored.
   */
  private static final int _MAX_LONG_NAME_SIZE = Integer.MAX_VALUE;
  
} // end of class XmlTransferUtils
