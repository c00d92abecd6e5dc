package oracle.bali.inspector.multi;

import java.util.EventListener;

/**
 * Stand-in for the property inspector widget library: a listener of the
 * changes of a {@link SelectionModel}.
 */
public interface SelectionListener extends EventListener
{
}
