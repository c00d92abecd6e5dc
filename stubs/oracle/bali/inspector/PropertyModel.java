package oracle.bali.inspector;

import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the property inspector widget library: the model of the
 * rows and columns of properties an inspector shows.
 */
public abstract class PropertyModel extends AbstractTableModel
{
}
