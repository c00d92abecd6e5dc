/*
 * Keeps an ordered list of distinct string values gathered from nested MetadataItem elements.
 */
package oracle.bali.xml.beanmodel.apigeneration.ant.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose: Base class to hold a collection of metadata.
 * 
 */
public class MetadataCollection {
  
  public final void add(MetadataItem md) {
    _addMetadata(md);
  }

  public final List<String> getValues() {
    return _values;
  }

  private void _addMetadata(MetadataItem md) {
    String value = md.getValue();
    // Duplicate values are dropped, so the first occurrence fixes the order.
    if(!_values.contains(value))
      _values.add(value);
  }

  List<String> _values = new ArrayList<String>(15);
}
