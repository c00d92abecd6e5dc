/*
 * Adapts an AttributeValueProviderDefinition to the ContextualAttributeValueItemProvider contract.
 * Each declared value string becomes a DefaultAttributeValueItem. The enumeration constraint and
 * the three query flags are read from the definition on every call. Editing context is ignored,
 * and no custom renderer is supplied.
 */
package oracle.bali.xml.model.attributeValues;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListCellRenderer;

import oracle.bali.xml.model.metadata.PropertyEditorContext;
import oracle.bali.xml.util.AttributeValueItem;
import oracle.bali.xml.util.ContextualAttributeValueItemProvider;
import oracle.bali.xml.util.DefaultAttributeValueItem;

public class MetadataBackedAttributeValueItemProvider 
    extends ContextualAttributeValueItemProvider 
{
    private final AttributeValueProviderDefinition _avpd;

    public static MetadataBackedAttributeValueItemProvider createMetadataBackedAttributeValueItemProvider(AttributeValueProviderDefinition avpd)
    {
        return new MetadataBackedAttributeValueItemProvider(avpd);
    }
    
    protected MetadataBackedAttributeValueItemProvider(AttributeValueProviderDefinition avpd)
    {
        _avpd = avpd;
    }
    
    @Override
    public List<AttributeValueItem> getAttributeValueItems() 
    {
        List<String>            values = _avpd.getValues();
        // Builds a new list on each call, sized to the value count and in declaration order. Like
        // getValues, it needs the definition's values to have been set.
        List<AttributeValueItem> list   = new ArrayList<AttributeValueItem>(values.size());
        
        for (String value : values)
        {
            AttributeValueItem avi = new DefaultAttributeValueItem(value);
            list.add(avi);
        }
        return list;
    }

    @Override
    public boolean hasCustomRenderer() 
    {
        return false;
    }

    @Override
    public ListCellRenderer getCustomListCellRenderer(AttributeValueItem item) 
    {
        return null;
    }

    @Override
    public boolean isConstrainedToEnumeration() 
    {
        // An unset constrained flag reads as true, so the values are treated as a closed set
        // unless the metadata says otherwise.
        return _avpd.getConstrained();
    }

    @Override
    public void setContext(PropertyEditorContext context) 
    {
    }

    @Override
    public void clearContext() 
    {
    }
    
    @Override
    public boolean queryOtherSources()
    {
        return _avpd.getQueryOtherSources();
    }
    
    @Override
    public boolean queryGrammar()
    {
        return _avpd.getQueryGrammar();
    }
    
    @Override
    public boolean queryPropertyEditorTags()
    {
        return _avpd.getQueryPropertyEditorTags();
    }

}
