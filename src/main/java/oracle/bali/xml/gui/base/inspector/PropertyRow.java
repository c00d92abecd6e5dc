package oracle.bali.xml.gui.base.inspector;

import java.beans.PropertyEditor;
import java.beans.PropertyVetoException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Action;

import oracle.bali.inspector.ActionGroup;
import oracle.bali.inspector.JavaBeansPropertyEditorAdapter;
import oracle.bali.inspector.PropertyEditorAdapter;
import oracle.bali.inspector.PropertyEditorFactory2;
import oracle.bali.inspector.PropertyGroup;
import oracle.bali.inspector.PropertyModel;
import oracle.bali.inspector.editor.ToStringConverter;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.model.metadata.PropertyEditorContext;
import oracle.bali.xml.share.GroupingAction;
import oracle.bali.xml.share.UnmodifiableArrayList;
import oracle.bali.xml.util.AttributeValueItem;
import oracle.ide.util.ModelUtil;

/**
 * A single row of the property inspector. Column values are computed
 * lazily and cached until the row is disposed.
 */
public abstract class PropertyRow {
    /**
     * base constructor. set some stuff up...
     */
    PropertyRow(BaseInspectorGui gui,
                PropertyRowOwner owner) {
        if (gui == null) {
            throw new IllegalArgumentException("No gui");
        }

        if (owner == null) {
            throw new IllegalArgumentException("No owner");
        }

        _gui = gui;
        _owner = owner;

        // One slot per entry of the column mapping, so every index constant below must stay in
        // range of it.
        _columns = new Object[PropertyRowColumnUtils.getColumnCount()];
        // Cells start as the sentinel rather than null, so a computed null is cached as a real
        // value.
        _uninitAllColumns();
    }
    
    /*
     * Get the PropertyRowOwner for this row
     * @return PropertyRowOwner
     */
    public final PropertyRowOwner getOwner() {
        return _owner;
    }
    
    /**
     * Sets the value of this row. The value will not be set on this
     * property row if the new value is the same as the current value.
     */
    public final UpdateResult setRowValue(Object value) {
        // Equal or both-empty values return before ancestors are created, so a no-op edit never
        // adds nodes to the document.
        if (!rowValueRequiresUpdate(value)) {
            return UpdateResult.NO_UPDATE;
        }

        try {
            // Missing ancestor elements must exist before the subclass writes the value into them.
            getOwner().createMissingAncestors();
            UpdateResult ret = setRowValueImpl(value);
            
            // dismiss the cached column values if the row is updated.
            if (ret != UpdateResult.NO_UPDATE) {
                // Any real update drops every cached column, since value, display value and is-set
                // may all have changed.
                dispose();
            }
                        
            return ret;
        } catch (Throwable t) {
            // Checked exceptions from node creation are wrapped so callers need not declare them.
            throw new RuntimeException(t);
        }
    }

    /**
     * Returns the value of the given column. Values are cached; on a cache
     * miss getColumnValueImpl(int) is called and the result is stored
     * before returning.
     */
    public final Object getColumnValue(int columnIndex) {
        Object result = _columns[columnIndex];

        // A cached null is returned as is; only the sentinel, or a column that bypasses the cache,
        // leads to recomputation.
        if ((result != _UNINITIALIZED_VALUE) && ! _ignoreCache(columnIndex)) {
            return result;
        }
        // The three owner columns are answered from the owner itself and never reach the subclass.
        switch (columnIndex) {
            case PropertyRowColumnUtils.NEAREST_ANCESTOR_NODE_INDEX:
                result = getOwner().getNearestAncestor();
                break;
                
            case PropertyRowColumnUtils.OWNER_NODE_INDEX:
                result = getOwner().getParentNode();
                break;
                
            case PropertyRowColumnUtils.OWNER_KEY_INDEX:
                result = getOwner().getParentKey();
                break;
                
            default:
                result = getColumnValueImpl(columnIndex);
                break;
        }
        _columns[columnIndex] = result;
        return result;
    }

    public enum UpdateResult {
        INVALIDATE_MODEL,
        INVALIDATE_CELL,
        NO_UPDATE
    }

    /**
     * restore a property back to default value and drop the cached
     * column values.
     */
    public final void setDefaultRowValue() {
        setDefaultRowValueImpl();
        dispose();
    }

    /**
     *  Any items (e.g. column values) we may hold references to should
     *  be dereferenced.  They'll be lazy loaded again if getColumnValue
     *  is called after dispose.
     */
    public void dispose() {
        try {
            // The editor factory column may hold an adapter; its wrapped editor is what the
            // context is keyed on.
            Object o = _columns[PropertyRowColumnUtils.EDITOR_FACTORY_INDEX];
            if (o instanceof PropertyEditorAdapter) {
                o = ((PropertyEditorAdapter)o).getPropertyEditor();
            }
            PropertyEditorContext.clearContext(o);

            o = _columns[PropertyRowColumnUtils.MODEL_INDEX];
            if (o instanceof PropertyModel) {
                ((PropertyModel)o).dispose();
            }
        } finally {
            // Runs in finally so the cache is reset even if clearing the context or disposing the
            // model throws.
            _uninitAllColumns();
        }
    }

    /**
     * Determines whether the new value differs from the current one
     * so that setRowValueImpl needs to be called.
     */
    protected boolean rowValueRequiresUpdate(Object newValue) {
        // Validate that i'm not the same item... might need to be broadened
        // if you ever made the same item with different supported types
        boolean isSet = Boolean.TRUE.equals(getColumnValue(PropertyRowColumnUtils.INDEX_IS_SET));
        // Reading these columns may fill the cache; that is harmless because an update disposes
        // it.
        Object oldValue = getColumnValue(PropertyRowColumnUtils.VALUE_INDEX);
        String oldStringValue = oldValue != null ? oldValue.toString() : "";
        String newStringValue = newValue != null ? newValue.toString() : "";
        // An unchanged value needs no write only when the property is actually set; an unset
        // property given its default still has to be written.
        if (isSet &&
            (oldValue == newValue || (oldValue != null && oldValue.equals(newValue)))) {
            return false;
        }
        boolean newEmpty = !ModelUtil.hasLength(newStringValue);
        // Empty input on an unset property stays unset, for example "" or null typed into a blank
        // row.
        if (!isSet && newEmpty) {
            return false;
        }
        // Replacing an empty value with another empty one, such as "" for null, is not an update.
        if (newEmpty && !ModelUtil.hasLength(oldStringValue)) {
            return false;
        }

        return true;
    }

    /**
     * protected method for subclasses.
     */
    protected final BaseInspectorGui getGui() {
        return _gui;
    }

    /**
     * convenience method for subclasses.
     */
    protected final XmlView getView() {
        return getGui().getView();
    }
    
    /**
     * Returns a property group with a fixed name.
     */
    protected static final PropertyGroup getFixedPropertyGroup(String groupName) {
        return new FixedPropertyGroup(groupName);
    }

    /**
     * subclasses must store the new value of the row.
     */
    protected abstract UpdateResult setRowValueImpl(Object value);

    /**
     * subclasses compute the value of the given column.
     */
    protected abstract Object getColumnValueImpl(int columnIndex);

    /**
     * restore a property back to default value.
     */
    protected abstract void setDefaultRowValueImpl();

    /**
     * @return true when value is set in item
     */
    protected abstract boolean isSet();

    /**
     * whether this row can be written; writable by default.
     */
    protected boolean isWritable() {
        return true;
    }

    /**
     * the property sheet just needs a list of actions to participate in the
     * context menu at this level.
     */
    protected final List<ActionGroup> getActionGroups() {
        // There's always at least an empty list of actions so no null is allowed
        List<Action> actions = new LinkedList<Action>();
        getGui().gatherPropertyLevelActions(this, actions);
        // Returns the shared empty list so callers never get null.
        if (actions.isEmpty()) {
            return Collections.emptyList();
        }

        Map<Object, ActionGroup> groups = new LinkedHashMap<Object, ActionGroup>();
        for (Action a : actions) {
            // show context menu property check
            Object o = a.getValue("show-in-context-menu");
            // A missing flag means the action is shown; when inline editing is disabled a second
            // flag must be explicitly true.
            if ((o == null) || ((Boolean)o).booleanValue()) {
                if (inlineEditingDisabled()) {
                    Object p =
                        a.getValue("show-in-context-menu-even-when-inline-editing-disabled");
                    if ((p == null) || (!((Boolean)p).booleanValue())) {
                        continue;
                    }
                }
            } else {
                continue;
            }

            // Actions with the same group identifier share one group; the linked map keeps
            // first-seen group order.
            Object id = GroupingAction.getGroupIdentifier(a);
            ActionGroup curGroup = groups.get(id);
            if (curGroup == null) {
                curGroup = new ActionGroup();
                groups.put(id, curGroup);
            }

            curGroup.add(a);
        }

        Collection<ActionGroup> groupsCol = groups.values();
        ActionGroup[] groupsArr = groupsCol.toArray(new ActionGroup[groupsCol.size()]);
        return new UnmodifiableArrayList<ActionGroup>(groupsArr);
    }

    /**
     * Converts the editor to a PropertyEditorFactory2; throws
     * IllegalArgumentException if the passed instance is of an unknown type.
     */
    protected PropertyEditorFactory2 getPEF2(Object pe) {
        PropertyEditorFactory2 pef2 = null;

        if (pe instanceof PropertyEditorFactory2) {
            pef2 = (PropertyEditorFactory2)pe;
        } else if (pe instanceof PropertyEditor) {
            pef2 = new JavaBeansPropertyEditorAdapter((PropertyEditor)pe);
        } else if (pe instanceof PropertyEditorAdapter) {
            pef2 =
new JavaBeansPropertyEditorAdapter(((PropertyEditorAdapter)pe).getPropertyEditor());
        } else {
            throw new IllegalArgumentException("Could not convert this editor to PEF2: " +
                                               pe.getClass().getCanonicalName());
        }
        return pef2;
    }

    protected ToStringConverter getStringConverter() {
        return new ToStringConverter() {
            public String convertToString(Object value) {
                try {
                    // Null maps to null rather than the string "null".
                    if (value == null) {
                        return null;
                    }
                    if (value instanceof AttributeValueItem) {
                        return ((AttributeValueItem)value).selectValue();
                    } else if (value instanceof String) {
                        return (String)value;
                    }
                } catch (PropertyVetoException e) {
                }
                // Reached for other types and when selectValue is vetoed, in which case the item's
                // own toString is used.
                return value.toString();
            }
        };
    }

    /**
     * whether inline editing is disabled for this row; false by default.
     */
    protected boolean inlineEditingDisabled() {
        return false;
    }

    private void _uninitAllColumns() {
        Arrays.fill(_columns, _UNINITIALIZED_VALUE);
    }

    private boolean _ignoreCache(int columnIndex) {
        // validation issues are always recomputed
        if (PropertyRowColumnUtils.VALIDATION_ISSUES_INDEX == columnIndex) {
            return true;
        }
        return false;
    }

    /**
     * Equality and hash depend only on the name, so two groups made separately with the same name
     * are equal.
     */
    private static class FixedPropertyGroup implements PropertyGroup {
        public FixedPropertyGroup(String s) {
            if (s == null) {
                throw new IllegalArgumentException();
            }
            _groupName = s;
        }
        
        public String getName(Locale l) {
            return _groupName;
        }

        @Override
        public String toString() {
            return _groupName;
        }
        
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof FixedPropertyGroup) {
                return _groupName.equals(((FixedPropertyGroup)o)._groupName);
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            return _groupName.hashCode();
        }
        
        private final String _groupName;
    }
    
    /**
     * cached column values.
     */
    private final transient Object[] _columns;
    private final PropertyRowOwner _owner;
    private final BaseInspectorGui _gui;
    /**
     * Private identity sentinel; no column value can ever equal it.
     */
    private static final Object _UNINITIALIZED_VALUE = new Object();
}
