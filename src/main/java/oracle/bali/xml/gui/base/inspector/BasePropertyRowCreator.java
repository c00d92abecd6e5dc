package oracle.bali.xml.gui.base.inspector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

abstract class BasePropertyRowCreator<KeyType, RowInfoType, ModelObjType>
  extends PropertyRowCreator
{
  /**
   * Builds one row per grammar info, then adds rows for model objects the grammar did not list,
   * merging both in comparator order.
   */
  public final List<PropertyRow> getProperties(BaseInspectorGui gui,
                                               PropertyRowOwner owner)
  {
    if (!supportsAnyProperties(gui, owner))
    {
      return Collections.emptyList();
    }

    List<RowInfoType> grammarInfos = getGrammarBasedRowInfos(gui, owner);

    Map<KeyType, ModelObjType> modelObjs = getModelObjects(gui, owner);

    List<PropertyRow> grammarRows = new ArrayList<PropertyRow>(
        grammarInfos.size());

    for (RowInfoType info : grammarInfos)
    {
      KeyType key = getKeyForRowInfo(info);
      // Removing the entry leaves in modelObjs only the objects without a grammar info, which is
      // why getModelObjects must return a copy.
      ModelObjType modelObj = modelObjs.remove(key);

      _addRow(grammarRows, gui, owner, info, key, modelObj);
    }

    Comparator<PropertyRow> rowComparator = gui.__getRowComparator();

    if (!areGrammarInfosSorted())
    {
      Collections.sort(grammarRows, rowComparator);
    }

    // When every model object matched a grammar info, the grammar rows are returned without a
    // merge.
    if (modelObjs.isEmpty())
    {
      return grammarRows;
    }

    // if there is anything left over from the model, it could be allowed by the
    // grammar as well but just didn't show up until now
    // this list will be sorted as well

    List<PropertyRow> modelOnlyRows = new ArrayList<PropertyRow>(
        modelObjs.size());

    for (Map.Entry<KeyType, ModelObjType> entry : modelObjs.entrySet())
    {
      _addRow(modelOnlyRows, gui, owner, null, entry.getKey(), entry.getValue());
    }

    // Both lists must be sorted by the same comparator before mergeSortedLists is called.
    Collections.sort(modelOnlyRows, rowComparator);

    return PropertyRowColumnUtils.mergeSortedLists(grammarRows, modelOnlyRows,
                                                   rowComparator, false);
  }

  /**
   * Returns false if the results of getGrammarBasedRowInfos _must_ be sorted
   * according to the custom comparator.
   *
   * Returns true if the results of getGrammarBasedRowInfos are known to already
   * be sorted according to the comparator. Note that this does not imply that
   * the list must be ordered as such. This can be used, for example, to preserve
   * an ordering from the XML grammar.
   *
   * By default returns false;
   */
  protected boolean areGrammarInfosSorted()
  {
    return false;
  }

  protected abstract boolean supportsAnyProperties(BaseInspectorGui gui,
                                                   PropertyRowOwner owner);

  protected abstract KeyType getKeyForRowInfo(RowInfoType info);

  /**
   * Using the grammar APIs to determine what properties should be present.
   * This does not have to be in any sorted order.
   */
  protected abstract List<RowInfoType> getGrammarBasedRowInfos(
      BaseInspectorGui gui, PropertyRowOwner owner);

  /**
   * Collections of objects that would be the base for a new PropertyRow. This
   * method must provide a defensive copy as elements will be removed.
   */
  protected abstract Map<KeyType, ModelObjType> getModelObjects(
      BaseInspectorGui gui, PropertyRowOwner owner);

  /**
   * May return null if no valid row should be shown for the key/modelObj pair.
   */
  protected abstract PropertyRow createRow(BaseInspectorGui gui,
                                           PropertyRowOwner owner,
                                           KeyType key,
                                           RowInfoType info,
                                           ModelObjType modelObj);

  private void _addRow(List<PropertyRow> rows, BaseInspectorGui gui,
                       PropertyRowOwner owner, RowInfoType info, KeyType key,
                       ModelObjType modelObj)
  {
    // createRow may return null; such pairs are silently dropped, so the result may hold fewer
    // rows than infos.
    PropertyRow row = createRow(gui, owner, key, info, modelObj);

    if (row != null)
    {
      rows.add(row);
    }
  }
}
