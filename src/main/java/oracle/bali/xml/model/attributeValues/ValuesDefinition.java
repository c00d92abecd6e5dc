/*
 * Collects value strings in the order they are added. getList returns the live backing list, so
 * callers see later additions.
 */
package oracle.bali.xml.model.attributeValues;

import java.util.ArrayList;
import java.util.List;

public class ValuesDefinition
{
    public void setValue(String value)
    {
        _list.add(value);
    }

    public List<String> getList()
    {
        return _list;
    }

    private final List<String> _list = new ArrayList<String>(5);
}
