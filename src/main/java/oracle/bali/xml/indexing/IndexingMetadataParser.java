/*
 * Extracts, from standalone metadata files, the values of a fixed set of metadata names for every
 * element and attribute they describe. The result maps an XmlKey to a map from metadata name to a
 * list of values. getMetadataMap caches one result per file URL string, so each file is walked
 * once per parser instance. The walk starts at the global element and attribute maps and recurses
 * through nested elements, local attributes and metadata groups, while _findInMetadataMap collects
 * matches into the single result map passed down the recursion.
 */
package oracle.bali.xml.indexing;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.metadata.standalone.AttributeMetadata;
import oracle.bali.xml.metadata.standalone.ElementMetadata;
import oracle.bali.xml.metadata.standalone.GrammarMetadata;
import oracle.bali.xml.metadata.standalone.MetadataGroup;
import oracle.bali.xml.metadata.standalone.StandaloneMetadataFile;

/**
 * Note: we have this here because we need the information for the indexing
 * of xml files.  This information can also be found by using the
 * StandaloneProvider but it is too costly.
 *
 */
public class IndexingMetadataParser
{
    /**
     * The list of metadata names is stored by reference, so its contents at parse time decide
     * which values are collected.
     */
    public IndexingMetadataParser(List<QualifiedName> metadataKeys)
    {
        _metadataKeys = metadataKeys;
        _urlMap = new HashMap();
    }

    /**
     * A URL seen before returns the cached map object itself, even if the file object differs. The
     * group-name list is created fresh on each call, so groups are deduplicated only within one
     * file. Global attributes are passed a null element name so that they get global attribute
     * keys.
     */
    public Map<XmlKey, Map<QualifiedName, List<String>>> getMetadataMap(StandaloneMetadataFile file)
    {
        URL fileUrl = file.getLocation();

        if (_urlMap.containsKey(fileUrl.toString()))
        {
            return _urlMap.get(fileUrl.toString());
        }

        HashMap<XmlKey, Map<QualifiedName, List<String>>> resultMap = new HashMap<XmlKey, Map<QualifiedName, List<String>>>();
        GrammarMetadata gm = file.getGrammarMetadata();
        Collection<String> groups = new ArrayList<String>();

        _parseElementMetadata(gm.getElementMetadataMap(), _metadataKeys, groups, resultMap);
        _parseAttributeMetadata(null, gm.getAttributeMetadataMap(), _metadataKeys, resultMap);

        _urlMap.put(fileUrl.toString(), resultMap);

        return resultMap;
    }

    /**
     * Each element definition contributes its own metadata under an element key, its local
     * attributes under keys scoped to this element, its nested elements recursively, and its
     * metadata groups. A null or empty map ends the recursion.
     */
    private void _parseElementMetadata(Map elementMetadataMap,
                                       List<QualifiedName> metadataKeys,
                                       Collection<String> groups,
                                       Map<XmlKey, Map<QualifiedName, List<String>>> resultMap)
    {
        if (elementMetadataMap == null || elementMetadataMap.isEmpty())
        {
            return;
        }

        Iterator itor = elementMetadataMap.values().iterator();
        while (itor.hasNext())
        {
            ElementMetadata em = (ElementMetadata) itor.next();
            QualifiedName emQName = QualifiedName.getQualifiedName(em.getTargetNamespace(), em.getElementName());
            XmlKey elementKey = ImmutableXmlKey.createElementKey(emQName);

            Map emMap = em.getMetadataMap();
            _findInMetadataMap(emMap, metadataKeys, elementKey, resultMap);
            _parseAttributeMetadata(emQName, em.getAttributeMetadataMap(), metadataKeys, resultMap);
            _parseElementMetadata(em.getElementMetadataMap(), metadataKeys, groups, resultMap);

            List<MetadataGroup> metadataGroups = em.getMetadataGroups();
            for (MetadataGroup group : metadataGroups)
            {
                // Group attributes are recorded under every element that uses the group, so they
                // are processed on each use; only the group's elements are deduplicated by name
                // below.
                _parseAttributeMetadata(emQName, group.getAttributeMetadataMap(), metadataKeys, resultMap);

                // If we haven't processed this metadata group before process it now
                // Note: if for sure it is possible to have 2 grammars with the same metadata
                // group name but different elements then this logic must be moved out of this metadata
                // group checking.  The downside to that is that this may then have a major perf impact
                // for very large schemas (i.e. FpML)
                if (!groups.contains(group.getName()))
                {
                    // The name is recorded before recursing, so a group that reaches itself
                    // through its own elements is skipped instead of recursing forever.
                    groups.add(group.getName());
                    _parseElementMetadata(group.getElementMetadataMap(), metadataKeys, groups, resultMap);
                }
            }
        }
    }

    /**
     * When elementName is null, each attribute is keyed globally by its own qualified name;
     * otherwise it is keyed locally by the owning element's name plus the attribute name.
     */
    private void _parseAttributeMetadata(QualifiedName elementName,
                                         Map attributeMetadataMap,
                                         List<QualifiedName> metadataKeys,
                                         Map<XmlKey, Map<QualifiedName, List<String>>> resultMap)
    {
        Iterator attrItor = attributeMetadataMap.values().iterator();
        while (attrItor.hasNext())
        {
            AttributeMetadata am = (AttributeMetadata) attrItor.next();
            XmlKey attrKey = null;

            // The elementName should be null if this is a global attribute metadata.
            if (elementName == null)
            {
                attrKey = ImmutableXmlKey.createAttributeKey(am.getAttributeQualifiedName());
            }
            else
            {
                attrKey = ImmutableXmlKey.createAttributeKey(elementName, am.getAttributeName());
            }

            Map amMap = am.getMetadataMap();
            _findInMetadataMap(amMap, metadataKeys, attrKey, resultMap);
        }
    }

    /**
     * For each requested metadata name present in metadataMap, the value is appended to
     * resultMap[xmlKey][name], and the inner map and list are created as needed. Values accumulate
     * rather than replace. For example, an element key first seen with reference "A" and later
     * with reference "B" ends with the list [A, B]. Values are cast to String.
     */
    private void _findInMetadataMap(Map metadataMap,
                                    List<QualifiedName> metadataKeys,
                                    XmlKey xmlKey,
                                    Map<XmlKey, Map<QualifiedName, List<String>>> resultMap)
    {
        Iterator keysItor = metadataKeys.iterator();
        while (keysItor.hasNext())
        {
            QualifiedName metadataKey = (QualifiedName) keysItor.next();

            if (metadataMap.containsKey(metadataKey))
            {
                String metadataValue = (String) metadataMap.get(metadataKey);

                if (resultMap.containsKey(xmlKey))
                {
                    Map<QualifiedName, List<String>> metadataKeyMap = resultMap.get(xmlKey);

                    if (metadataKeyMap.containsKey(metadataKey))
                    {
                        List<String> valueList = metadataKeyMap.get(metadataKey);
                        valueList.add(metadataValue);
                    }
                    else
                    {
                        List<String> valueList = new ArrayList<String>();
                        valueList.add(metadataValue);
                        metadataKeyMap.put(metadataKey, valueList);
                    }
                }
                else
                {
                    Map<QualifiedName, List<String>> metadataKeyMap = new HashMap<QualifiedName, List<String>>();
                    List<String> valueList = new ArrayList<String>();
                    valueList.add(metadataValue);
                    metadataKeyMap.put(metadataKey, valueList);
                    resultMap.put(xmlKey, metadataKeyMap);
                }
            }
        }
    }

    private List<QualifiedName> _metadataKeys;
    /**
     * Per-instance cache keyed by the file URL's string form; entries are never removed.
     */
    private Map<String, Map<XmlKey, Map<QualifiedName, List<String>>>> _urlMap;

}
