package oracle.javatools.parser.java.v2.model;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.write.SourceTransaction;

/**
 * A Java source file: comments, a package declaration and classes.  It is
 * edited in transactions; when a transaction commits, the file is written
 * as Java text (UTF-8) to its location.  Stand-in for outside code, part of
 * the plain-text source model.
 */
public class SourceFile
  extends SourceElement
{
  /**
   * The edit done in a transaction: it gets the SourceTransaction and
   * returns true to commit.
   */
  public interface TransactionEdit
  {
    /**
     * @param transaction the SourceTransaction
     * @return true to commit the edit
     * @throws Exception if the edit fails; nothing is written then
     */
    public boolean edit(Object transaction)
      throws Exception;
  }

  /**
   * Creates an empty file.
   * @param location where the file is written, a file URL
   */
  public SourceFile(URL location)
  {
    _location = location;
  }

  /**
   * @return the factory that creates the elements of this file
   */
  public SourceFactory getFactory()
  {
    return _factory;
  }

  /**
   * Sets (or replaces) the package declaration.
   * @param packageName the package name
   */
  public void setPackageName(String packageName)
  {
    SourcePackageDeclaration declaration = new SourcePackageDeclaration(packageName);
    int index = (_package == null)? -1: _elements.indexOf(_package);
    if (index < 0)
      _elements.add(declaration);
    else
      _elements.set(index, declaration);
    adopt(declaration);
    _package = declaration;
  }

  /**
   * @return the package name, or null if the file has no package declaration
   */
  public String getPackageName()
  {
    return (_package == null)? null: _package.getName();
  }

  /**
   * @return the package declaration, or null
   */
  public SourcePackageDeclaration getSourcePackage()
  {
    return _package;
  }

  /**
   * @return the live list of the top-level classes
   */
  public List<SourceClass> getSourceClasses()
  {
    return _classes;
  }

  /**
   * Returns the top-level class of a name.
   * @param name the simple name
   * @return the class, or null
   */
  public SourceClass getSourceClass(String name)
  {
    for (SourceClass sourceClass : _classes)
    {
      if (sourceClass.getName().equals(name))
        return sourceClass;
    }
    return null;
  }

  /**
   * Runs an edit of this file in a transaction and, if it commits, writes
   * the file.
   * @param edit the edit
   * @return true if the edit committed
   * @throws Exception if the edit fails or the file cannot be written
   */
  public boolean editInTransactionEx(TransactionEdit edit)
    throws Exception
  {
    boolean commit = edit.edit(new SourceTransaction(this));
    if (commit)
    {
      File file = new File(_location.toURI());
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), getText().getBytes(StandardCharsets.UTF_8));
    }
    return commit;
  }

  @Override
  public String getText()
  {
    StringBuilder sb = new StringBuilder();
    for (SourceElement element : _elements)
      sb.append(element.getText()).append('\n');
    for (SourceClass sourceClass : _classes)
      sb.append('\n').append(sourceClass.getText()).append('\n');
    return sb.toString();
  }

  @Override
  protected void addChild(SourceElement child)
  {
    if (child instanceof SourceClass)
      _classes.add((SourceClass)child);
    else if (child instanceof SourceLexicalComment)
      _elements.add(child);
    else
      super.addChild(child);
  }

  @Override
  protected void insertChild(SourceElement child, SourceElement sibling, int offset)
  {
    int index = _elements.indexOf(sibling);
    if (index >= 0 && child instanceof SourceLexicalComment)
      _elements.add(index + offset, child);
    else
      super.insertChild(child, sibling, offset);
  }

  private final URL _location;
  private final SourceFactory _factory = new SourceFactory(this);
  private SourcePackageDeclaration _package;
  // the comments and the package declaration, in order
  private final SourceChildren<SourceElement> _elements = new SourceChildren<SourceElement>(this);
  private final SourceChildren<SourceClass> _classes = new SourceChildren<SourceClass>(this);
}
