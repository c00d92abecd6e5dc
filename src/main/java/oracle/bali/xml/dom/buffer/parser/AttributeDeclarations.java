package oracle.bali.xml.dom.buffer.parser;

import java.util.ArrayList;

import oracle.bali.xml.dom.buffer.locator.AttributeLocator;

/**
 *  Organized storage for a set of attribute declarations,
 *  called from within startElement callbacks.
 *
 *  Each attribute is stored as a block of three consecutive entries
 *  in a single list: its resolved name, its value and its locator.
 */
public class AttributeDeclarations
{
  /**
   * Constructs an new AttributeDeclarations.
   */
  public AttributeDeclarations()
  {
    // guesstimate at ArrayList size (starts at 10 anyway)
    // this amount allows for 16 attribute declarations
    _declarations = new ArrayList(_BLOCK_SIZE * 16);
    _numAttributes = 0;
  }


  /**
   * Add an AttributeDeclaration to this declaration set.
   * @param attrName
   * @param value
   * @param locator
   */
  public void addAttributeDeclaration(
    ResolvedName attrName,
    String value,
    AttributeLocator locator)
  {
    // The three adds must stay in name, value, locator order, because the getters find each entry
    // by its offset inside the block.
    _declarations.add(attrName);
    _declarations.add(value);
    _declarations.add(locator);
    // The count tracks whole blocks, so it always equals the list size divided by three.
    ++_numAttributes;
  }


  /**
   * Gets the number of attributes in this internal "list".
   *
   * @return The number of attributes in the list, as an
   *         int.
   */
  public int getLength()
  {
    return _numAttributes;
  }


  /**
   * Gets the resolved name of an attribute.
   *
   * @param index The index of the attribute (integer).
   *
   * @return The resolved name (ResolvedName) stored at the
   *         specified index.
   */
  public ResolvedName getResolvedName(int index)
  {
    // Attribute i occupies list slots 3i to 3i+2, so attribute 2's name sits at slot 6. An index
    // at or past getLength() makes the list throw IndexOutOfBoundsException.
    int nameIndex = (index * _BLOCK_SIZE) + _BLOCK_NAME_INDEX;
    return (ResolvedName)_declarations.get(nameIndex);
  }


  /**
   * Gets the value of an attribute by index.
   *
   * @param index The index of the attribute (integer).
   *
   * @return The attribute value (string) stored at the
   *         specified index.
   */
  public String getValue(int index)
  {
    // Attribute 2's value sits at slot 7, one past its name.
    int valueIndex = (index * _BLOCK_SIZE) + _BLOCK_VALUE_INDEX;
    return (String)_declarations.get(valueIndex);
  }


  /**
   * Gets the attribute locator of an attribute.
   *
   * @param index The index of the attribute (integer).
   *
   * @return The attribute locator (AttributeLocator) stored
   *         at the specified index.
   */
  public AttributeLocator getLocator(int index)
  {
    // Attribute 2's locator sits at slot 8, the last slot of its block.
    int locatorIndex = (index * _BLOCK_SIZE) + _BLOCK_LOCATOR_INDEX;
    return (AttributeLocator)_declarations.get(locatorIndex);
  }


  /**
   * Clears all attributes from the list.
   */
  public void clear()
  {
    // Both the list and the count are reset together, so the block arithmetic stays aligned for
    // the next element.
    _declarations.clear();
    _numAttributes = 0;
  }


  private ArrayList _declarations = null;
  private int _numAttributes = 0;

  private static final int _BLOCK_SIZE = 3;
  private static final int _BLOCK_NAME_INDEX = 0;
  private static final int _BLOCK_VALUE_INDEX = 1;
  private static final int _BLOCK_LOCATOR_INDEX = 2;

}
