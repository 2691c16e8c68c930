/*
 * Describes a column that holds the integer key of an embedded row. It passes its index and alias
 * to the superclass with the fixed INT type, and keeps the embedded row definition and key name
 * for callers to read back unchanged.
 */
package norveBex.database;

import norveBex.base.YProgramException;

/**
* Sonderform einer Spaltendefinition YColumnDefinition, die für den
* Primärschlüssel eines "Embedded" steht.
*/
public class YPkEmbeddedColumnDefinition
  extends YAsColumnDefinition
  implements YEmbeddedColumnDefinition
  {
  private YStandardRowDefinition embeddedRowDefinition;
  private String pkName;

  public YPkEmbeddedColumnDefinition
      (int fieldValueIndex,
      String pkName, String aliasName,
      YStandardRowDefinition embeddedRowDefinition)
    throws YProgramException
    {
    super(fieldValueIndex, aliasName, FieldType.INT, false);
    this.embeddedRowDefinition = embeddedRowDefinition;
    this.pkName = pkName;
    }
  
  public YStandardRowDefinition getEmbeddedRowDefinition() throws YProgramException
    {
    return embeddedRowDefinition;
    }
    
  public boolean isEmbeddingUsed()
    {
    // Fixed true for every instance, whatever the constructor arguments.
    return true;
    }
    
  // Liefert den Namen des Primärschlüssels des Embeddeds.
  public String getPkName()
    {
    return pkName;
    }
    
  }
