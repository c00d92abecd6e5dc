package oracle.bali.xml.share;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts how often each value is added, and finds the most frequent one.
 * Values are compared with equals.
 */
public class RefCounter
{
  public RefCounter()
  {
  }

  /**
   * Counts one more occurrence of the value.
   */
  public void addCount(Object value)
  {
    // The count lives in a one-element array so that an existing value is incremented in place,
    // with no second put.
    int[] count = _counts.get(value);

    if (count == null)
    {
      _counts.put(value, new int[] { 1 });
    }
    else
    {
      count[0]++;
    }
  }

  /**
   * Returns the value added most often; of several such values, the one
   * added first.  Returns null if nothing was added.
   */
  public Object getMaxValue()
  {
    Object maxValue = null;
    int maxCount = 0;

    for (Map.Entry<Object, int[]> entry : _counts.entrySet())
    {
      int count = entry.getValue()[0];

      // The strict > keeps the first of equal counts. For example, adding a, b, b, a gives a.
      if (count > maxCount)
      {
        maxCount = count;
        maxValue = entry.getKey();
      }
    }

    return maxValue;
  }

  // insertion order, so ties go to the value added first
  private final Map<Object, int[]> _counts = new LinkedHashMap<Object, int[]>();
}
