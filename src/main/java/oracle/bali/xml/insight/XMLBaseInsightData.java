/*
 * Holds the state shared by one insight session: the text source, the caret component, the grammar
 * objects, the full item list, the matching list, the default item and a cached list model. The
 * XMLInsightData getters return those fields as they are stored. initialize must run first, either
 * directly or through the five-argument constructor, because getCaretPosition and doComplete use
 * fields it sets. Subclasses fill _insightDataList, _matchingDataList and _defaultData.
 */
package oracle.bali.xml.insight;

import javax.swing.ListModel;
import javax.swing.text.JTextComponent;

import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.gui.base.insight.InsightLocation;
import oracle.bali.xml.insight.data.XmlListDataItem;
import oracle.bali.xml.share.text.XmlTextSource;

/**
 * Utility class to implement much of functionality in XML insight data.
 * Base class for ValueInsightData.
 *
 */
public abstract class XMLBaseInsightData implements XMLInsightData
{
    /**
     * Constructor
     */
    public XMLBaseInsightData()
    {
    }

    /*
     * We need to pass in component to know caret position with.
     */
    public XMLBaseInsightData(
        InsightLocation location, 
        XmlTextSource xmlData,
        JTextComponent component,
        GrammarResolver grammarResolver, 
        GrammarProvider grammarProvider)
    {
        initialize(location,xmlData,component,grammarResolver,grammarProvider);
    }

    public void initialize(
        InsightLocation location, 
        XmlTextSource xmlTextSource,
        JTextComponent component,
        GrammarResolver grammarResolver, 
        GrammarProvider grammarProvider)
    {
        _insightLocation = location;
        _xmlTextSource = xmlTextSource;
        _caretPositionComponent = component;
        _grammarResolver = grammarResolver;
        _grammarProvider = grammarProvider;
    }

    // default implementation for attribute and value data insight
    protected void doComplete(int startOffset, int endOffset,String insertString)
    {
        // replace the given range with the completion text
        _xmlTextSource.remove(startOffset,endOffset-startOffset); 
        // Removing and then inserting at the same start replaces the range [startOffset,
        // endOffset). For example, start 10, end 14 and "abc" delete four characters and put the
        // new text at 10 to 12. Callers in ValueInsightData hold the write lock around this call.
        _xmlTextSource.insert(startOffset,insertString.toCharArray());
    }
    
    @Override
    public Object[] getData()
    {
        return (Object[])_insightDataList;
    }

    @Override
    public Object[] getMatchingData()
    {
        return _matchingDataList;
    }
    
    @Override
    public int getMatchingDataCount()
    {
        Object[] _matchingData = getMatchingData();
        // A null list means no match has been computed yet or the data was cleared, and it counts
        // as zero.
        if ( _matchingData == null )
            return 0;
            
        return _matchingData.length;
    }

    @Override
    public Object getDefault()
    {
        return _defaultData;
    }
    

    @Override
    public ListModel getListModel()
    {
        return _buildListModel();
    }

    protected int getCaretPosition()
    {
        // The caret is read live on each call, so results follow the current caret and not its
        // position at initialize.
        return _caretPositionComponent.getCaretPosition();
    }
    
    private ReadOnlyListModel _buildListModel()
    {
        // The model is built once from the _insightDataList present at first request and then
        // reused. A subclass that replaces the list must null _listModel, as _clearData does, to
        // get a fresh model.
        if (_listModel == null)
        {
            _listModel = new ReadOnlyListModel<XmlListDataItem>(_insightDataList);
        }
        return _listModel;
    }
   
    // item to preselect among the matching data
    protected Object _defaultData = null;
    protected ReadOnlyListModel _listModel;
    protected XmlListDataItem[] _insightDataList;
    protected Object[] _matchingDataList;
    protected InsightLocation _insightLocation;
    protected GrammarResolver _grammarResolver;
    protected GrammarProvider _grammarProvider;
    protected XmlTextSource _xmlTextSource;

    // is this to be exposed in interface ?
    private JTextComponent _caretPositionComponent;
    
}
