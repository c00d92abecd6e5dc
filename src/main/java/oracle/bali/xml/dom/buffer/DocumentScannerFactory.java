package oracle.bali.xml.dom.buffer;

import oracle.bali.xml.dom.buffer.parser.DocumentScanner;
import oracle.javatools.buffer.TextBuffer;

public abstract class DocumentScannerFactory
{
  
  public abstract DocumentScanner createDocumentScanner();
  
  // Tells whether the BufferDomModel is currently being loaded with the
  // text in the text buffer.
  public boolean isIndexing()
  {
    // The factory is in the indexing state exactly while an indexing buffer is set.
    return (_indexingTextBuffer != null);
  }  

  public TextBuffer getIndexingTextBuffer()
  {
    return _indexingTextBuffer;
  }
  
  /**
   * Sets the text buffer that is to be loaded into the DOM model.
   * The parameter may be null, in which case the loading state is terminated.
   * @param bt  the text buffer to load into the DOM or null.
   */
  public void setIndexingTextBuffer(
    TextBuffer bt)
  {
    // Passing null ends the indexing state.
    _indexingTextBuffer = bt;
  }  
  
  private TextBuffer _indexingTextBuffer = null;
}
