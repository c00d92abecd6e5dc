package oracle.bali.xml.share.text;

/**
 * Maintains map between line numbers and text lines.
 */
public interface XmlLineMap {

  /**
   * Gets the text source.
   * @return the text source.
   */
  public XmlTextSource getTextSource();

  /**
   * Gets the number of lines.
   * @return the number of lines.
   */
  public int getLineCount();


  /**
   * Translates an offset into the line number
   * for that offset.
   *
   * @param   position  offset into the text
   * @return  line number for that offset
   */
  public int getLineFromOffset( int position );

  /**
   * Translates a line number to the offset of the start of that line.
   *
   * @param   line  the line number, >= 0
   * @return  the start offset of the line
   */
  public int getLineStartOffset( int line );

  /**
   * Translates a line number to the offset of the end of that line.
   * Line numbers are zero based.
   *
   * @param   element  the line number, >= 0
   * @return  the end offset of the line
   */
  public int getLineEndOffset( int element );
}
