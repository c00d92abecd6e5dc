/*
 * Drives the insight data classes against a Swing JTextArea, with '|' marking the caret. _at puts
 * the text into the area, sets the caret and builds an InsightLocation from it. Each insight data
 * object then lists XmlListDataItems for that spot, and complete edits the area's document through
 * DocumentTextSource. Narrowing is tested by typing with _type and calling updateData, after
 * moving the location first for text data. One case passes a GuiTestContext so that its grammars
 * and property inspector give the attribute values.
 */
package oracle.bali.xml.insight;

import java.io.IOException;
import java.io.Writer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

import oracle.bali.xml.grammar.resolver.GrammarResolver;
import oracle.bali.xml.grammar.schema.SchemaGrammarProvider;
import oracle.bali.xml.gui.GuiTestContext;
import oracle.bali.xml.gui.XmlGui;
import oracle.bali.xml.gui.XmlGuiFactory;
import oracle.bali.xml.gui.base.inspector.BaseInspectorGui;
import oracle.bali.xml.gui.base.insight.InsightLocation;
import oracle.bali.xml.insight.data.AttributeValueItemItem;
import oracle.bali.xml.insight.data.XmlListDataItem;
import oracle.bali.xml.model.XmlUsage;
import oracle.bali.xml.model.XmlView;
import oracle.bali.xml.share.text.XmlLineMap;
import oracle.bali.xml.share.text.XmlTextSource;
import oracle.bali.xml.share.text.XmlTextSourceListener;
import oracle.bali.xml.share.text.XmlWriteLockRequestListener;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Completion at the caret of an XML text, as an editor's text component asks
 * for it: the location is read from the text before the caret, the insight
 * data offers what the schema shop.xsd allows there, and completing an item
 * writes it into the text.  '|' in the texts below marks the caret.
 */
public class XmlInsightTest
{
  /**
   * JUnit runs this before each test, so every test starts with fresh grammars, a new text area
   * and a text source over that area.
   */
  @Before
  public void setUp()
  {
    _grammars = new SchemaGrammarProvider();
    _grammars.addSchema(XmlInsightTest.class.getResource("/oracle/bali/xml/insight/shop.xsd"));
    _resolver = new GrammarResolver(_grammars);
    _area = new JTextArea();
    // The text source wraps this area's document, so every edit made by complete shows in
    // _area.getText().
    _text = new DocumentTextSource(_area);
  }

  /**
   * Each case builds a new insight data object at a new caret location, then checks the items
   * offered and the text after completion.
   */
  @Test
  public void testElementCompletion()
  {
    // inside an element: exactly its allowed children
    ElementInsightData data = new ElementInsightData(
      _at("<shop xmlns=\"urn:test:shop\"><item id=\"1\"><|</item></shop>"),
      false, _text, _area, _resolver, _grammars);
    // Inside item only its allowed children are offered: color and title.
    assertEquals(Arrays.asList("color", "title"), _names(data.getData()));
    // false from complete means no further prompt follows; the name is written after '<' without a
    // closing '>'.
    assertFalse(data.complete(data.getData()[1]));
    assertEquals("<shop xmlns=\"urn:test:shop\"><item id=\"1\"><title</item></shop>", _area.getText());

    // a closed element is no longer open; the required attributes come along
    data = new ElementInsightData(
      _at("<shop xmlns=\"urn:test:shop\"><item id=\"1\"><title/></item><|</shop>"),
      false, _text, _area, _resolver, _grammars);
    // item is already closed, so the open element is shop and its children item and note are
    // offered.
    assertEquals(Arrays.asList("item", "note"), _names(data.getData()));
    // With attribute insertion on, completing item also writes id="", so id is the attribute
    // required here.
    data.setRequireAttributeInsertion(true);
    data.complete(data.getData()[0]);
    assertEquals("<shop xmlns=\"urn:test:shop\"><item id=\"1\"><title/></item><item id=\"\"</shop>",
                 _area.getText());

    // after a prefix, the elements of its namespace, narrowed to what is typed
    data = new ElementInsightData(
      _at("<s:shop xmlns:s=\"urn:test:shop\"><s:item id=\"1\"><s:t|</s:item></s:shop>"),
      true, _text, _area, _resolver, _grammars);
    // getData still lists every child of s:item; only getMatchingData is narrowed by the typed
    // "t".
    assertEquals(Arrays.asList("color", "title"), _names(data.getData()));
    assertEquals(Arrays.asList("title"), _names(data.getMatchingData()));
    // The default item is the matching title; the s: prefix is kept in the result.
    data.complete(data.getDefault());
    assertEquals("<s:shop xmlns:s=\"urn:test:shop\"><s:item id=\"1\"><s:title</s:item></s:shop>",
                 _area.getText());
  }

  @Test
  public void testAttributeAndValueCompletion() throws Exception
  {
    // the attributes not yet present, and the namespace prefixes in scope
    AttributeInsightData attributes = new AttributeInsightData(
      _at("<shop xmlns=\"urn:test:shop\"><item id=\"1\" |/></shop>"),
      false, _text, _area, _resolver, _grammars);
    // id is already present, so it is not offered; "xml:" and "xmlns:" are prefix items.
    assertEquals(Arrays.asList("kind", "price", "xml:", "xmlns:"), _names(attributes.getData()));
    // true asks for a value next, and the text gets kind=" with an opening quote.
    assertTrue("asks for the value next", attributes.complete(attributes.getData()[0]));
    assertEquals("<shop xmlns=\"urn:test:shop\"><item id=\"1\" kind=\"/></shop>", _area.getText());

    // the values of an enumerated attribute, narrowed as the user types
    EnumerationValueInsightData values = new EnumerationValueInsightData();
    // The last argument is null here, so the values come from shop.xsd through the resolver alone.
    values.initialize(_at("<shop xmlns=\"urn:test:shop\"><item id=\"1\" kind=\"|\"/></shop>"),
                      _text, _area, _resolver, _grammars, null);
    assertEquals(Arrays.asList("book", "dvd", "music"), _names(values.getData()));
    _type("m");
    // updateData filters again against the text now at the caret, so "m" leaves only music.
    values.updateData();
    assertEquals(Arrays.asList("music"), _names(values.getMatchingData()));
    // Completing the value returns false and replaces the typed "m"; the closing quote was already
    // in the text.
    assertFalse(values.complete(values.getDefault()));
    assertEquals("<shop xmlns=\"urn:test:shop\"><item id=\"1\" kind=\"music\"/></shop>", _area.getText());

    // with the document's context, its inspector gives the values
    String order = "<order xmlns=\"urn:gui-test\" id=\"A1\" priority=\"|\"/>";
    // The context parses the document without the caret mark, while _at below puts the same text,
    // less '|', into the area.
    GuiTestContext context = new GuiTestContext(order.replace("|", ""));
    context.registerGuiFactory(new XmlGuiFactory()
    {
      public XmlGui createGui(XmlView view, XmlUsage usage)
      {
        return (usage == XmlUsage.PROPERTY_INSPECTOR) ? new BaseInspectorGui(view) : null;
      }
    });
    values = new EnumerationValueInsightData();
    // Passing the context lets its grammars and registered inspector gui give the priority values.
    values.initialize(_at(order), _text, _area, context.getGrammarResolver(),
                      context.getGrammarProvider(), context);
    assertEquals(Arrays.asList("high", "low", "normal"), _names(values.getData()));
    // Items built this way carry the attribute value item type name.
    assertEquals(AttributeValueItemItem.TYPE_NAME, ((XmlListDataItem)values.getData()[0]).getTypeName());
    values.complete(values.getData()[0]);
    assertEquals(order.replace("|", "high"), _area.getText());
  }

  @Test
  public void testTextAndEndTagCompletion()
  {
    // the values of an element of enumerated type
    TextInsightData text = new TextInsightData(
      _text, _area, _resolver, _grammars,
      _at("<shop xmlns=\"urn:test:shop\"><item id=\"1\"><color>|</color></item></shop>"));
    assertEquals(Arrays.asList("blue", "green", "red"), _names(text.getData()));
    _type("r");
    // Text data needs a new location after typing, because the caret has moved one character on;
    // updateData then narrows to red.
    text.updateInsightLocation(InsightLocation.createInsightLocation(_text, _area.getCaretPosition()));
    text.updateData();
    assertEquals(Arrays.asList("red"), _names(text.getMatchingData()));
    text.complete(text.getDefault());
    assertEquals("<shop xmlns=\"urn:test:shop\"><item id=\"1\"><color>red</color></item></shop>",
                 _area.getText());

    // the end tag closes the open element, prefix included
    ElementEndTagInsightData endTag = new ElementEndTagInsightData(
      _at("<s:shop xmlns:s=\"urn:test:shop\"><s:item id=\"1\"><s:title/></|</s:shop>"),
      _text, _area, _resolver, _grammars);
    // title is self-closed, so the innermost open element is s:item, offered with its prefix.
    assertEquals(Arrays.asList("s:item"), _names(endTag.getData()));
    endTag.complete(endTag.getData()[0]);
    assertEquals("<s:shop xmlns:s=\"urn:test:shop\"><s:item id=\"1\"><s:title/></s:item></s:shop>",
                 _area.getText());
  }

  /**
   * Puts the text in the text area with the caret at '|', and returns the
   * location of the caret.
   */
  private InsightLocation _at(String textWithCaret)
  {
    // The text must contain '|'; the first one is removed, so the caret offset counts only the
    // characters before it, e.g. "<|" gives caret 1.
    int caret = textWithCaret.indexOf('|');
    _area.setText(textWithCaret.substring(0, caret) + textWithCaret.substring(caret + 1));
    _area.setCaretPosition(caret);
    return InsightLocation.createInsightLocation(_text, caret);
  }

  /**
   * Types text at the caret (off the event thread the caret stays where it
   * is unless it is moved).
   */
  private void _type(String typed)
  {
    int caret = _area.getCaretPosition();
    _area.insert(typed, caret);
    // The caret is moved past the typed text, so "m" typed at offset c leaves the caret at c + 1.
    _area.setCaretPosition(caret + typed.length());
  }

  private static List<String> _names(Object[] items)
  {
    List<String> names = new ArrayList<String>();
    for (Object item : items)
      names.add(((XmlListDataItem)item).getName());
    return names;
  }

  /**
   * Overload for the ListModel returned by getMatchingData, copied to an array and passed to the
   * array version.
   */
  private static List<String> _names(ListModel items)
  {
    Object[] array = new Object[items.getSize()];
    for (int i = 0; i < array.length; i++)
      array[i] = items.getElementAt(i);
    return _names(array);
  }

  /**
   * The text of a text area as the insight data edit it, as an editor
   * provides it.
   */
  private static final class DocumentTextSource
    implements XmlTextSource
  {
    DocumentTextSource(JTextArea area)
    {
      // Cast to AbstractDocument because readLock and readUnlock are not part of the Document
      // interface.
      _document = (AbstractDocument)area.getDocument();
    }

    public int getLength()
    {
      return _document.getLength();
    }

    public char getChar(int offset)
    {
      // Reads one character through getString, so a bad offset surfaces as
      // IndexOutOfBoundsException.
      return getString(offset, 1).charAt(0);
    }

    public char[] getChars(int offset, int length)
    {
      return getString(offset, length).toCharArray();
    }

    public String getString(int offset, int length)
    {
      try
      {
        return _document.getText(offset, length);
      }
      catch (BadLocationException e)
      {
        // The interface methods declare no checked exception, so BadLocationException is rethrown
        // unchecked with the same message.
        throw new IndexOutOfBoundsException(e.getMessage());
      }
    }

    public void getText(int offset, int length, Segment text)
    {
      // A new array is built on each call, so the Segment always starts at offset 0 and spans
      // exactly length characters.
      text.array = getChars(offset, length);
      text.offset = 0;
      text.count = length;
    }

    public void readLock()
    {
      _document.readLock();
    }

    public void readUnlock()
    {
      _document.readUnlock();
    }

    public int getLockStatus()
    {
      // Reports that lock status is not supported; the write-lock methods below do nothing.
      return LOCK_STATUS_UNSUPPORTED;
    }

    public UndoableEdit runCompoundEdit(Runnable runnable)
    {
      // Runs the edit at once without grouping it; no undoable edit is returned, here or from
      // insert and remove.
      runnable.run();
      return null;
    }

    public UndoableEdit insert(int offset, char[] text)
    {
      try
      {
        // Inserted with no attributes; the text area reflects the change at once.
        _document.insertString(offset, new String(text), null);
        return null;
      }
      catch (BadLocationException e)
      {
        throw new IndexOutOfBoundsException(e.getMessage());
      }
    }

    public UndoableEdit remove(int offset, int length)
    {
      try
      {
        _document.remove(offset, length);
        return null;
      }
      catch (BadLocationException e)
      {
        throw new IndexOutOfBoundsException(e.getMessage());
      }
    }

    public XmlLineMap getLineMap()
    {
      // No line map is offered, and listeners are never kept or told of changes.
      return null;
    }

    public void addTextSourceListener(XmlTextSourceListener listener)
    {
    }

    public void removeTextSourceListener(XmlTextSourceListener listener)
    {
    }

    public boolean isReadOnly()
    {
      return false;
    }

    public void writeLock()
    {
    }

    public void writeLock(boolean inEventProcessing)
    {
    }

    public void writeUnlock()
    {
    }

    public int getChangeId()
    {
      // The change id stays 0 however the text changes.
      return 0;
    }

    public void write(Writer writer) throws IOException
    {
      // Writes the whole document text in one call.
      writer.write(getString(0, getLength()));
    }

    public boolean supportsWriteLockRequestListener()
    {
      // Write-lock request listeners and safe lock downgrade are both reported as unsupported.
      return false;
    }

    public void addWriteLockRequestListener(XmlWriteLockRequestListener listener)
    {
    }

    public void removeWriteLockRequestListener(XmlWriteLockRequestListener listener)
    {
    }

    public boolean supportsSafeLockDowngrade()
    {
      return false;
    }

    public boolean isExpiredException(String message)
    {
      // No error message is treated as an expired-state exception.
      return false;
    }

    private final AbstractDocument _document;
  }

  /**
   * Set again before each test by setUp.
   */
  private SchemaGrammarProvider _grammars;
  private GrammarResolver _resolver;
  private JTextArea _area;
  private XmlTextSource _text;
}
