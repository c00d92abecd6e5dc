/*
 * Static helpers read typed values from the custom columns of a PropertyModel row by column id,
 * and build on them to find the nodes, keys, inspector GUI and XmlContext that belong to a row.
 * Every lookup goes through getData, which checks its arguments and converts the raw cell with
 * ModelUtil.as to the requested class. The methods that scan all rows wrap the scan in startRead
 * and stopRead, with stopRead in a finally block. A multi-object model is recognised by its
 * SelectionModel, whose selected items are themselves PropertyModels and are read one at a time.
 */
package oracle.bali.xml.gui.base.inspector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.bali.inspector.PropertyModel;
import oracle.bali.inspector.multi.MultiObjectModel;
import oracle.bali.inspector.multi.SelectionModel;
import oracle.bali.xml.dom.traversal.TreeTraversal;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.metadata.PropertyEditorContext;
import oracle.javatools.util.ModelUtil;

import org.w3c.dom.Node;

/**
 * Utility class for the indispensible custom columns provided by
 * XmlDomPropertyModel.  See {@link XmlDomPropertyModel} for documentation
 * on how to use these columns.
 */
public final class PropertyModelUtils {
  /**
   * Throws IllegalArgumentException naming all three values when any of model, columnId or tClass
   * is null; the row index is not checked here and is passed straight to model.getData.
   */
  public static <T extends Object> T getData
    (PropertyModel model, int row, Object columnId, Class<T> tClass)
  {
    if (model == null || columnId == null || tClass == null)
      throw new IllegalArgumentException
        ("null param; model=" + model +
         " columnId=" + columnId +
         " clazz=" + tClass);

    //noinspection unchecked
    return (T) ModelUtil.as(model.getData(columnId, row), tClass);
  }

  /**
   * Unlike getData, the arguments are not checked, so a null model fails with a
   * NullPointerException instead of IllegalArgumentException.
   */
  public static <T extends Object> T getValueAt
    (PropertyModel model, int row, int column, Class<T> tClass)
  { return (T) ModelUtil.as(model.getValueAt(row, column), tClass); }

  /**
   * A row with no Boolean in the required column counts as not required.
   */
  public static boolean isRequired(PropertyModel model, int row) {
    return getBooleanData
      (model, row, XmlDomPropertyModel.COLUMN_IS_REQUIRED, false);
  }

  /**
   * A row with no Boolean in the set column counts as set, which is the opposite default to
   * isRequired.
   */
  public static boolean isSet(PropertyModel model, int row) {
    return getBooleanData
      (model, row, XmlDomPropertyModel.COLUMN_IS_SET, true);
  }


  public static boolean
  getBooleanData(PropertyModel model, int row, Object columnId,
      boolean valueIfUnset)
  {
    // A null result means the column holds no Boolean for this row, so the caller's default is
    // returned; otherwise the Boolean is unboxed.
    Boolean ret = getData(model, row, columnId, Boolean.class);
    return ret == null ? valueIfUnset : ret;
  }

  public static XmlKey getXmlKey(PropertyModel model, int row) {
    return getData(model, row, XmlDomPropertyModel.COLUMN_XMLKEY, XmlKey.class);
  }


  public static Node getNode(PropertyModel model, int row) {
    return getData(model, row, XmlDomPropertyModel.COLUMN_NODE, Node.class);
  }


  /**
   * @deprecated use {@link #getAncestorNode}
   */
  @Deprecated
  public static Node getTargetNode(PropertyModel model, int row) {
    return getAncestorNode(model, row);
  }

  /**
   * @deprecated use {@link #getAncestorXmlKey}
   */
  @Deprecated
  public static XmlKey getTargetXmlKey(PropertyModel model, int row) {
    return getAncestorXmlKey(model, row);
  }

  public static XmlKey getAncestorXmlKey(PropertyModel model, int row) {
    return getData(model, row, XmlDomPropertyModel.COLUMN_ANCESTOR_KEY,
      XmlKey.class);
  }


  public static Node getAncestorNode(PropertyModel model, int row) {
    return getData(model, row, XmlDomPropertyModel.COLUMN_ANCESTOR_NODE,
      Node.class);
  }

  public static XmlKey getInspectableXmlKey(PropertyModel model, int row) {
    return getData(model, row,
        XmlDomPropertyModel.COLUMN_INSPECTABLE_KEY, XmlKey.class);
  }

  /**
   * When the ancestor key equals the inspectable key, the ancestor node is itself the inspectable
   * node; otherwise the inspectable node is searched for among the ancestor's children.
   */
  public static Node getInspectableNode(PropertyModel model, int row) {
    XmlKey ancestorKey = getAncestorXmlKey(model, row);
    XmlKey inspectableKey = getInspectableXmlKey(model, row);
    Node node = getAncestorNode(model, row);
    if (ancestorKey.equals(inspectableKey)) {
      return node;
    }
    XmlContext context = getXmlContext(model, row);
    TreeTraversal tt = context.getModel().getTreeTraversal();
    // Only direct children are visited, through the model's TreeTraversal, and only local names
    // are compared, so namespaces are ignored; the first match wins and null means no child
    // matched.
    for (int i = 0; i < tt.getChildCount(node); i++) {
      Node child = tt.getChild(node, i);
      if (child.getLocalName().equals(
          inspectableKey.getElementQName().getName())) {
        return child;
      }
    }
    return null;
  }

  /**
   * The column value is converted to a raw List and returned as List of XmlKey without checking
   * the element type.
   */
  public static List<XmlKey> getInspectablePromotionPath(PropertyModel model, int row) {
    return getData(model, row,
        XmlDomPropertyModel.COLUMN_INSPECTABLE_PROMOTION_PATH, List.class);
  }

  public static Node getNearestAncestorNode(PropertyModel model, int row) {
    return getData
      (model, row, XmlDomPropertyModel.COLUMN_NEAREST_ANCESTOR_NODE,
       Node.class);
  }

  public static BaseInspectorGui getInspectorGui
    (PropertyModel model, int row)
  {
    return getData
      (model, row, XmlDomPropertyModel.COLUMN_INSPECTOR_GUI,
        BaseInspectorGui.class);
  }


  public static Node getOwnerNode(PropertyModel model, int row) {
    return getData(model, row, XmlDomPropertyModel.COLUMN_OWNER_NODE,
        Node.class);
  }

  public static XmlKey getOwnerKey(PropertyModel model, int row) {
    return getData(model, row,
        XmlDomPropertyModel.COLUMN_OWNER_KEY, XmlKey.class);
  }

  /**
   * Returns null when the row stores no inspector GUI.
   */
  public static XmlContext getXmlContext(PropertyModel model, int row) {
    BaseInspectorGui gui = getInspectorGui(model, row);
    if (gui == null)
      return null;
    return gui.getGuiContext();
  }


  /**
   * Returns the row number for a property that matches the XmlKey,
   * or -1 if no such property exists within the model.
   */
  public static int findRowForXmlKey(PropertyModel model, XmlKey key) {
    if (key == null || model == null)
      throw new IllegalArgumentException(
          "null param; model=" + model + " key=" + key);

    // The read lock covers the whole scan; returning from inside the try still runs stopRead in
    // the finally block.
    model.startRead();
    try {
      // Returns the first matching row, so -1 comes back both for an empty model and for a key
      // that matches no row.
      for (int i = 0; i < model.getRowCount(); i++)
        if (key.equals(getXmlKey(model, i)))
          return i;
      return -1;
    }
    finally {
      model.stopRead();
    }
  }

  /**
   * Creates a PropertyEditorContext for the row in the PropertyModel.
   */
  public static PropertyEditorContext
  createPropertyEditorContext(PropertyModel model, int row) {
    return
      PropertyEditorContext.create(
        getXmlContext(model, row),
        getXmlKey(model, row),
        getNode(model, row),
        getOwnerNode(model, row),
        getOwnerKey(model, row),
        getNearestAncestorNode(model, row),
        getAncestorNode(model, row));
  }

  public static PropertyEditorContext
  createPropertyEditorContext(PropertyModel model, XmlKey rowKey) {
    // findRowForXmlKey throws on a null key; a key that is not in the model gives null here
    // instead of a context.
    int row = PropertyModelUtils.findRowForXmlKey(model, rowKey);
    if (row < 0)
      return null;
    return createPropertyEditorContext(model, row);
  }

  /**
   * Returns the one non-null value shared by all rows, or null. For example, rows holding A, null,
   * A give A, while rows holding A and B give null; all-null rows also give null.
   */
  public static <T extends Object> T getGlobalDataIfSingleModel
    (PropertyModel model, Class<T> clazz, Object columnId)
  {
    if (model == null)
      return null;

    T data = null;
    model.startRead();
    try {
      int count = model.getRowCount();
      for (int i = 0; i < count; i++) {
        T gotData = getData(model, i, columnId, clazz);

        // Values are compared by identity, so two equal but distinct objects count as different
        // values and make the result null.
        if (gotData != data && gotData != null) {
          if (data != null)
            return null;
          else
            data = gotData;
        }
      }
      return data;
    }
    finally {
      model.stopRead();
    }
  }

  /**
   * If given a multi-model PropertyModel that identifies a primary model then
   * return the data from the first row of the primary submodel.
   */
  public static <T extends Object> T getGlobalDataFromPrimaryModel
    (PropertyModel pm, Class<T> clazz, Object columnId)
  {
    if (pm == null)
      return null;

    pm.startRead();
    try {
      SelectionModel sm = getSelectionModel(pm);
      if (sm != null) {
        // Selected item 0 is taken as the primary submodel.
        PropertyModel ppm = (PropertyModel)sm.getSelectedItem(0);

        // The data is read from row 0 of the primary submodel ppm when it is non-empty. If it is
        // empty, the single-model lookup below is used.
        if (ppm.getRowCount() > 0)
          return getData(ppm, 0, columnId, clazz);
      }
    }
    finally {
      pm.stopRead();
    }

    // Reached for a model that is not multi-object, or when the primary submodel has no rows; the
    // lock has already been released, and the called method takes its own.
    return PropertyModelUtils.getGlobalDataIfSingleModel(pm, clazz, columnId);
  }


  /**
   * If given a multi-model PropertyModel then return the non-null data
   * from the first rows of each submodel.  Otherwise, return the data
   * shared by the rows of the given model.  If no data can be found
   * then a non-null collection will still be returned.
   */
  public static <T extends Object> List<T> getGlobalDataFromModels
    (PropertyModel pm, Class<T> clazz, Object columnId)
  {
    if (pm == null)
      return null;

    pm.startRead();
    try {
      SelectionModel sm = getSelectionModel(pm);
      if (sm != null) {
        int c = sm.getSelectedItemCount();
        List<T> l = new ArrayList<T>(c);

        for (int i = 0; i < c; i++) {
          PropertyModel m = (PropertyModel)sm.getSelectedItem(i);

          // Empty submodels and null values are skipped, so the list can be shorter than the
          // selection count.
          if (m.getRowCount() > 0) {
            T data = getData(m, 0, columnId, clazz);

            if (data != null)
              l.add(data);
          }
        }

        return l;
      }
    }
    finally {
      pm.stopRead();
    }

    // In the single-model case the list always has one element, which is null when the rows share
    // no single value.
    return Collections.singletonList(
      PropertyModelUtils.getGlobalDataIfSingleModel(pm, clazz, columnId));
  }

  /**
   * Only an XmlMultiObjectModel counts as a supported root; a plain MultiObjectModel does not.
   */
  public static boolean isSupportedRootModel(PropertyModel pm) {
    return pm instanceof XmlMultiObjectModel;
  }

  public static SelectionModel getSelectionModel(PropertyModel pm) {
    // A null SelectionModel is what the global-data methods use to choose the single-model path.
    if (!(pm instanceof MultiObjectModel))
      return null;

    return((MultiObjectModel)pm).getSelectionModel();
  }


  /**
   * The private constructor keeps this static-only class from being instantiated.
   */
  private PropertyModelUtils() { }
}
