package oracle.bali.xml.indexing;

import java.util.List;

import oracle.bali.xml.grammar.QualifiedName;

/**
 * Supplies the index entries for one element or attribute value; IndexingProvider creates
 * implementations by class name through a no-argument constructor.
 */
public interface IndexingFactory
{
    /**
     * Get the index entries for the given element/attribute and value.  The
     * attribute could be null in the case of an element.
     */
    public List<IndexEntry> getIndexEntries(QualifiedName qname, QualifiedName qAttrName, String value);
    
    /**
     * One entry found in a value, keyed by name, with start and end offsets as given by the
     * factory.
     */
    public static class IndexEntry
    {
        public IndexEntry(String key, String value, int start, int end)
        {
            _key = key;
            _value = value;
            _start = start;
            _end = end;
        }

        public String getKey()
        {
            return _key;
        }

        /**
         * Only the hash of the value is exposed, and a null value throws a NullPointerException
         * here rather than in the constructor.
         */
        public int getValueHash()
        {
            return _value.hashCode();
        }

        public int getStart()
        {
            return _start;
        }

        public int getEnd()
        {
            return _end;
        }

        private String _key;
        private String _value;
        private int _start;
        private int _end;
    }
}
