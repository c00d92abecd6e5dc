/*
 * Turns off locator tracking: attaching, detaching and clearing do nothing, isAttached always
 * reports false, and reports of added or removed characters throw UnsupportedOperationException.
 */
package oracle.bali.xml.dom.buffer.locator;

import oracle.javatools.buffer.LineMap;

/**
 * A LocatorManager that never attaches locators and does not support
 * adding or removing characters.
 */

public class ReadOnlyLocatorManager extends LocatorManager
{
  public ReadOnlyLocatorManager(LineMap lineMap)
  {
    super(lineMap);
  }

  public void attach(SimpleLocator locator)
  {
  }

  public void detach(SimpleLocator locator)
  {
  }

  public boolean isAttached(SimpleLocator locator)
  {
    return false;
  }

  public void charactersAdded(int offset, int length)
  {
    throw new UnsupportedOperationException(
      "CharacersAdded not supported in ReadOnlyLocatorManager");
  }

  public void charactersRemoved(int offset, int length)
  {
    throw new UnsupportedOperationException(
      "CharacersRemoved not supported in ReadOnlyLocatorManager");
  }

  public void clear()
  {
  }

  /**
   * Runs from the base constructor; leaving it empty means no locator set is ever allocated.
   */
  protected void _createLocatorSet()
  {
  }
}
