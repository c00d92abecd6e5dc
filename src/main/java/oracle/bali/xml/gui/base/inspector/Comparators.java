/*
 * Builds the sort order for inspector property rows by chaining column comparators. Each
 * comparator reads a column value through getColumnValue, orders missing values last, and defers
 * to the next comparator on a tie. The chain compares required first, then display order, favorite
 * and preferred, and finally the name, using a collator for the GUI's locale. The single
 * PropertyRow instance reads values straight from the row.
 */
package oracle.bali.xml.gui.base.inspector;

import java.text.Collator;
import java.util.Comparator;

import oracle.javatools.util.ModelUtil;

abstract class Comparators<T>
{
  public static final Comparator<PropertyRow> createPropertyRowComparator(BaseInspectorGui gui)
  {
    return _PROPERTY_ROW_INSTANCE.createComparator(gui);
  }

  public final Comparator<T> createComparator(BaseInspectorGui gui)
  {
    // A new collator and chain are built on each call, so the order follows the GUI context's
    // locale at that moment.
    Collator collator = Collator.getInstance(gui.getGuiContext().getLocale());

    // column indices: required, display order, favorite, preferred, name
    Comparator<T> requiredComparator = new BooleanColValComparator(19);
    Comparator<T> displayOrderComparator = new DisplayOrderColValComparator(22);
    Comparator<T> favoritePropertyComparator = new BooleanColValComparator(24);
    Comparator<T> preferredComparator = new BooleanColValComparator(23);
    Comparator<T> alpha = new StringColValComparator(1, collator);

    return MultiComparator.create(requiredComparator, displayOrderComparator, favoritePropertyComparator, preferredComparator, alpha);
  }

  /**
   * Gets the object for the specified column with the correct logical type.
   * E.g could return a boolean wrapper for the REQUIRED attribute. The column
   * will be of known value for this method.
   */
  protected abstract Object getColumnValue(T thing, int column);

  private abstract class ColValComparator<V> implements Comparator<T>
  {
    public ColValComparator(Class<V> type, int col)
    {
      _type = type;
      _col = col;
    }

    public final int compare(T o1, T o2)
    {
      // Values are read as the comparator's expected type; a null on either side goes through the
      // null checks below.
      V o1Val = ModelUtil.as(getColumnValue(o1, _col), _type);
      V o2Val = ModelUtil.as(getColumnValue(o2, _col), _type);


      if (o1Val == o2Val)
      {
        return 0;
      }

      // A null sorts after any non-null value, so rows lacking the column fall to the end of that
      // level.
      if (o1Val == null)
      {
        return 1;
      }

      if (o2Val == null)
      {
        return -1;
      }

      // Equal values return 0 here, so compareValues only ever sees two distinct non-null values.
      if (o1Val.equals(o2Val))
      {
        return 0;
      }

      return compareValues(o1Val, o2Val);
    }

    protected abstract int compareValues(V v1, V v2);

    private final int _col;

    private final Class<V> _type;
  }

  private class DisplayOrderColValComparator extends ColValComparator<Integer>
  {
    public DisplayOrderColValComparator(int col)
    {
      super(Integer.class, col);
    }

    protected int compareValues(Integer v1, Integer v2)
    {
      int d1 = v1;
      int d2 = v2;

      // clamp all negative orders to -1
      d1 = Math.max(-1, d1);
      d2 = Math.max(-1, d2);

      int ret;
      if (d1 == d2)
      {
        ret = 0;
      }
      // unordered entries go last
      else if (d1 < 0)
      {
        ret = 1;
      }
      else if (d2 < 0)
      {
        ret = -1;
      }
      else
      {
        ret = d1 - d2;
      }
      return ret;
    }
  }

  private class BooleanColValComparator extends ColValComparator<Boolean>
  {
    public BooleanColValComparator(int col)
    {
      super(Boolean.class, col);
    }

    protected int compareValues(Boolean v1, Boolean v2)
    {
      // have already shown for identity and equality, we know we have
      // different values and they are non-null

      // true values come first
      if (v1)
      {
        return -1;
      }

      return 1;
    }
  }

  private class StringColValComparator extends ColValComparator<String>
  {
    public StringColValComparator(int col, Collator collator)
    {
      super(String.class, col);
      _collator = collator;
    }

    protected int compareValues(String v1, String v2)
    {
      return _collator.compare(v1, v2);
    }

    private final Collator _collator;
  }

  /**
   * Comparator implementing a sort order that may vary according to different
   * subcomparators.
   */
  private static class MultiComparator<T> implements Comparator<T>
  {
    public static <T> Comparator<T> create(Comparator<T> ... comparators)
    {
      return new MultiComparator<T>(comparators);
    }

    private MultiComparator(Comparator<T> ... comparators)
    {
      _comparators = comparators;
    }

    public int compare(T o1, T o2)
    {
      // Example: a required row sorts before an optional one whatever their names. Two required
      // rows with equal display order fall through to favorite, then preferred, then name.
      for (Comparator<T> comp : _comparators)
      {
        int ret = comp.compare(o1, o2);

        if (ret != 0)
        {
          return ret;
        }
      }
      return 0;
    }

    private Comparator<T>[] _comparators;
  }

  /**
   * The shared instance behind createPropertyRowComparator; its column values come from
   * PropertyRow.getColumnValue.
   */
  private static final Comparators<PropertyRow> _PROPERTY_ROW_INSTANCE = new Comparators<PropertyRow>()
  {
    protected Object getColumnValue(PropertyRow row, int column)
    {
      return row.getColumnValue(column);
    }
  };
}
