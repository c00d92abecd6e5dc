package oracle.javatools.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ExtendedTransferable to which data infos can be added; it may start from
 * the data of another Transferable. Made by {@link TransferUtils}. Stand-in for
 * outside code: a small working replacement written from the callers in this
 * tree.
 */
public class AugmentableTransferable
  extends ExtendedTransferable
{
  /**
   * Creates a transferable with the data of a base transferable: the infos of
   * an ExtendedTransferable, or for a plain Transferable one info per flavor,
   * ranked in the base's flavor order, that fetches from the base in STANDARD
   * mode only.
   * @param base the base transferable, or null for none
   */
  AugmentableTransferable(Transferable base)
  {
    _base = base;
    if (base instanceof ExtendedTransferable)
    {
      ExtendedTransferable extended = (ExtendedTransferable)base;
      for (Iterator<DataFlavor> it = extended.getOrderedFlavorIterator(); it.hasNext(); )
      {
        for (TransferDataInfo info : extended.getDataInfos(it.next()))
          augment(info);
      }
    }
    else if (base != null)
    {
      float rank = 1.0f;
      for (DataFlavor flavor : base.getTransferDataFlavors())
      {
        augment(new BaseDataInfo(base, flavor, rank));
        rank = TransferUtils.lowerRank(rank);
      }
    }
  }

  /**
   * Adds a data info.
   * @param info the info to add
   */
  public synchronized void augment(TransferDataInfo info)
  {
    List<TransferDataInfo> infos = _flavorToInfos.get(info.getDataFlavor());
    if (infos == null)
    {
      infos = new ArrayList<TransferDataInfo>(2);
      _flavorToInfos.put(info.getDataFlavor(), infos);
    }
    infos.add(info);
    // stable: of equal ranks the info added first stays first
    Collections.sort(infos, _BY_RANK);
  }

  /**
   * {@inheritDoc}
   */
  public synchronized List<TransferDataInfo> getDataInfos(DataFlavor flavor)
  {
    List<TransferDataInfo> infos = _flavorToInfos.get(flavor);
    if (infos == null)
      return Collections.emptyList();
    return Collections.unmodifiableList(new ArrayList<TransferDataInfo>(infos));
  }

  /**
   * Returns the flavors ordered by the rank of their best info, best first.
   */
  public synchronized Iterator<DataFlavor> getOrderedFlavorIterator()
  {
    List<DataFlavor> flavors = new ArrayList<DataFlavor>(_flavorToInfos.keySet());
    Collections.sort(flavors, new Comparator<DataFlavor>()
      {
        public int compare(DataFlavor a, DataFlavor b)
        {
          return _BY_RANK.compare(_flavorToInfos.get(a).get(0), _flavorToInfos.get(b).get(0));
        }
      });
    return Collections.unmodifiableList(flavors).iterator();
  }

  /**
   * Returns the short description of the best-ranked info that has one, else
   * the base's, else null.
   */
  public String getShortDescription()
  {
    String description = _describe(TransferDataInfo.METADATA_SHORT_DESCRIPTION);
    if (description == null && _base instanceof ExtendedTransferable)
      description = ((ExtendedTransferable)_base).getShortDescription();
    return description;
  }

  /**
   * Returns the medium description of the best-ranked info that has one, else
   * the base's, else the short description.
   */
  public String getMediumDescription()
  {
    String description = _describe(TransferDataInfo.METADATA_MEDIUM_DESCRIPTION);
    if (description == null && _base instanceof ExtendedTransferable)
      description = ((ExtendedTransferable)_base).getMediumDescription();
    return description != null ? description : getShortDescription();
  }

  /**
   * {@inheritDoc}
   */
  protected synchronized int getFlavorCount()
  {
    return _flavorToInfos.size();
  }

  /**
   * {@inheritDoc}
   */
  protected synchronized boolean isFlavorSupported(DataFlavor flavor)
  {
    return _flavorToInfos.containsKey(flavor);
  }

  private String _describe(String key)
  {
    TransferDataInfo best = null;
    Object bestDescription = null;
    synchronized (this)
    {
      for (List<TransferDataInfo> infos : _flavorToInfos.values())
      {
        for (TransferDataInfo info : infos)
        {
          Object description = info.getMetadata(key);
          if (description instanceof String &&
              (best == null || info.getSuitabilityRank() > best.getSuitabilityRank()))
          {
            best = info;
            bestDescription = description;
          }
        }
      }
    }
    return (String)bestDescription;
  }

  /**
   * An info that fetches the data of one flavor from a plain Transferable.
   */
  private static final class BaseDataInfo
    extends TransferDataInfo
  {
    BaseDataInfo(Transferable base, DataFlavor flavor, float rank)
    {
      _base = base;
      _flavor = flavor;
      _rank = rank;
    }

    public DataFlavor getDataFlavor()
    {
      return _flavor;
    }

    public Object getData(FetchMode mode, boolean asReference)
      throws IOException
    {
      if (mode != FetchMode.STANDARD)
        return null;
      try
      {
        return _base.getTransferData(_flavor);
      }
      catch (UnsupportedFlavorException e)
      {
        return null;
      }
    }

    public float getSuitabilityRank()
    {
      return _rank;
    }

    private final Transferable _base;
    private final DataFlavor _flavor;
    private final float _rank;
  }

  // best rank first
  private static final Comparator<TransferDataInfo> _BY_RANK =
    new Comparator<TransferDataInfo>()
    {
      public int compare(TransferDataInfo a, TransferDataInfo b)
      {
        return Float.compare(b.getSuitabilityRank(), a.getSuitabilityRank());
      }
    };

  private final Transferable _base;
  private final Map<DataFlavor, List<TransferDataInfo>> _flavorToInfos =
    new LinkedHashMap<DataFlavor, List<TransferDataInfo>>();
}
