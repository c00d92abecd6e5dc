package oracle.bali.xml.insight;

import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.text.JTextComponent;

import oracle.bali.xml.dom.DomModel;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.parser.AttributeDeclarations;
import oracle.bali.xml.dom.buffer.parser.ElementDeclaration;
import oracle.bali.xml.dom.position.DomPosition;
import oracle.bali.xml.dom.position.DomPositionFactory;
import oracle.bali.xml.grammar.AttributeDef;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.gui.GuiXmlContext;
import oracle.bali.xml.gui.base.inspector.BaseInspectorGui;
import oracle.bali.xml.insight.data.AttributeValueItemItem;
import oracle.bali.xml.insight.data.XmlListDataItem;
import oracle.bali.xml.model.XmlContext;
import oracle.bali.xml.model.XmlMetadataResolver;
import oracle.bali.xml.model.XmlModel;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.util.AttributeValueItem;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles constructing a list of enumeration values that can be selected in
 * order to update the value of a token.
 */
public class EnumerationValueInsightData extends ValueInsightData {

  /**
   * Gets a collection of items that should be displayed for this location.
   *
   * @param attrQName the attribute qname
   * @param parentElementDef the parent element definition
   * @param attributeDef the attribute definition
   * @param elementDecl the element decl
   * @param attributes the attributes
   * @param attrIndex the index of the attr
   * @param caretPositionComponent the component associated with the caret position
   * @return an array of items representing the list data to be displayed for this
   *         location
   */
  @Override
  public XmlListDataItem[] getListDataItems(QualifiedName attrQName,
                                            ElementDef parentElementDef,
                                            AttributeDef attributeDef,
                                            ElementDeclaration elementDecl,
                                            AttributeDeclarations attributes,
                                            int attrIndex,
                                            JTextComponent caretPositionComponent) {
    // Stays null until the element at the caret is confirmed and has this attribute. Only then do
    // the inspector's values replace the grammar's.
    TreeSet listData = null;
    XmlContext xmlContext = getXmlContext();
    if (xmlContext != null) {
      XmlModel xmlModel = xmlContext.getModel();
      DomModel domModel = xmlModel.getDomModel();
      // The DOM lookups and the inspector query run under the model's read lock. The finally block
      // releases it even when an exception is thrown.
      xmlModel.acquireReadLock();
      try {
        // Takes the caret position from the passed component, not from the editor that holds the
        // insight data.
        DomPosition domPos = domModel.getDomPosition(caretPositionComponent.getCaretPosition());
        if (domPos != null) {
          Node nodeAtCaretPosition = domPos.getTargetNode();

          if (nodeAtCaretPosition != null &&
              nodeAtCaretPosition.getNodeType() == Node.ELEMENT_NODE) {

            Element element = (Element) nodeAtCaretPosition;

            // make sure the element we got is the correct one

            // get the position so that we can locate the text offset of the start
            int elementStartOffset =
              domModel.getTextOffset(DomPositionFactory.createDomPosition(element,
                                                                          1));

            // get the text offset of the start of the element from the locator.
            // the locator is our way to connect from the buffer model to this model
            ElementLocator elementLocator = elementDecl.getElementLocator();

            // if the offset and the locator item are not the same one then
            // we need to abort the complete
            if (elementLocator.getStartOffset() == elementStartOffset) {
              Attr attr = element.getAttributeNodeNS(attrQName.getNamespace(),
                                                     attrQName.getName());

              // only proceed if the attribute is present on the element
              if (attr != null) {
                // Once this set exists, the grammar fallback below is skipped. That holds even if
                // the inspector returns no values, so the list can end up empty.
                listData = new TreeSet();
                BaseInspectorGui gui =
                  (BaseInspectorGui)((GuiXmlContext)xmlContext).getGui(XmlUsage.PROPERTY_INSPECTOR);
                if (gui != null) {
                  XmlMetadataResolver xmr = gui.getView().getXmlMetadataResolver();
                  Set metadataValues =
                    gui.getAttributeValues(attr, xmr.getNodeXmlKey(attr), xmr.getNodeXmlKey(element),
                                           element, element);
                  if (metadataValues != null) {
                    Iterator iter = metadataValues.iterator();
                    while (iter.hasNext()) {
                      AttributeValueItem value =
                        (AttributeValueItem)iter.next();
                      // Values with no display text are skipped.
                      if (value.getDisplayText() != null) {
                        listData.add(new AttributeValueItemItem(value, attr));
                      }
                    }
                  }
                }
              }
            }
          }
        }
      } finally {
        xmlModel.releaseReadLock();
      }
    }
    // Falls back to the grammar's enumerated values when there is no context, no matching element,
    // or the attribute is not yet present.
    if (listData == null) {
      listData = new TreeSet();
      if (attributeDef != null) {
        InsightUtils.getAttributeValues(attributeDef, listData);
      }
    }
    XmlListDataItem [] insightDataList = new XmlListDataItem[listData.size()];
    listData.toArray(insightDataList);
    return insightDataList;
  }

  /**
   * Gets the text that will be inserted in the document for the specified
   * selected items.
   *
   * @param selectedObject the selected object
   * @return the text to be inserted in the document
   */
  @Override
  public String getSelectedText(Object selectedObject) {
    if (selectedObject instanceof AttributeValueItemItem) {
      AttributeValueItem item =
        ((AttributeValueItemItem)selectedObject).getItem();
      try {
        // A vetoed selection returns null in place of insertion text.
        return item.selectValue();
      } catch (PropertyVetoException e) {
        return null;
      }
    }
    return super.getSelectedText(selectedObject);
  }
}
