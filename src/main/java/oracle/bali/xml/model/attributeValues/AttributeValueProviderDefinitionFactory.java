/*
 * Turns structured metadata beans into AttributeValueProviderDefinition objects. The list overload
 * flattens the results of every declarations bean into one list, in input order. A declarations
 * bean must be named ATTRIBUTE_VALUE_PROVIDER_DECLARATIONS, and each of its children must be named
 * ATTRIBUTE_VALUE_PROVIDER_DECLARATION. A null bean or any other name throws
 * IllegalStateException, so one bad child aborts the whole call. Inside a declaration, children
 * are routed by name to the values list or to one of the four flags, and unrecognised children are
 * ignored.
 */
package oracle.bali.xml.model.attributeValues;

import java.util.ArrayList;
import java.util.List;

import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.metadata.XmlMetadataConstants;
import oracle.bali.xml.metadata.structured.StructuredMetadataBean;

/**
 * Generates AttributeValueProviderDefinition objects from structured data.
 */
public final class AttributeValueProviderDefinitionFactory {

    private AttributeValueProviderDefinitionFactory() {
    }

    public static List<AttributeValueProviderDefinition> create(List<StructuredMetadataBean> list) {
        List<AttributeValueProviderDefinition> values = new ArrayList<AttributeValueProviderDefinition>(5);
        for (StructuredMetadataBean smb : list) {
            values.addAll(create(smb));
        }
        return values;
    }

    public static List<AttributeValueProviderDefinition> create(StructuredMetadataBean attributeValueProviderDeclarations) {
        if (attributeValueProviderDeclarations != null && XmlMetadataConstants.ATTRIBUTE_VALUE_PROVIDER_DECLARATIONS.equals(attributeValueProviderDeclarations.getName())) {
            List<AttributeValueProviderDefinition> list = new ArrayList<AttributeValueProviderDefinition>(5);
            List<StructuredMetadataBean> children = attributeValueProviderDeclarations.getChildren();
            for (StructuredMetadataBean child : children) {
                list.add(createAttributeValueProviderDefinition(child));
            }
            return list;
        }
        throw new IllegalStateException("StructuredMetadataBean name wasn't as expected: " + attributeValueProviderDeclarations);
    }

    private static AttributeValueProviderDefinition createAttributeValueProviderDefinition(StructuredMetadataBean attributeValueProvider) {
        if (attributeValueProvider != null && XmlMetadataConstants.ATTRIBUTE_VALUE_PROVIDER_DECLARATION.equals(attributeValueProvider.getName())) {
            // The ID_ATTR property of the declaration becomes the definition's identifier.
            AttributeValueProviderDefinition avpd = new AttributeValueProviderDefinition(attributeValueProvider.getProperty(XmlMetadataConstants.ID_ATTR));
            List<StructuredMetadataBean> children = attributeValueProvider.getChildren();
            for (StructuredMetadataBean child : children) {
                QualifiedName name = child.getName();
                // Each VALUES child builds a fresh ValuesDefinition that replaces any earlier one.
                // Two values blocks holding a,b and then c leave only [c].
                if (XmlMetadataConstants.VALUES.equals(name)) {
                    List<StructuredMetadataBean> values = child.getChildren();
                    ValuesDefinition vd = new ValuesDefinition();
                    for (StructuredMetadataBean value : values){
                        // Children of a values block that are not VALUE are skipped, and the kept
                        // values stay in document order.
                        if (XmlMetadataConstants.VALUE.equals(value.getName())){
                            vd.setValue(value.getValue());
                        }
                    }
                    avpd.setValue(vd);
                } else if (XmlMetadataConstants.CONSTRAINED.equals(name)) {
                    // The flag text goes through the definition's own parsing. When a flag child
                    // repeats, the last one seen sets the result.
                    avpd.setConstrained(child.getValue());
                } else if (XmlMetadataConstants.QUERY_OTHER_SOURCES.equals(name)) {
                    avpd.setQueryOtherSources(child.getValue());
                } else if (XmlMetadataConstants.QUERY_GRAMMAR.equals(name)) {
                    avpd.setQueryGrammar(child.getValue());
                } else if (XmlMetadataConstants.QUERY_PROPERTY_EDITOR_TAGS.equals(name)) {
                    avpd.setQueryPropertyEditorTags(child.getValue());
                }
            }
            return avpd;
        }
        throw new IllegalStateException("StructuredMetadataBean name wasn't as expected: " + attributeValueProvider);
    }
}
