package oracle.javatools.buffer;

import java.io.StringReader;
import java.io.StringWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.undo.UndoableEdit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules of the TextBuffer stand-in that the DOM model rests on: its lock
 * (reentrant, no upgrade, writers announced to readers) and its edit grouping
 * (one undoable edit per group, change ids, listeners).
 */
public class TextBufferTest
{
  @Test(timeout = 10000)
  public void testLockIsReentrantRefusesUpgradeAndAnnouncesWaitingWriter()
    throws Exception
  {
    final ReadWriteLock lock = new ReadWriteLock();
    final TextBuffer buffer = TextBufferFactory.createTextBuffer(lock);

    // the writer takes read and write locks again
    buffer.writeLock(false);
    buffer.readLock();
    buffer.writeLock(false);
    assertEquals(2, buffer.getLockStatus());
    buffer.writeUnlock();
    buffer.readUnlock();
    buffer.writeUnlock();
    assertEquals(0, buffer.getLockStatus());

    // a reader may not upgrade
    buffer.readLock();
    assertEquals(1, buffer.getLockStatus());
    try
    {
      buffer.writeLock(false);
      fail("upgrade must throw");
    }
    catch (IllegalStateException e)
    {
      // expected
    }

    // a writer waiting behind this reader is announced, and gets the lock once
    // the reader is done
    final CountDownLatch requested = new CountDownLatch(1);
    lock.addWriteLockRequestListener(new WriteLockRequestListener()
      {
        public void writeRequested(ReadWriteLock l)
        {
          requested.countDown();
        }
      });
    final CountDownLatch written = new CountDownLatch(1);
    Thread writer = new Thread()
    {
      public void run()
      {
        buffer.insert(0, "x".toCharArray());
        written.countDown();
      }
    };
    writer.setDaemon(true);
    writer.start();
    assertTrue(requested.await(5, TimeUnit.SECONDS));
    assertFalse(written.await(100, TimeUnit.MILLISECONDS));
    buffer.readUnlock();
    assertTrue(written.await(5, TimeUnit.SECONDS));
    assertEquals("x", buffer.getString(0, buffer.getLength()));
  }

  @Test
  public void testEditGroupUndoRedoChangeIdAndListeners()
    throws Exception
  {
    TextBuffer buffer = TextBufferFactory.createTextBuffer();
    buffer.read(new StringReader("<a>\r\n</a>"));
    assertEquals("<a>\n</a>", buffer.getString(0, buffer.getLength()));
    assertFalse(buffer.isModified());
    assertEquals(1, buffer.getLineMap().getLineFromOffset(4));

    final List<String> heard = new ArrayList<String>();
    buffer.addTextBufferListener(new TextBufferListener()
      {
        public void insertUpdate(TextBuffer b, int offset, int length, char[] data)
        {
          heard.add("+" + offset + new String(data));
        }

        public void removeUpdate(TextBuffer b, int offset, int length, char[] data)
        {
          heard.add("-" + offset + new String(data));
        }

        public void attributeUpdate(TextBuffer b, int attribute)
        {
        }
      });

    buffer.beginEdit();
    assertNull(buffer.endEdit());

    int id = buffer.getChangeId();
    buffer.beginEdit();
    buffer.insert(3, "<b/>".toCharArray());
    buffer.beginEdit();
    buffer.remove(0, 3);
    assertNull(buffer.endEdit());
    UndoableEdit edit = buffer.endEdit();
    assertEquals("<b/>\n</a>", buffer.getString(0, buffer.getLength()));
    assertEquals("[+3<b/>, -0<a>]", heard.toString());
    assertTrue(buffer.isModified());

    int afterEdit = buffer.getChangeId();
    assertNotEquals(id, afterEdit);
    edit.undo();
    assertEquals("<a>\n</a>", buffer.getString(0, buffer.getLength()));
    int afterUndo = buffer.getChangeId();
    assertNotEquals(afterEdit, afterUndo);
    edit.redo();
    assertEquals("<b/>\n</a>", buffer.getString(0, buffer.getLength()));
    assertNotEquals(afterUndo, buffer.getChangeId());

    try
    {
      buffer.getChar(buffer.getLength());
      fail("reading past the end must throw");
    }
    catch (IndexOutOfBoundsException e)
    {
      // expected: the lexers find the end this way
    }

    StringWriter out = new StringWriter();
    buffer.write(out);
    assertEquals("<b/>\n</a>", out.toString());
  }
}
