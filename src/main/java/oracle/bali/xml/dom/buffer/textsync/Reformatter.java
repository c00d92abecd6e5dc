package oracle.bali.xml.dom.buffer.textsync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.dom.buffer.TextSyncContext;
import oracle.bali.xml.dom.buffer.locator.AttributeLocator;
import oracle.bali.xml.dom.buffer.locator.ElementLocator;
import oracle.bali.xml.dom.buffer.locator.EntityRefLocator;
import oracle.bali.xml.dom.buffer.locator.Locator;
import oracle.bali.xml.dom.buffer.locator.SimpleLocator;
import oracle.bali.xml.dom.buffer.locator.TextLocator;
import oracle.bali.xml.dom.changes.DomChange;
import oracle.bali.xml.dom.whitespace.WhitespaceMode;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Reformats the text that DOM changes wrote into the buffer, following the
 * {@link TextSyncOptions}: attributes that were added or changed are wrapped
 * onto new lines as the attribute wrap mode asks, start tags of inserted
 * elements get their end on a line of its own when the options ask for it,
 * and long text that was inserted or changed is wrapped at the right margin
 * where the whitespace mode of its element makes line breaks insignificant.
 * <p>
 * The changes of a transaction are tracked as they are synced to the text;
 * {@link #doReformatting doReformatting} then runs once, after all of them
 * have been applied to the buffer.  Every buffer edit it makes is noted
 * through the TextSyncContext, so the locators follow it and undo and redo
 * replay it together with the DOM change.
 */
public class Reformatter
{
  public Reformatter()
  {
  }

  /**
   * Records what a change inserted or modified, for the next reformatting.
   * @param change the change, already synced to the text
   * @param context the context the change was synced in
   */
  public void trackChange(
    DomChange change,
    TextSyncContext context)
  {
    // Tracking the same change again replaces its info but keeps its first place in the order.
    _trackedChanges.put(change, ReformatInfoTracker.create(change, context));
  }

  /**
   * Forgets a tracked change, when it is rolled back.
   * @param change the change
   */
  public void untrackChange(
    DomChange change)
  {
    _trackedChanges.remove(change);
  }

  /**
   * Forgets all tracked changes.
   */
  public void reset()
  {
    _trackedChanges.clear();
  }

  /**
   * Reformats the text written for the tracked changes.  Nodes that have
   * been removed since are skipped.
   * @param context the context through which the buffer edits are noted
   * @param buffer the buffer, whose text matches the locators
   */
  public void doReformatting(
    TextSyncContext context,
    TextBuffer buffer)
  {
    // Sets, so a node reached by several changes is reformatted only once.
    Set attrs = new LinkedHashSet();
    Set elementsToWrapStartTag = new LinkedHashSet();
    Set textNodes = new LinkedHashSet();

    Iterator infos = _trackedChanges.values().iterator();
    while (infos.hasNext())
    {
      ReformatInfo info = (ReformatInfo) infos.next();
      attrs.addAll(info.addedAttrs);
      elementsToWrapStartTag.addAll(info.elementsToWrapStartTag);
      textNodes.addAll(info.insertedTextNodes);
      textNodes.addAll(info.changedTextNodes);
    }

    // Earlier edits move the text after them, so each step reads the
    // locators again; within a step the nodes are visited in text order.
    Iterator attrItor = _sortByLocator(context, attrs).iterator();
    while (attrItor.hasNext())
    {
      _wrapAttribute(context, buffer, (Attr) attrItor.next());
    }

    Iterator elementItor = _sortByLocator(context, elementsToWrapStartTag).iterator();
    while (elementItor.hasNext())
    {
      _wrapStartTagEnd(context, buffer, (Element) elementItor.next());
    }

    Iterator textItor = _sortByLocator(context, textNodes).iterator();
    while (textItor.hasNext())
    {
      _wrapText(context, buffer, (Text) textItor.next());
    }
  }

  // ---------------------------------------------------------------------------
  // Attributes and start tags

  /**
   * Puts an attribute on a new line when its wrapper gives a wrap column.
   */
  private void _wrapAttribute(
    TextSyncContext context,
    TextBuffer buffer,
    Attr attr)
  {
    Element owner = attr.getOwnerElement();
    if (owner == null)
    {
      return;
    }
    ElementLocator ownerLoc = _getRealElementLocator(context, owner);
    Locator loc = context.getLocator(attr);
    // Only an attribute that is written in the text, with a non-empty locator, can be moved.
    if (ownerLoc == null || !(loc instanceof AttributeLocator) ||
        !((AttributeLocator) loc).isSpecified() || loc.getLength() == 0)
    {
      return;
    }

    // A wrap column of -1 means the attribute stays on its line.
    int wrapColumn = AttributeWrapper.get(context, attr).getWrapColumn(context, attr, loc);
    if (wrapColumn == -1)
    {
      return;
    }

    // Everything between the element name or previous attribute and this attribute is replaced by
    // a newline plus wrapColumn spaces.
    int precedingEnd = _getPrecedingEnd(context, owner, ownerLoc, attr);
    _replaceWhitespace(context, buffer, precedingEnd, loc.getStartOffset(),
                       TextSyncOptions.WhitespaceContext.BEFORE_ATTRIBUTE, owner,
                       "\n" + _spaces(wrapColumn));
  }

  /**
   * Puts the closing '&gt;' or "/&gt;" of an element's start tag on a new line,
   * in the element's column, when the element has attributes.
   */
  private void _wrapStartTagEnd(
    TextSyncContext context,
    TextBuffer buffer,
    Element element)
  {
    ElementLocator loc = _getRealElementLocator(context, element);
    // A start tag that is not complete, or has no attributes, keeps its end where it is.
    if (loc == null || !loc.isStartTagComplete() ||
        element.getAttributes().getLength() == 0)
    {
      return;
    }

    int endOfStartTag;
    SimpleLocator slashLoc = loc.getSlashLocator();
    if (slashLoc != null)
    {
      endOfStartTag = slashLoc.getStartOffset();
    }
    else
    {
      // Without a slash, the configured start tag end (such as "&gt;") is counted back from the
      // end of the start tag.
      endOfStartTag = loc.getStartTagLocator().getEndOffset() -
                      context.getConfig().getStartTagEnd(element).length();
    }

    Locator lastLoc = context.getLastAttributeOrNameLocator(element, loc, false);
    if (lastLoc == null)
    {
      return;
    }
    // Column numbers are 1-based, so an element in column 5 gets 4 spaces before its tag end.
    int column = loc.getStartColumnNumber() - 1;
    _replaceWhitespace(context, buffer, lastLoc.getEndOffset(), endOfStartTag,
                       TextSyncOptions.WhitespaceContext.BEFORE_END_OF_START_TAG,
                       element, "\n" + _spaces(column));
  }

  /**
   * Returns the end of what precedes an attribute in its start tag: the
   * previous attribute or the element name.
   */
  private int _getPrecedingEnd(
    TextSyncContext context,
    Element owner,
    ElementLocator ownerLoc,
    Attr attr)
  {
    int attrStart = context.getLocator(attr).getStartOffset();
    int precedingEnd = ownerLoc.getNameLocator().getEndOffset();

    SortedSet attrs = context.getSortedAttributesSet(owner);
    Iterator itor = attrs.iterator();
    while (itor.hasNext())
    {
      Attr other = (Attr) itor.next();
      Locator otherLoc = context.getLocator(other);
      // Keeps the nearest attribute that ends at or before this one starts; attributes without a
      // locator are skipped.
      if (other != attr && otherLoc != null &&
          otherLoc.getEndOffset() <= attrStart &&
          otherLoc.getEndOffset() > precedingEnd)
      {
        precedingEnd = otherLoc.getEndOffset();
      }
    }
    return precedingEnd;
  }

  /**
   * Replaces the whitespace between two offsets of a tag by the given
   * whitespace (as the options adjust it).  Nothing is done if the range
   * holds anything but whitespace, or already holds that whitespace.
   */
  private void _replaceWhitespace(
    TextSyncContext context,
    TextBuffer buffer,
    int start,
    int end,
    TextSyncOptions.WhitespaceContext whitespaceContext,
    Element parent,
    String proposedWhitespace)
  {
    // A reversed range means the tags overlap the expected layout, so nothing is touched.
    if (end < start)
    {
      return;
    }
    String oldText = buffer.getString(start, end - start);
    if (!_isWhitespace(oldText))
    {
      return;
    }

    String newText = context.getOptions().addInsignificantWhitespace(whitespaceContext,
                                                                     parent,
                                                                     proposedWhitespace);
    // Null means the options want no whitespace here; equal text needs no edit.
    if (newText == null || newText.equals(oldText))
    {
      return;
    }

    if (_LOGGER.isLoggable(Level.FINER))
    {
      _LOGGER.log(Level.FINER, "Reformat: replacing {0} chars at {1} by {2} chars",
                  new Object[] { String.valueOf(oldText.length()), String.valueOf(start),
                                 String.valueOf(newText.length()) });
    }

    // Each edit is noted before it is made, so the locators are moved for exactly that edit.
    if (oldText.length() > 0)
    {
      context.noteCharactersRemoved(start, oldText.length());
      buffer.remove(start, oldText.length());
    }
    if (newText.length() > 0)
    {
      context.noteCharactersAdded(start, newText.length());
      buffer.insert(start, newText.toCharArray());
    }
  }

  // ---------------------------------------------------------------------------
  // Text

  /**
   * Wraps a text node at the right margin: a space where a line is broken
   * becomes a newline, followed by indentation to one level inside the
   * parent's start tag.  The text node gets a new locator in which the
   * newline still stands for the space and the indentation is whitespace.
   */
  private void _wrapText(
    TextSyncContext context,
    TextBuffer buffer,
    Text text)
  {
    Node parentNode = text.getParentNode();
    if (parentNode == null || parentNode.getNodeType() != Node.ELEMENT_NODE)
    {
      return;
    }
    Element parent = (Element) parentNode;
    ElementLocator parentLoc = _getRealElementLocator(context, parent);
    Locator loc = context.getLocator(text);
    if (parentLoc == null || !(loc instanceof TextLocator) ||
        !context.getOptions().prefersToWrapText(parent, text))
    {
      return;
    }

    // Only where a run of whitespace reads as a single space does a line
    // break leave the text's value unchanged.
    WhitespaceMode mode = context.getElementContentWhitespaceMode(parent);
    // MODE_COLLAPSE and MODE_REDUCE are the only modes let through.
    if (mode != WhitespaceMode.MODE_COLLAPSE && mode != WhitespaceMode.MODE_REDUCE)
    {
      return;
    }

    TextLocator textLoc = (TextLocator) loc;
    List pieces = _getPieces(textLoc);
    // Pieces with gaps or overlaps cannot be split safely, so the text is left alone.
    if (pieces == null)
    {
      return;
    }

    int start = textLoc.getStartOffset();
    // Read once before any edit; all break indexes refer to this string.
    String value = buffer.getString(start, textLoc.getEndOffset() - start);
    // One indent level inside the parent, e.g. a parent in column 5 with indent size 2 gives 6
    // spaces.
    int indent = parentLoc.getStartColumnNumber() - 1 + context.getPlugin().getIndentSize();

    List breaks = _findBreaks(context, buffer, textLoc, pieces, value, indent);
    if (breaks.isEmpty())
    {
      return;
    }

    String indentText =
      context.getOptions().addInsignificantWhitespace(TextSyncOptions.WhitespaceContext.WRAPPED_TEXT,
                                                      parent, _spaces(indent));
    // Without indentation the break is only the newline.
    if (indentText == null)
    {
      indentText = "";
    }

    // The text's locator stays out of the manager while the text changes under
    // it; the records around the edits put the old locator back on undo and the
    // new one on redo.
    context.detachLocator(textLoc);
    context.simpleMapNodeToLocator(text, null, textLoc.getCopy());

    List contentLocators = new ArrayList();
    List whitespaceLocators = new ArrayList();
    int shift = 0;
    int nextBreak = 0;
    Iterator pieceItor = pieces.iterator();
    while (pieceItor.hasNext())
    {
      Piece piece = (Piece) pieceItor.next();
      int pieceStart = piece.locator.getStartOffset() - start;
      int pieceEnd = piece.locator.getEndOffset() - start;

      // Whitespace pieces and entity references are never split; their copies are only moved past
      // the indentation inserted so far.
      if (!piece.content || piece.locator instanceof EntityRefLocator)
      {
        SimpleLocator moved = (SimpleLocator) piece.locator.getCopy();
        moved.move(shift);
        (piece.content ? contentLocators : whitespaceLocators).add(moved);
        continue;
      }

      int runStart = pieceStart;
      // Breaks are ascending, so each is used once, by the piece that holds it.
      while (nextBreak < breaks.size() &&
             ((Integer) breaks.get(nextBreak)).intValue() < pieceEnd)
      {
        int breakIndex = ((Integer) breaks.get(nextBreak)).intValue();
        nextBreak++;

        // The space becomes the newline, in place.
        int offset = start + breakIndex + shift;
        // Same length, so no offsets move and the swap is not noted.
        buffer.remove(offset, 1);
        buffer.insert(offset, _NEWLINE);
        // The content locator runs through the newline, e.g. a run from 0 with a break at 10
        // covers 11 characters, so the newline stands for the space.
        contentLocators.add(context.createSimpleLocator(start + runStart + shift,
                                                        breakIndex + 1 - runStart));

        if (indentText.length() > 0)
        {
          // The indentation lengthens the buffer, so it is noted and added to shift for every
          // later offset taken from the old locators.
          context.noteCharactersAdded(offset + 1, indentText.length());
          buffer.insert(offset + 1, indentText.toCharArray());
          whitespaceLocators.add(context.createSimpleLocator(offset + 1, indentText.length()));
          shift += indentText.length();
        }
        runStart = breakIndex + 1;
      }
      // The rest of the piece after its last break, if any.
      if (runStart < pieceEnd)
      {
        contentLocators.add(context.createSimpleLocator(start + runStart + shift,
                                                        pieceEnd - runStart));
      }
    }

    // The new locator has the same content plus the indentation as whitespace; it replaces the
    // detached one.
    TextLocator newLoc = context.createTextLocator(contentLocators, whitespaceLocators);
    context.attachLocator(newLoc);
    context.simpleMapNodeToLocator(text, newLoc.getCopy(), null);
    context.mapNodeToLocatorDirectly(text, newLoc);
  }

  /**
   * Chooses where to break a text: at a space of plain content, when the word
   * after it would pass the right margin and the line is already longer than
   * the indentation.  Returns indexes into value.
   */
  private List _findBreaks(
    TextSyncContext context,
    TextBuffer buffer,
    TextLocator textLoc,
    List pieces,
    String value,
    int indent)
  {
    int start = textLoc.getStartOffset();
    int length = value.length();

    // Only spaces in plain content may break; tabs, newlines, whitespace pieces and entity
    // references never do.
    boolean[] breakable = new boolean[length];
    Iterator pieceItor = pieces.iterator();
    while (pieceItor.hasNext())
    {
      Piece piece = (Piece) pieceItor.next();
      if (piece.content && !(piece.locator instanceof EntityRefLocator))
      {
        for (int i = piece.locator.getStartOffset(); i < piece.locator.getEndOffset(); i++)
        {
          breakable[i - start] = (value.charAt(i - start) == ' ');
        }
      }
    }

    LineMap lineMap = buffer.getLineMap();
    // Column is 0-based, counted from the start of the line the text begins on.
    int column = start - lineMap.getLineStartOffset(lineMap.getLineFromOffset(start));
    int margin = context.getOptions().getRightMargin();

    List breaks = new ArrayList();
    for (int i = 0; i < length; i++)
    {
      char c = value.charAt(i);
      // A newline already in the text starts a new line at column 0.
      if (c == '\n')
      {
        column = 0;
        continue;
      }
      // Requiring column > indent keeps a word longer than the margin from breaking at every space
      // into lines of indentation only.
      if (breakable[i] && column > indent)
      {
        int wordEnd = i + 1;
        while (wordEnd < length && !_isWhitespace(value.charAt(wordEnd)))
        {
          wordEnd++;
        }
        // The line would end with the word after the space.
        if (wordEnd > i + 1 && context.isPastRightMargin(column + wordEnd - i))
        {
          breaks.add(Integer.valueOf(i));
          // The next line starts after the indentation; the space itself became the newline, so
          // column is not advanced.
          column = indent;
          continue;
        }
      }
      column++;
    }
    return breaks;
  }

  /**
   * Returns the content and whitespace locators of a text locator in text
   * order, or null if they do not cover it without gaps.
   */
  private List _getPieces(
    TextLocator textLoc)
  {
    List pieces = new ArrayList();
    Iterator contentItor = textLoc.getContentLocators().iterator();
    while (contentItor.hasNext())
    {
      pieces.add(new Piece((SimpleLocator) contentItor.next(), true));
    }
    Iterator wsItor = textLoc.getWhitespaceLocators().iterator();
    while (wsItor.hasNext())
    {
      pieces.add(new Piece((SimpleLocator) wsItor.next(), false));
    }
    // Sorting merges content and whitespace locators into text order.
    Collections.sort(pieces, _PIECE_ORDER);

    int expectedStart = textLoc.getStartOffset();
    Iterator pieceItor = pieces.iterator();
    while (pieceItor.hasNext())
    {
      SimpleLocator pieceLoc = ((Piece) pieceItor.next()).locator;
      if (pieceLoc.getStartOffset() != expectedStart)
      {
        return null;
      }
      expectedStart = pieceLoc.getEndOffset();
    }
    // The pieces must also end exactly where the text locator ends.
    return (expectedStart == textLoc.getEndOffset()) ? pieces : null;
  }

  // ---------------------------------------------------------------------------
  // Helpers

  /**
   * Returns the locator of an element that has a start tag in the text, or
   * null.
   */
  private static ElementLocator _getRealElementLocator(
    TextSyncContext context,
    Element element)
  {
    Locator loc = context.getLocator(element);
    if (loc instanceof ElementLocator)
    {
      ElementLocator elementLoc = (ElementLocator) loc;
      // An element with an empty start tag or no name locator has nothing in the text to reformat.
      if (elementLoc.getStartTagLocator().getLength() > 0 &&
          elementLoc.getNameLocator() != null)
      {
        return elementLoc;
      }
    }
    return null;
  }

  /**
   * Returns the nodes that still have a locator, in text order.
   */
  private static List _sortByLocator(
    final TextSyncContext context,
    Collection nodes)
  {
    List sorted = new ArrayList(nodes.size());
    Iterator itor = nodes.iterator();
    while (itor.hasNext())
    {
      Node node = (Node) itor.next();
      if (context.getLocator(node) != null)
      {
        sorted.add(node);
      }
    }
    Collections.sort(sorted, new Comparator()
      {
        public int compare(Object a, Object b)
        {
          // Offsets are never negative, so subtracting them cannot overflow.
          return context.getLocator((Node) a).getStartOffset() -
                 context.getLocator((Node) b).getStartOffset();
        }
      });
    return sorted;
  }

  private static boolean _isWhitespace(
    String text)
  {
    for (int i = 0; i < text.length(); i++)
    {
      if (!_isWhitespace(text.charAt(i)))
      {
        return false;
      }
    }
    return true;
  }

  private static boolean _isWhitespace(
    char c)
  {
    return (c == ' ' || c == '\t' || c == '\n' || c == '\r');
  }

  private static String _spaces(
    int count)
  {
    // A negative count gives an empty string instead of failing on the capacity.
    StringBuffer buf = new StringBuffer(Math.max(count, 0));
    for (int i = 0; i < count; i++)
    {
      buf.append(' ');
    }
    return buf.toString();
  }

  /**
   * A locator of a text locator, with whether it holds content or
   * whitespace.
   */
  private static final class Piece
  {
    Piece(SimpleLocator locator, boolean content)
    {
      this.locator = locator;
      this.content = content;
    }

    final SimpleLocator locator;
    final boolean content;
  }

  private static final Comparator _PIECE_ORDER = new Comparator()
    {
      public int compare(Object a, Object b)
      {
        return ((Piece) a).locator.compareTo(((Piece) b).locator);
      }
    };

  private static final char[] _NEWLINE = { '\n' };

  /**
   * The information tracked per change, in the order the changes were made.
   */
  private final Map _trackedChanges = new LinkedHashMap();

  private static final Logger _LOGGER = Logger.getLogger(Reformatter.class.getName());
}
