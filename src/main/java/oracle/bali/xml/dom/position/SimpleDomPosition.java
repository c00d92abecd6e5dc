package oracle.bali.xml.dom.position;

import oracle.bali.xml.grammar.QualifiedName;

import org.w3c.dom.Node;

/**
 * The one implementation of DomPosition: an immutable target, relative
 * position, text offset (-1 for none) and attribute name (null for none).
 */
final class SimpleDomPosition extends DomPosition
{
  SimpleDomPosition(Node target, int relativePosition, int textOffset,
                    QualifiedName attrQName)
  {
    _target = target;
    _relativePosition = relativePosition;
    // Every negative offset is stored as -1, the only value hasTextOffset treats as none, so -5
    // and -1 build equal positions.
    _textOffset = (textOffset < 0) ? -1 : textOffset;
    _attrQName = attrQName;
  }

  public Node getTargetNode()
  {
    return _target;
  }

  public int getRelativePosition()
  {
    return _relativePosition;
  }

  public boolean hasTextOffset()
  {
    return _textOffset != -1;
  }

  public int getTextOffset()
  {
    return _textOffset;
  }

  public QualifiedName getAttributeQName()
  {
    return _attrQName;
  }

  private final Node _target;
  private final int _relativePosition;
  private final int _textOffset;
  private final QualifiedName _attrQName;
}
