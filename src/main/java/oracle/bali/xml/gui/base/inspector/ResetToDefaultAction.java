/*
 * Context-menu action that clears a property row's value by passing null to the inspector's
 * property model. It is enabled only when the row is writable, currently set and not required. The
 * constructor labels it with a translated name and keeps it in the context menu even when inline
 * editing is disabled.
 */
package oracle.bali.xml.gui.base.inspector;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import oracle.bali.inspector.ActionContext;
import oracle.bali.inspector.PropertyModel;

/**
 * 
 * Resets the attribute value to the XML default value. 
 * 
 */
class ResetToDefaultAction extends BasePropertyLevelAction
{
    ResetToDefaultAction(final BaseInspectorGui gui)
    {
        String name = 
            gui.getTranslatedString("INSPECTOR.RESET_ACTION");

        putValue(Action.NAME, name);               
        putValue("show-in-context-menu-even-when-inline-editing-disabled", true);
    }

    static boolean __supported(final PropertyRow propRow)
    {
        return Boolean.TRUE.equals(propRow.getColumnValue(19)) ? false : true;
    }
    
    @Override
    protected void actionPerformedImpl(final ActionEvent evt, final ActionContext actionContext)
    {
        actionContext.propertyModel().getColumnIndex(XmlDomPropertyModel.COLUMN_IS_SET);
        try
        {
            actionContext.propertyModel().setPropertyValue(actionContext.propertyModelRow(), null);
        }
        catch (final Throwable th)
        {
        }
    }
    
    @Override
    protected boolean computeEnabledStatusImpl(final ActionContext actionContext)
    {
        final PropertyModel model = actionContext.propertyModel();
        if (model != null)
        {
            final int row = actionContext.propertyModelRow();
            final int rowCount = model.getRowCount();
            // The row index must fall below the row count, and an empty model disables the action.
            if ((rowCount > 0) && (row < rowCount))
            {
                // Both the model's writable column and its own writability check must pass.
                if (!model.getBooleanData(XmlDomPropertyModel.COLUMN_IS_WRITABLE, row))
                    return false;
                if (!model.isPropertyWritable(row))
                    return false;

                final boolean isRequired = PropertyModelUtils.isRequired(model, row);
                final Boolean isSet = PropertyModelUtils.getData(model, row, XmlDomPropertyModel.COLUMN_IS_SET, Boolean.class);
                // When no set state is available the action is disabled, which also keeps the
                // unboxing below from failing on null.
                if (isSet == null)
                    return false;
                // Example: a set optional attribute enables the action, while a set required
                // attribute or an unset one disables it.
                return isSet && !isRequired;
            }
        }
        return false;
    }
}
