package oracle.bali.xml.gui.base.inspector;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.bali.inspector.PropertyModel;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.ImmutableXmlKey;
import oracle.bali.xml.metadata.XmlKey;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.util.NameToStringUtils;
import oracle.ide.net.URLFileSystem;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * PropertyFormLayoutGenerator is a utility class to create XML Layout files
 * that confine to the property-form-layout schema.
 */
public class PropertyFormLayoutGenerator {
    /**
     * Obtains the <code>PropertyFormLayoutGenerator</code> instance.
     * @return a <code>PropertyFormLayoutGenerator</code> instance
     */
    public static PropertyFormLayoutGenerator newInstance() {
        // Every call returns the same shared instance, so the model and key set on it are shared
        // state. Concurrent callers would overwrite each other's settings between the setter and
        // generate calls.
        return _INSTANCE;
    }

    /**
     * Sets the PropertyModel that contains all the property informatin for
     * which the XML file is to be  generated.
     * @param propertyModel a <code>PropertyModel</code> object
     */
    public void setPropertyModel(PropertyModel propertyModel) {
        if (propertyModel == null) {
            throw new IllegalArgumentException("PropertyModel cannot be " +
                                               "null!");
        }
        _propertyModel = propertyModel;
    }

    /**
     * Sets the <code>XmlKey</code> value that will be used to form the root
     * <code>Node</code>.
     * @param inspectableKey an <code>XmlKey</code> object
     */
    public void setInspectableKey(XmlKey inspectableKey) {
        if (inspectableKey == null) {
            throw new IllegalArgumentException("XmlKey cannot be null!");
        }
        _inspectableKey = inspectableKey;
    }

    /**
     * Generates a Property Inspector XML Layout File and returns a
     * <code>URL</code> of the XML file on the file system.
     * @return A <code>URL</code> of the XML file on the file system or NULL if
     *         the method fails.
     */
    public URL generatePIPropertyLayout() {
        // Both setters must be called before this method. The finally block clears the model and
        // key even on an early return, so each generation needs them set again.
        try {
            // Nothing to generate for an empty PropertyModel
            if (_getPropertyModel().getRowCount() == 0) {
                return null;
            }
            // Create an XML Document for further processing
            Document doc = _createDocument();
            // Collect information and generate categories
            boolean success = _generatePICategories(doc);
            if (!success) {
                return null;
            }
            // Generate a file and return URL for the file
            return _generateFile(doc);
        }
        finally {
            dispose();
        }
    }

    /**
     * Generates a CreatorDialog XML Layout File and returns a <code>URL</code>
     * of the XML file on the file system
     * @return A <code>URL</code> of the XML file on the file system or NULL if
     *         the method fails.
     */
    public URL generateCreatorPropertyLayout() {
        try {
            // Nothing to generate for an empty PropertyModel
            PropertyModel model = _getPropertyModel();
            int rowCount = model.getRowCount();
            if (rowCount == 0) {
                return null;
            }
            // Create an Empty List
            List<Integer> rows = new ArrayList<Integer>(50);
            // Apply the filters to filter out properties that are not of type
            // element or attribute
            for (int i = 0; i < rowCount; i++) {
                if (_isRelevantProperty(model, i)) {
                    rows.add(i);
                }
            }
            // Create an XML Document for further processing
            Document doc = _createDocument();
            // We need only one category
            _generateCategory(doc, "Common", "Common", rows, false);
            return _generateFile(doc);
        }
        finally {
            dispose();
        }
    }

    /**
     * Clears all the attributes and state information. You do not need to call
     * this method explicitly. It is automatically called by the
     * generate...Layout methods.
     */
    public void dispose() {
        _propertyModel = null;
        _inspectableKey = null;
        _inspectableNode = null;
    }

    /**
     * The result is false only when no row passed the filter. The first category after sorting is
     * marked selected, so the comparator must put the resolver's default group first.
     */
    private boolean _generatePICategories(Document doc) {
        // Get  map with default categories and their assosciated properties
        Map<String, List<Integer>> map = _collectCategoryInformation();
        // If map is empty return
        if (map.isEmpty()) {
            return false;
        }
        // Retrieve all the different category names
        Set<String> categorySet = map.keySet();
        // Convert them to a List
        List<String> categoryList =
          Arrays.asList(categorySet.toArray(new String[0]));
        // Sort them so that the default category comes on the top
        Collections.sort(categoryList, _getGroupComparator());
        // Create a category with the default category as name   
        String defaultCategory =  categoryList.get(0);
        // If the default group has no relevant properties, the alphabetically first group is the
        // one marked selected instead.
        _generateCategory(doc, defaultCategory, defaultCategory, 
                          map.get(defaultCategory), true);
        // Create categories for the rest.
        for (int i=1; i<categoryList.size(); i++) {
            String category = categoryList.get(i);
            _generateCategory(doc, category, category, map.get(category), false);
        }
        return true;
    }

    /**
     * The category and its display group share the same id. Each category is appended after any
     * added earlier, so document order follows the call order.
     */
    private void _generateCategory(Document doc, String id, String name, 
                                   List<Integer> rows, boolean isDefault) {
        // First Generate a Category Node
        Element root = doc.getDocumentElement();
        Element category = doc.createElementNS(NAMESPACE, "category-layout");
        // Create a an Id attribute
        category.setAttributeNodeNS(_createAttr(doc, ID, id));
        // Create a an title attribute
        category.setAttributeNodeNS(_createAttr(doc, "title", name));
        // If default category set slected attribute to true
        if (isDefault) {
            category.setAttributeNodeNS(_createAttr(doc, "selected", "true"));
        }
        // Add a display group also 
        Element displayGroup = doc.createElementNS(NAMESPACE, "display-group");
        // Add an Id attribute to the DisplayGroup
        displayGroup.setAttributeNodeNS(_createAttr(doc, ID, id));
        category.appendChild(displayGroup);
        root.appendChild(category);
        // Now fill in the properties
        _generateProperties(doc, displayGroup, rows);
    }

    private void _generateProperties(Document doc, Element category, 
                                     List<Integer> rows) {
        PropertyModel model = _getPropertyModel();
        // A row whose id resolves to null is skipped, so a display group may end up with no
        // property children.
        for (int i=0; i<rows.size(); i++) {
            String name = model.getPropertyName(rows.get(i));
            String id = _getId(model, name, rows.get(i));
            if (id != null) {
                _generateProperty(doc, category, id);
            }
        }
    }

    private void _generateProperty(Document doc, Element category, String id) {
        Element property = doc.createElementNS(NAMESPACE, "property");
        property.setAttributeNodeNS(_createAttr(doc, ID, id));
        category.appendChild(property);
    }

    /**
     * Callers get null if the parser cannot be configured, and then fail with a
     * NullPointerException on getDocumentElement.
     */
    private Document _createDocument() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            DOMImplementation di = db.getDOMImplementation();
            Document layoutFile =  
                di.createDocument(NAMESPACE, "property-form-layout", null);
            return layoutFile;
        }
        //ParserConfigurationException is the the only exception that is thrown
        //by the DOM factory methods
        catch (ParserConfigurationException ex) {
            return null;
        }
    }

    /**
     * Rows are grouped by their group name in the default locale. Rows keep their model order
     * within each list, but the map itself has no order; _generatePICategories sorts the keys.
     */
    private Map<String, List<Integer>> _collectCategoryInformation() {
        PropertyModel model = _getPropertyModel();
        // PropertyModel cannot be Null
        if (model == null) {
            return Collections.emptyMap();
        }
        // Default value for Categories is 10
        Map<String, List<Integer>> categories = 
            new HashMap<String, List<Integer>>(10);
        int num = model.getRowCount();
        for (int i=0; i<num; i++) {
            // Apply the filters to filter out properties that are not of type
            // element or attribute
            if (_isRelevantProperty(model, i)) {
                // This assumes every relevant row has a non-null property group.
                String group = model.getPropertyGroup(i).getName(Locale.getDefault());
                // Find out which list this property goes in.
                List<Integer> rows = categories.get(group);
                // If the list does not exist then create a new one
                if (rows == null) {
                    // Default value for Property List is 20
                    rows = new ArrayList<Integer>(20);
                    categories.put(group, rows);
                }
                // now add the rows to the list
                rows.add(i);
            }
        }
        return categories;
    }

    /**
     * A row is kept only when its id is an XmlPropertyId of type ATTRIBUTE or ELEMENT and it is
     * not marked hidden. Any other id type is always rejected.
     */
    private boolean _isRelevantProperty(PropertyModel model, int row) {
        Object id = model.getPropertyID(row);
        if (id instanceof XmlPropertyId) {
            XmlPropertyId xmlId = (XmlPropertyId) id;
            if (!(xmlId.__getPropertyType().equals(XmlPropertyId.PropertyType.ATTRIBUTE)) &&
                !(xmlId.__getPropertyType().equals(XmlPropertyId.PropertyType.ELEMENT))) {
                return false;
            }
            return !model.getBooleanData(PropertyModel.COLUMN_IS_HIDDEN, row);
        }
        return false;
    }

    /**
     * After a transform failure or an IOException, the temp file URL is still returned, so the
     * file may be empty or partly written. Null is returned only if the temp file could not be
     * created.
     */
    private URL _generateFile(Document doc) {
        URL url = null;
        OutputStream os = null;
        try {
            // Create a Temp XML File as per requirement
            url = URLFileSystem.createTempFile("layout", ".xml", null);
            // Transform the Document to the File
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, 
                                          "yes");
            os = URLFileSystem.openOutputStream(url);
            transformer.transform(new DOMSource(doc), new StreamResult(os));
        }
        catch (TransformerConfigurationException ex) {
        }
        catch (TransformerException ex) {
        }
        // Handle IOException
        catch (IOException ex) {
            return url;
        }
        finally {
            // The stream is closed on every path, and an error while closing is ignored.
            try {
                if (os != null) {
                    os.close();
                }
            }
            catch (IOException ex) {
            }
        }
        return url;
    }

    private Attr _createAttr(Document doc, String qName, String value) {
        // The null namespace keeps these attributes unqualified, even though their elements are in
        // NAMESPACE.
        Attr attr = doc.createAttributeNS(null, qName);
        attr.setValue(value);
        return attr;
    }

    private String _getId(PropertyModel model, String name, int row) {
        Object id = model.getPropertyID(row);
        if (id instanceof XmlPropertyId) {
            XmlPropertyId xmlId = (XmlPropertyId) id;
            String key = null;
            List<XmlKey> xmlKeys = xmlId.__getPromotionPath();
            for (int i=0; i<xmlKeys.size(); i++) {
                XmlKey xmlKey = xmlKeys.get(i);
                // Do not generate the first element in the path because that 
                // is going to be inspectable tag
                if (i == 0 && xmlKey.equals(_inspectableKey)) {
                    continue;
                }
                // This reads _inspectableKey directly, so it fails if setInspectableKey was not
                // called.
                String promotedKey = getSimpleXmlKeyString(xmlKey);
                if (key == null) {
                    key = promotedKey;
                }
                else {
                    key += " " + promotedKey;
                }
            }
            Object data = model.getData(XmlDomPropertyModel.COLUMN_XMLKEY, row);
            if (data instanceof XmlKey) { 
                XmlKey xmlKey = (XmlKey) data;
                String currKey = name;
                if (xmlId.__getPropertyType().equals(XmlPropertyId.PropertyType.ATTRIBUTE)) {
                    QualifiedName square = xmlKey.getAttributeQName();
                    if ((square != null) && (square.getNamespace() != null)) {
                        currKey = NameToStringUtils.writeXmlKeyWithPrefixMappings(xmlKey).toString();
                    }
                    else {
                        currKey = "@" + name;
                    }
                }
                else if (xmlId.__getPropertyType().equals(XmlPropertyId.PropertyType.ELEMENT)) {
                    if (_inspectableKey.equals(xmlKey)) {
                        return NameToStringUtils.writeXmlKeyWithPrefixMappings(xmlKey, 
                                                                               _inspectableKey.getNamespace()).toString();
                    }
                    else {
                        currKey = getSimpleXmlKeyString(xmlKey);
                    }
                }
                if (key == null) {
                    key = currKey;
                }
                else {
                    key += (" " + currKey);
                }
                return key;
            }
        }
        return null;
    }

    /**
     * Every element QName that also appears in the inspectable key's path is removed, making the
     * name relative to the inspectable element. If nothing is left, the full key is written
     * unchanged.
     */
    private String getSimpleXmlKeyString(XmlKey elementKey) {
        XmlKey writeXmlKey = elementKey;
        List<QualifiedName> qNames = new ArrayList<QualifiedName>();
        qNames.addAll(elementKey.getElementQNamePath());
        List<QualifiedName> inspectableQNames = 
            _inspectableKey.getElementQNamePath();
        qNames.removeAll(inspectableQNames);
        if (!qNames.isEmpty()) {
            writeXmlKey = ImmutableXmlKey.createElementKey(qNames);
        }
        return NameToStringUtils.writeXmlKeyWithPrefixMappings(writeXmlKey, 
                                                               _inspectableKey.getNamespace()).toString();
    }

    private PropertyModel _getPropertyModel() {
        if (_propertyModel == null) {
            throw new IllegalStateException("PropertyModel cannot be null!");
        }
        return _propertyModel;
    }

    private XmlKey _getInspectableKey() {
        if (_inspectableKey == null) {
            throw new IllegalStateException("XmlKey cannot be null!");
        }
        return _inspectableKey;
    }

    /**
     * The node is read lazily from row 0 and cached until dispose.
     */
    private Node _getInspectableNode() {
        if (_inspectableNode == null) {
            _inspectableNode = PropertyModelUtils.getAncestorNode(_getPropertyModel(), 
                                                            0);
        }
        return _inspectableNode;
    }

    private BaseInspectorGui _getGui() {
        return PropertyModelUtils.getInspectorGui(_getPropertyModel(), 0);
    }

    private String _getDefaultCategory() {
        XmlMetadataResolver resolver = _getGui().getView().getXmlMetadataResolver();
        return resolver.getDefaultGroup(_getInspectableNode(), _getInspectableKey());
    }

    private Comparator<String> _getGroupComparator() {
        return new GroupComparator(_getDefaultCategory(), 
                                   Collator.getInstance(_getGui().getGuiContext().getLocale()));
    }

    private class GroupComparator implements Comparator<String> {
        GroupComparator(String defaultGroup, Collator collator) {
            _defaultGroup = defaultGroup;
            _collator = collator;
        }

        /**
         * The default group sorts before every other name, and the remaining names use locale
         * collation. When the resolver has no default group, plain collation order is used.
         */
        public int compare(String s1, String s2) {
            if (_defaultGroup == null) {
                return _collator.compare(s1, s2);
            } else if (s1.equals(_defaultGroup)) {
                return -1;
            } else if (s2.equals(_defaultGroup)) {
                return 1;
            } else {
                return _collator.compare(s1, s2);
            }
        }

        private final String _defaultGroup;
        private final Collator _collator;
    }

    private PropertyFormLayoutGenerator() {
    }

    private static final PropertyFormLayoutGenerator _INSTANCE = 
        new PropertyFormLayoutGenerator();
    private PropertyModel _propertyModel;
    private XmlKey _inspectableKey;
    private Node _inspectableNode;
    private static final String NAMESPACE = "http://xmlns.oracle.com/ide/extension";
    private static final String ID = "id";
}
