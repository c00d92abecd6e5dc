package oracle.bali.xml.dom.buffer.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.parser.XmlDocumentScanner;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.buffer.TextBufferFactory;

/**
 * Static utility methods for dealing with document encodings.  
 */
public class EncodingUtils
{

  /**
   * The default size to use to scan in the content of an input stream
   * when determining its encoding.
   */
  public static final int DEFAULT_ENCODING_SCAN_SIZE = 512;

  /**
   * The default encoding to use when nothing else is specified.
   */
  public static final String DEFAULT_ENCODING_UTF8 = "UTF-8";


  /**
   * Attempts to read encodingScanSize bytes from inputStream into the given
   * scanArray.  If encodingScanSize is 0 or less, or inputStream is null,
   * this method does nothing, returning 0.
   * 
   * @param inputStream The stream to examine.
   * @param scanArray The array to read into.  It must be at least as big as the third argument.
   * @param encodingScanSize The maximum number of bytes to read from inputStream.
   * 
   * @return The number of bytes read from the inputStream and placed in the scanArray.
   *   It will be 0 if the encodingScanSize is 0 or less. Otherwise, it will be <= the
   *   encodingScanSize parameter.
   * 
   * @throws IOException
   */
  public static int fillEncodingScanArray(
    InputStream inputStream,
    byte []     scanArray,
    int         encodingScanSize) throws IOException
  {
    int numBytesRead = 0;
    
    if (inputStream != null)
    {
      int nextNumBytesRead = 0;
      int numBytesNotRead = encodingScanSize;
      // A read may return fewer bytes than asked, so this loops until the size is reached or EOF.
      // A size of 0 or less never enters the loop and returns 0.
      while (numBytesNotRead > 0)
      {
        nextNumBytesRead = inputStream.read(scanArray, numBytesRead, numBytesNotRead);
        if (nextNumBytesRead == -1) // EOF
        {
          break;
        }
        numBytesRead += nextNumBytesRead;
        numBytesNotRead -= nextNumBytesRead;
      }
    }
    
    return numBytesRead;
  }
  

  /**
   * Scans the scanArray using the specified encodingClass and returns the
   * result as scan text.  Because this method doesn't attempt to make sure
   * the amount of data read will result in a legitimate group of characters,
   * the returned String may end with a character that won't properly display
   * or print.  Even though the scan text may not behave well when printed,
   * it will not cause an exception when used to do string searches.
   * 
   * @return Text representation of the scanArray, based on the
   *    specified encodingClass.
   * 
   */
  public static String getScanText(
    byte [] scanArray,
    int     scanSize,
    String  encodingClass)
  {
    return getScanText(scanArray, 0, scanSize, encodingClass);
  }
    
    
  /**
   * Scans scanSize bytes of the scanArray starting at startIndex using the
   * specified encodingClass and returns the result as scan text.  Returns
   * an empty String if nothing could be decoded.
   *
   * @return Text representation of the scanArray, based on the
   *    specified encodingClass.
   * 
   */
  public static String getScanText(
    byte [] scanArray,
    int     startIndex,
    int     scanSize,
    String  encodingClass)
  {
    String scanText = "";

    // A scanSize running past the end of the array throws inside the try. That is logged and
    // yields the empty String.
    if ((startIndex < scanArray.length) && (scanSize > 0))
    {
      try
      {
        // ISO-8859-1 maps each byte to exactly one char. A multibyte sequence cut off at the end
        // of the scan therefore cannot fail to decode, ASCII markup reads unchanged, and char
        // offsets equal byte offsets.
        if (DEFAULT_ENCODING_UTF8.equals(encodingClass))
        {
          // Always handles ASCII characters, and might handle some others by non-intended character
          scanText = new String(scanArray, startIndex, scanSize, "ISO-8859-1");
        }
        else
        {
          scanText = new String(scanArray, startIndex, scanSize, encodingClass);
        }
      }
      catch (Exception e)
      {
        // If the String can't be created per the encoding class, the empty String is returned.
        _getLogger().log(Level.SEVERE, _ERROR, e);
      }
    }
    
    return scanText;
  }
  
  
  /**
   * This class contains various details about the encodingClass that can be 
   * determined based on a scan array.
   */
  public static class EncodingClassDetails
  {
    public EncodingClassDetails(
      String      encodingClass, 
      boolean     byteOrderMarkDetected,
      short       byteOrderMarkLength)
    {
      _encodingClass = encodingClass;
      _byteOrderMarkDetected = byteOrderMarkDetected;
      _byteOrderMarkLength = byteOrderMarkLength;
    }
       
    public String getEncodingClass()
    {
      return _encodingClass;
    }

    public boolean isByteOrderMarkDetected()
    {
      return _byteOrderMarkDetected;
    }

    public short getByteOrderMarkLength()
    {
      return _byteOrderMarkLength;
    }

    private final String _encodingClass;
    private final boolean _byteOrderMarkDetected;
    private final short _byteOrderMarkLength;
  }
  

  /**
   * Returns details about the inferred encoding class for the scan array,
   * independent of any encoding specified in the XML prolog.
   * 
   * @see EncodingClassDetails
   */
  public static EncodingClassDetails getEncodingClassDetails(
    byte []      scanArray, 
    int          scanSize)
  {
    String encodingClass = DEFAULT_ENCODING_UTF8;
    boolean foundByteOrderMark = false;
    short byteOrderMarkLength = 0;

    // More than 4 bytes are needed. Exactly 4 bytes falls back to the UTF-8 default with no BOM.
    if (scanSize > 4)
    {
      // Convert to positive ints for ease in relational operator checks
      int [] convertedBytes = new int[4];
      for (int i=0; i<4; ++i)
      {
        // The mask turns signed bytes into 0..255. For example, the byte 0xFE is -2 and becomes
        // 254.
        convertedBytes[i] = (scanArray[i] & 0xFF);
      }

      // UCS-2 big endian with byte order mark
      if ((convertedBytes[0] == 254) && (convertedBytes[1] == 255) && ((convertedBytes[2] != 0)||(convertedBytes[3] != 0)))
      {
        foundByteOrderMark = true;
        byteOrderMarkLength = 2;
        encodingClass = "UTF-16BE"; // treat as UCS-2BE when reading from file
      }
      // UCS-2 little endian with byte order mark
      else if ((convertedBytes[0] == 255) && (convertedBytes[1] == 254) && ((convertedBytes[2] != 0)||(convertedBytes[3] != 0)))
      {
        foundByteOrderMark = true;
        byteOrderMarkLength = 2;
        encodingClass = "UTF-16LE"; // treat as UCS-2LE when reading from file
      }
      // UTF-8 with byte order mark
      else if ((convertedBytes[0] == 239) && (convertedBytes[1] == 187) && (convertedBytes[2] == 191))
      {
        foundByteOrderMark = true;
        byteOrderMarkLength = 3;
        encodingClass = "UTF-8";
      }
      
      // If there was no BOM, try to infer the encoding using the
      // assumption that the xml declaration is at the beginning
      // of the document.
      if (foundByteOrderMark == false)
      {
        // UCS-2 big endian without byte order mark
        if ((convertedBytes[0] == 0) && (convertedBytes[1] == '<') &&
            (convertedBytes[2] == 0) && (convertedBytes[3] == '?')) 
        {
          encodingClass = "UTF-16BE"; // treat as UCS-2BE when reading from file
        }
        
        // UCS-2 little endian without byte order mark
        else if ((convertedBytes[0] == '<') && (convertedBytes[1] == 0) &&
            (convertedBytes[2] == '?') && (convertedBytes[3] == 0)) 
        {
          encodingClass = "UTF-16LE"; // treat as UCS-2LE when reading from file
        }
        
        // EBCDIC
        else if((convertedBytes[0] == 'L') && (convertedBytes[1] == 'o') &&
                (convertedBytes[2] == 167) && (convertedBytes[3] == 148)) 
        {
          encodingClass = "Cp037";
        }
      }
    }
    
    // byteOrderMarkLength is how many leading bytes a caller should skip. It is 0 when no BOM was
    // found.
    return (new EncodingClassDetails(encodingClass, foundByteOrderMark, byteOrderMarkLength));
  }
    
    
  /**
   * Returns the inferred encoding class for the scan array.  This method simply calls
   * getEncodingClassDetails--for more information about this default or inferred scan,
   * use that method instead of this one.
   * 
   * @see #getEncodingClassDetails
   */
  public static String getEncodingClass(
    byte []      scanArray, 
    int          scanSize)
  {
    String encodingClass = getEncodingClassDetails(scanArray, scanSize).getEncodingClass();
    return encodingClass;
  }
    
    
  /**
   * Returns a TextBuffer instance appropriate for scanning for an
   * encoding attribute in an XML declaration, using the specified 
   * contents and encoding class.
   */
  public static ReadTextBuffer getTemporaryTextBuffer(
    byte []      scanArray, 
    int          scanSize,
    String       encodingClass)
  {
    // With UTF-8, decoding as ISO-8859-1 keeps the buffer offsets equal to byte offsets in
    // scanArray.
    String scanText = getScanText(scanArray, scanSize, encodingClass);
    return TextBufferFactory.createReadTextBuffer(scanText);
  }
    
    
  /**
   * Returns an AttributeLocator for the encoding attribute in the XML prolog,
   * if there is one.  Returns null if there is not one.
   */
  public static AttributeLocator getEncodingAttributeLocator(ReadTextBuffer tempTextBuffer)
  {
    AttributeLocator encodingLocator = null;

    if (tempTextBuffer != null)
    {
      XmlDocumentScanner scanner = new XmlDocumentScanner();
      EncodingParser encodingParser = new EncodingParser(scanner);
      // Scanning a truncated prolog may throw. Such failures are logged and give a null locator.
      try
      {
        encodingLocator = encodingParser.findEncodingLocator(tempTextBuffer);
      }
      catch (Exception e)
      {
        encodingLocator = null;
        _getLogger().log(Level.SEVERE, _ERROR, e);
      }
    }
    
    return encodingLocator;
  }

  /**
   * Returns the String value at the position of the encoding attribute locator.
   * Returns null if the textContents or locator is null, if there is not a value
   * whose length is > 0, or if there is some other exception.
   */
  public static String getAttributeValue(
    ReadTextBuffer   textContents, 
    AttributeLocator locator)
  {
    String value = null;

    if ((textContents != null) && (locator != null))
    {
      Locator valueLocator = locator.getValueLocator();
      if (valueLocator != null)
      {
        int valueStartOffset = valueLocator.getStartOffset();
        // Quote characters are excluded from the value. For "UTF-8" quoted at [20,27), the value
        // spans 21 to 26, a length of 5.
        if (locator.isStartQuotePresent())
        {
          ++valueStartOffset;
        }
        
        int valueEndOffset = valueLocator.getEndOffset();
        if (locator.isEndQuotePresent())
        {
          --valueEndOffset;
        }
        int length = (valueEndOffset - valueStartOffset);
        // An empty value, or offsets that cross because of missing quotes, gives a length of 0 or
        // less and returns null.
        if (length > 0)
        {
          try
          {
            value = textContents.getString(valueStartOffset, length);
          }
          catch (Exception e)
          {
            value = null;
          }
        }
      }
    }

    return value;
  }

  
  private static Logger _getLogger() 
  {
    // This is not synchronized. Logger.getLogger returns the same logger for the same name, so a
    // race only repeats the lookup.
    if( _sLogger == null )
    {
      _sLogger = Logger.getLogger(EncodingUtils.class.getName());
    }
    return _sLogger;
  }
  
  private static Logger _sLogger = null;
  
  private static final java.lang.String _ERROR = "Unexpected exception encountered while determining file encoding";

}
