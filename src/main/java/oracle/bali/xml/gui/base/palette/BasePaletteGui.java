package oracle.bali.xml.gui.base.palette;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.share.FastMessageFormat;
import oracle.bali.xml.util.XmlKeyDisplayNameComparator;

/**
 * Provides the base palette logic.
 */
public class BasePaletteGui
  extends XmlGui
{
  public BasePaletteGui(
    XmlView view)
  {
    super(view);
  }


  /**
   * Returns a Map where the key is the palette page display name and the
   * value is a List of {@code XmlKey}s.
   */
  public Map getPalettePages(
    Grammar g)
  {
    // The read lock is held for the whole walk. The finally block releases it on every exit,
    // including the early empty return.
    getView().acquireReadLock();
    try
    {
      XmlMetadataResolver resolver = getView().getXmlMetadataResolver();

      if (!resolver.isPaletteDisplayedForGrammar(g))
      {
        // This is the shared immutable empty map, so callers must not put pages into the result.
        return Collections.EMPTY_MAP;
      }

      // use a TreeMap because we want to sort the palette pages
      TreeMap map = new TreeMap();

      // first get the actual values from the schema
      String ns = g.getTargetNamespace();
      // The namespace key stands for the grammar's target namespace; creatable children are looked
      // up under it.
      XmlKey nsKey = ImmutableXmlKey.createNamespaceKey(ns);
      Collection elements =
        getView().getXmlMetadataResolver().getCreateableChildrenXmlKeys(null, nsKey);

      // now run through the schema values
      ArrayList allList = new ArrayList(elements.size());
      for (Iterator iter = elements.iterator(); iter.hasNext();)
      {
        XmlKey elementKey = (XmlKey) iter.next();
        // Each accepted key goes onto its group's page and also into the All list.
        _addKey(elementKey, resolver, map, allList);
      }

      // if more than 1 palette page and all page allowed, add All palette page
      if (map.size() > 1 && resolver.isAllPalettePageDisplayedForGrammar(g))
      {
        // A display name equal to the raw namespace means the namespace has no display name of its
        // own, so the other title format is chosen.
        String name = resolver.getShortDisplayName(nsKey);

        String titleFormatKey =
          name.equals(ns) ? "PALETTE.NO_DISPLAY_NAME_TITLE_FORMAT" :
                            "PALETTE.HAS_DISPLAY_NAME_TITLE_FORMAT";

        String titleFormat = getTranslatedString(titleFormatKey);

        String pageTitle = FastMessageFormat.formatMessage(titleFormat, name);
        
        // The All page is stored in the same TreeMap, so it sorts among the group names. A group
        // with the same title would have its list replaced.
        map.put(pageTitle, allList);
      }

      // sort the palette items by localized display name
      Collection values = map.values();
      Comparator c = new XmlKeyDisplayNameComparator(resolver);
      for (Iterator i = values.iterator(); i.hasNext();)
      {
        List l = (List) i.next();
        // Each page list, the All list included, is sorted in place.
        Collections.sort(l, c);
      }

      return map;
    }
    finally
    {
      getView().releaseReadLock();
    }
  }  
  

  /**
   * @return false - overridden from XmlGui
   */
  @Override
  public boolean isGuiActivatable()
  {
    return false;
  }

  /**
   * Keys that are not creatable in the palette, or that have a null group, are dropped from every
   * page, including All. A null allList skips the All list. Duplicate keys are added twice.
   */
  private void _addKey(
    XmlKey elementKey,
    XmlMetadataResolver resolver,
    Map map,
    List allList)
  {
    if (resolver.isXmlKeyCreatableInPalette(elementKey))
    {
      String palettePage = resolver.getGroup(elementKey);

      if (palettePage != null)
      {
        List list = (List) map.get(palettePage);
        if (list == null)
        {
          list = new ArrayList();
          map.put(palettePage, list);
        }
        list.add(elementKey);

        if (allList != null)
        {
          allList.add(elementKey);
        }
      }
    }
  }
}
