package oracle.bali.xml.grammar;

import java.util.Collection;
import java.util.List;

import javax.xml.namespace.NamespaceContext;

/**
 * A simple type: the type of an attribute value or of simple element
 * content.  Its variety is 0 (atomic), 1 (list) or 2 (union).
 */
public interface SimpleType
  extends Type
{
  /**
   * Checks a value against the type and its facets.  Prefixes in values of
   * QName and NOTATION types are taken as declared.
   * @param value the value, as written in a document
   * @throws GrammarException if the value is not valid
   */
  public void validateValue(String value)
    throws GrammarException;

  /**
   * Checks a value against the type and its facets, resolving the prefixes
   * of QName and NOTATION values through a namespace context.
   * @param value the value, as written in a document
   * @param namespaceContext the in-scope namespaces, or null to take every
   *        prefix as declared
   * @throws GrammarException if the value is not valid
   */
  public void validateValue(String value, NamespaceContext namespaceContext)
    throws GrammarException;

  /**
   * Converts a value to an instance of the Java class
   * {@link oracle.bali.xml.grammar.util.JavaTypeManager} gives this type.
   * @throws GrammarException if the value is not valid or cannot be
   *         converted
   */
  public Object convertToJavaType(String value)
    throws GrammarException;

  /**
   * @return the nearest built-in type (in the XML Schema namespace) this one
   *         is derived from, this type itself if it is built in
   */
  public SimpleType getBuiltInBaseType();

  /**
   * @return the item type of a list type, or null for another variety
   */
  public SimpleType getListItemType();

  /**
   * @return the member types of a union type (empty for another variety)
   */
  public List<SimpleType> getUnionMemberTypes();

  /**
   * @return the facets that constrain the type, the inherited ones included;
   *         each enumeration value and each pattern is a facet of its own,
   *         in schema order
   */
  public Collection<ConstrainingFacet> getFacets();
}
