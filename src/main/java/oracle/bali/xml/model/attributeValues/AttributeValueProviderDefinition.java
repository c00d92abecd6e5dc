/*
 * Holds one attribute value provider declaration: an identifier, an optional values list and four
 * boolean flags. The flags are stored as Boolean so that an unset flag (null) can be told apart
 * from an explicit false, and every getter turns null into true. Setters parse text. Only "true"
 * in any letter case yields true; anything else, including null, yields false.
 */
package oracle.bali.xml.model.attributeValues;

import java.util.List;

public class AttributeValueProviderDefinition {
    private String         _identifier;
    private ValuesDefinition _values;
    private Boolean        _constrained;
    private Boolean        _queryOtherSources;
    private Boolean        _queryGrammar;
    private Boolean        _queryPropertyEditorTags;

    public AttributeValueProviderDefinition(String identifier)
    {
        _identifier = identifier;
    }

    public final String getIdentifier()
    {
        return _identifier;
    }

    public void setValue(ValuesDefinition values)
    {
        _values = values;
    }

    public List<String> getValues()
    {
        // Requires setValue to have been called first, since _values stays null until then.
        return _values.getList();
    }

    public boolean getConstrained()
    {
        return _getValue(_constrained);
    }

    public void setConstrained(String constrained)
    {
        _constrained = _getValue(constrained);
    }

    public boolean getQueryOtherSources()
    {
        return _getValue(_queryOtherSources);
    }

    public void setQueryOtherSources(String queryOtherSources)
    {
        _queryOtherSources = _getValue(queryOtherSources);
    }

    public boolean getQueryGrammar()
    {
        return _getValue(_queryGrammar);
    }

    public void setQueryGrammar(String queryGrammar)
    {
        _queryGrammar = _getValue(queryGrammar);
    }

    public boolean getQueryPropertyEditorTags()
    {
        return _getValue(_queryPropertyEditorTags);
    }

    public void setQueryPropertyEditorTags(String queryPropertyEditorTags)
    {
        _queryPropertyEditorTags = _getValue(queryPropertyEditorTags);
    }

    private boolean _getValue(String value)
    {
        if ("true".equalsIgnoreCase(value))
        {
            return true;
        }
        return false;
    }

    private boolean _getValue(Boolean current)
    {
        // The default is true. For example, a declaration with no constrained child reports true,
        // a child of "TRUE" gives true, and "no" gives false.
        return _getValue(true, current);
    }

    private boolean _getValue(boolean def, Boolean current)
    {
        if (current == null)
        {
            return def;
        }
        return current;
    }
}
