/*
 * Describes one column of a row definition: its field type, name, label, default, null rule,
 * visibility, edit flags, the slot index of its value and an optional lookup source. The nested
 * FieldType validates an integer type code plus an array flag and converts it to and from its text
 * form. Package-level setters such as setFieldValueIndex and setLookUp can each be applied only
 * once. The public fluent setters return this so they can be chained. The type tests at the end
 * classify the column by its FieldType code.
 */
package norveBex.database;

import norveBex.base.YLookUpDomain;
import norveBex.base.YLookUpValue;
import norveBex.base.YProgramException;

public class YColumnDefinition
{
  /**
   * Codes held in notNullCondition: isNotNull matches only NOT_NULL, isAlwaysReqired matches
   * NOT_NULL or REQUIRED, and isReqired accepts any value above NULL_ALLOWED.
   */
  public static final int NULL_ALLOWED = 0;
  public static final int NOT_NULL = 1;
  public static final int REQUIRED = 2;

  /**
   * Immutable pair of a type code and an array flag; no setters exist, so one instance can be
   * shared between column definitions.
   */
  public static class FieldType
  {
    public static final int STRING = 1;
    public static final int INT = 2;
    public static final int SHORT = 3;
    public static final int LONG = 4;
    public static final int FLOAT = 5;
    public static final int DOUBLE = 6;
    public static final int BOOLEAN = 7;
    public static final int DATE = 8;
    public static final int TIME = 9;
    public static final int TIMESTAMP = 10;
    public static final int EMPTYSTRING = 11;
    public static final int EMPTYINT = 12;
    public static final int EMPTYFLOAT = 13;
    public static final int EMPTYBOOLEAN = 14;
    public static final int EMPTYLONG = 15;
    public static final int JSONKV = 16;
    /**
     * Upper bound that is not itself valid, so the accepted codes are 1 through 16, matching the
     * sixteen entries of strings.
     */
    private static final int RESERVED = 17;
  
    /**
     * Indexed by code minus one, so code 1 (STRING) is at index 0 and code 16 (JSONKV) is at index
     * 15.
     */
    private static final String[] strings =
    { "STRING", "INT", "SHORT", "LONG", "FLOAT", "DOUBLE", "BOOLEAN",
      "DATE", "TIME", "TIMESTAMP", "EMPTYSTRING", "EMPTYINT",
      "EMPTYFLOAT", "EMPTYBOOLEAN", "EMPTYLONG", "JSONKV"
    };


    private int dataType;
    private boolean array;

    public FieldType(int dataType, boolean array)
      throws YProgramException
    {
      // Rejecting codes outside 1..16 here guarantees that toString's strings[dataType-1] can
      // never go out of bounds.
      if (dataType<=0||dataType>=RESERVED)
      {
        throw new YProgramException(this
          , String.valueOf(dataType)
          + " ist keine gültige Kodierung für FieldType.");
      }
      this.dataType = dataType;
      this.array = array;
    }

    public FieldType(int dataType)
      throws YProgramException
    { this(dataType, false);
    }

    public boolean isType(int dataType)
    { return dataType == this.dataType;
    }

    public int getDataType()
    { return dataType;
    }

    public boolean equals(int dataType)
    { return dataType == this.dataType;
    }

    public boolean isArray()
    { return array;
    }

    /**
     * Compares code and array flag; the int overload above compares only the code, and that is the
     * overload the YColumnDefinition type tests call.
     */
    public boolean equals(FieldType fieldType)
    { return fieldType.dataType == dataType
          && fieldType.array == array;
    }

    /**
     * Appends "[]" for arrays, so new FieldType(INT, true) prints "INT[]", which valueOf parses
     * back.
     */
    public String toString()
    { if (array)
      { return strings[dataType-1]+"[]";
      } else
      { return strings[dataType-1];
      }
    }

    /**
     * Returns only the type code, so any array suffix is dropped: "INT[]" is stripped to "INT",
     * matches strings[1] and returns 2. Callers must check endsWith("[]") themselves to recover
     * the array flag.
     */
    public static int valueOf(String fieldTypeAsString)
    throws IllegalArgumentException
    { String dataTypeAsString;
      if (fieldTypeAsString.endsWith("[]"))
      { dataTypeAsString = fieldTypeAsString.substring(0
          , fieldTypeAsString.length()-2);
      } else
      { dataTypeAsString = fieldTypeAsString;
      }
      // RESERVED-1 is 16, the length of strings, so every name is tried and none beyond it.
      for(int i=0; i<RESERVED-1; i++)
      { if (dataTypeAsString.equals(strings[i]))
        { return i+1;
        }
      }
      throw new IllegalArgumentException("'"+dataTypeAsString+"'"
        + " ist kein gültiger Feldtyp.");
    }
  }

  FieldType fieldType;
  String name;
  String dflt;
  boolean primaryKey;
  boolean readOnly;
  String label;
  int notNullCondition;
  boolean visible;
  /**
   * A negative value means no slot is assigned yet; setFieldValueIndex accepts a new value only in
   * that state.
   */
  int fieldValueIndex;
  int columnId;
  String numFormat;
  boolean editable;
  YLookUpDomain lookUpDomain;
  /**
   * At most one of lookUpDomain and lookUpList is ever set, because every setLookUp overload
   * refuses to run once either one is non-null.
   */
  YDatabaseList lookUpList;
  String lookUpValueFieldName;
  /**
   * Resolved once from the lookup list's row definition when setLookUp runs, so it is not
   * recomputed on later access.
   */
  int lookUpValueFieldValueIndex;
  String lookUpAltFieldName;

  /**
   * Constructor YColumnDefinition
   *
   * @param fieldValueIndex int
   * @param name String
   * @param dataType int
   * @param array boolean
   * @param primaryKey boolean
   * @param readOnly boolean
   */
  YColumnDefinition(int fieldValueIndex, String name, int dataType
                    , boolean array, boolean primaryKey, boolean readOnly)
    throws YProgramException
  { this.name = name;
    // The FieldType constructor throws for a code outside 1..16, so an invalid column type fails
    // here before any other field is set.
    this.fieldType = new FieldType(dataType, array);
    this.primaryKey = primaryKey;
    this.readOnly = readOnly;
    dflt = null;
    // The label starts out as the column name and is what toString returns until setLabel changes
    // it.
    label = name;
    notNullCondition = NULL_ALLOWED;
    visible = false;
    this.fieldValueIndex = fieldValueIndex;
    columnId = 0;
    // The initial value is derived from readOnly, but the two flags are independent afterwards:
    // setReadOnly does not touch editable.
    editable = !readOnly;
    lookUpDomain = null;
    lookUpList = null;
  }

  /**
   * Constructor YColumnDefinition
   *
   * @param name String
   * @param dataType int
   * @param array boolean
   * @param primaryKey boolean
   * @param readOnly boolean
   */
  YColumnDefinition(String name, int dataType, boolean array
                  , boolean primaryKey, boolean readOnly)
    throws YProgramException
  { this(-1, name, dataType, array, primaryKey, readOnly);
  }

  /**
   * Constructor YColumnDefinition
   *
   * @param fieldValueIndex int
   * @param name String
   * @param columnDefinition YColumnDefinition
   */
  YColumnDefinition(int fieldValueIndex, String name
                    , YColumnDefinition columnDefinition)
  { this.fieldValueIndex = fieldValueIndex;
    // Builds a column from a template: it copies the label, default, type, read-only flag, number
    // format and editable flag. The primary-key flag, null rule, visibility and column id are
    // reset. The lookup fields are not copied and stay null.
    this.name = name;
    primaryKey = false;
    label = columnDefinition.getLabel();
    dflt = columnDefinition.getDefault();
    // The template's FieldType object is shared rather than copied, which is harmless because
    // FieldType has no setters.
    fieldType = columnDefinition.getFieldType();
    readOnly = columnDefinition.isReadOnly();
    notNullCondition = NULL_ALLOWED;
    numFormat = columnDefinition.getNumFormat();
    visible = false;
    this.fieldValueIndex = fieldValueIndex;
    columnId = 0;
    editable = columnDefinition.isEditable();
  }

  final void setFieldValueIndex(int fieldValueIndex)
  throws YProgramException
  {
    // Allows exactly one assignment after construction with a negative index, which the
    // five-argument constructor provides by passing -1.
    if (this.fieldValueIndex >= 0)
    { throw new YProgramException(this
        , "fieldValueIndex von "+name+" ist bereits gesetzt.");
    }
    this.fieldValueIndex = fieldValueIndex;
  }

  public final int getFieldValueIndex()
  { return fieldValueIndex;
  }

  public final int getColumnId()
  { return columnId;
  }

  public final void setColumnId(int columnId)
  { this.columnId = columnId;
  }

  /**
   * getName
   *
   * @return String
   */
  public final String getName()
  { return name;
  }

  /** getSelectName
   *
   * @return String
   */
  public final String getSelectName()
  { int l;
    boolean special = false;

    l = name.length();
    // Only ASCII letters and underscore count as plain, so a digit, umlaut, space or hyphen marks
    // the name as special.
    for (int i = 0; i<l; i++)
    { char c = name.charAt(i);
      if ((c<'a' || c>'z') && c!='_' && (c<'A' || c>'Z'))
      { special = true;
        break;
      }
    }
    if (special)
    {
      // For example, a name such as "Nr2" yields Nr2 AS "Nr2", while "Kunde" is returned
      // unchanged.
      return name+" AS \""+name+'"';
    } else
    { return name;
    }
  }

  /**
   * getFieldType
   *
   * @return FieldType
   */
  public final FieldType getFieldType()
  { return fieldType;
  }

  public boolean isAlias()
  { return this instanceof YAliasColumnDefinition;
  }

  public String toString()
  { return label;
  }

  /**
   * isPrimaryKey
   *
   * @return boolean
   */
  public final boolean isPrimaryKey()
  { return primaryKey;
  }

  /**
   * True for either kind of lookup: a fixed domain or a database list.
   */
  public boolean isLookUp()
  { return lookUpDomain != null || lookUpList != null;
  }

  public boolean isArray()
  { return fieldType.isArray();
  }

  /**
   * Every setLookUp overload follows the same rule: the call fails if a domain or a list has
   * already been set, so a column gets only one lookup source.
   */
  void setLookUp(YLookUpDomain lookUpDomain)
  throws YProgramException
  { if (this.lookUpDomain == null && lookUpList == null)
    { this.lookUpDomain = lookUpDomain;
    } else
    { throw new YProgramException(this
        , "LookUp darf höchstens einmal gesetzt werden.");
    }
  }

  void setLookUp(final YLookUpValue[] lookUpValues)
  throws YProgramException
  { if (lookUpDomain == null && lookUpList == null)
    { lookUpDomain = new YLookUpDomain(lookUpValues);
    } else
    { throw new YProgramException(this
        , "LookUp darf höchstens einmal gesetzt werden.");
    }
  }

  void setLookUp(final String[] lookUpStrings)
  throws YProgramException
  { if (lookUpDomain == null && lookUpList == null)
    { lookUpDomain = new YLookUpDomain(lookUpStrings);
    } else
    { throw new YProgramException(this
        , "LookUp darf höchstens einmal gesetzt werden.");
    }
  }

  void setLookUp(final String[] lookUpValues, final String[] lookUpTexts)
  throws YProgramException
  { if (lookUpDomain == null && lookUpList == null)
    { lookUpDomain = new YLookUpDomain(lookUpValues, lookUpTexts);
    } else
    { throw new YProgramException(this
        , "LookUp darf höchstens einmal gesetzt werden.");
    }
  }

  void setLookUp(final YDatabaseList lookUpList
    , final String valueFieldName, final String altFieldName)
  throws YProgramException
  { if (lookUpDomain == null && this.lookUpList == null)
    { this.lookUpList = lookUpList;
      lookUpValueFieldName = valueFieldName;
      // The value field's slot index is taken from the list's row definition now, so
      // valueFieldName must already exist in that definition.
      lookUpValueFieldValueIndex = lookUpList.getRowDefinition()
        .getFieldValueIndex(valueFieldName);
      lookUpAltFieldName = altFieldName;
    } else
    { throw new YProgramException(this
        , "LookUp darf höchstens einmal gesetzt werden.");
    }
  }

  void setLookUp(final YDatabaseList lookUpList, final String valueFieldName)
  throws YProgramException
  { setLookUp(lookUpList, valueFieldName, null);
  }

  void setLookUp(final YDatabaseList lookUpList)
  throws YProgramException
  { if (!(lookUpList.getRowDefinition() instanceof YPostableRowDefinition))
    { throw new YProgramException(this
        , "Der Name der Wertespalte muß angegeben werden.\n"
        + lookUpList.getName()+" hat keine Id-Spalte.");
    }
    // The instanceof check above guarantees the cast succeeds; the list's id column then serves as
    // the value field, with no alternative field.
    final YPostableRowDefinition rowDefinition
      = (YPostableRowDefinition) lookUpList.getRowDefinition();
    setLookUp(lookUpList, rowDefinition.getIdColumnDefinition().getName());
  }

  /**
   * Throws rather than returning null, so callers should test isDomain first; a list-based lookup
   * also ends up here.
   */
  public YLookUpDomain getLookUpDomain()
  throws YProgramException
  { if (lookUpDomain == null)
    { throw new YProgramException(this, name+" hat keine Domäne.");
    }
    return lookUpDomain;
  }

  public YDatabaseList getLookUpList()
  throws YProgramException
  { if (lookUpList == null)
    { throw new YProgramException(this, name+" hat keine LookUpList.");
    }
    return lookUpList;
  }

  /**
   * This getter is guarded by the list rather than by the name itself, so it throws for a domain
   * lookup even though the name would be null there.
   */
  public String getLookUpValueFieldName()
  throws YProgramException
  { if (lookUpList == null)
    { throw new YProgramException(this, name+" hat keine LookUpList.");
    }
    return lookUpValueFieldName;
  }

  public boolean isDomain()
  { return lookUpDomain != null;
  }

  public boolean isForeignKey()
  { return false;
  }

  public void setVisible(boolean visible)
  { this.visible = visible;
  }

  public final void setVisible()
  { setVisible(true);
  }

  public boolean isVisible()
  { return visible;
  }

  public final YColumnDefinition setReadOnly()
  { setReadOnly(true);
    return this;
  }

  /**
   * Changes only the read-only flag; editable keeps its own value, and a default set earlier
   * remains.
   */
  public YColumnDefinition setReadOnly(boolean readOnly)
  { this.readOnly = readOnly;
    return this;
  }

  public final YColumnDefinition setEditable()
  { editable = true;
    return this;
  }

  public final YColumnDefinition setEditable(boolean editable)
  { this.editable = editable;
    return this;
  }

  public final boolean isReadOnly()
  { return readOnly;
  }

  public boolean isImmutable()
  { return false;
  }

  public final boolean isEditable()
  { return editable;
  }

  public final YColumnDefinition setLabel(String label)
  { this.label = label;
    return this;
  }

  public final String getLabel()
  { return label;
  }

  /**
   * setDefault
   *
   * @param dflt String
   */
  public final YColumnDefinition setDefault(String dflt)
  throws YProgramException
  { if (!isPrimaryKey() && !isReadOnly())
    { this.dflt = dflt;
    } else
    { throw new YProgramException(this
        , "Primärschlüssel und ReadOnly-Felder können keinen Default haben.");
    }
    // The primary-key and read-only check above runs only when setDefault is called, so calling
    // setReadOnly afterwards keeps an existing default.
    return this;
  }

  /**
   * getDefault
   *
   * @return String
   */
  public String getDefault()
  { return dflt;
  }

  /**
   * Overloads rather than overrides Object.equals, so hash-based collections still compare by
   * identity. The comparison uses only the name and the data type code, so INT and INT[] columns
   * with the same name count as equal.
   */
  public boolean equals(YColumnDefinition columnDefinition)
  { if (!columnDefinition.getName().equals(name))
    { return false;
    } else
    { return columnDefinition.getFieldType().getDataType()
             == fieldType.getDataType();
    }
  }

  public YColumnDefinition setNumFormat(String numFormat)
  { this.numFormat = numFormat;
    return this;
  }

  protected String getNumFormat(){ return numFormat; }

//-- Bedingungen für NULL

  public YColumnDefinition setNotNull(int notNullCondition)
  { assert notNullCondition >= 0;
    // The assert rejects only negatives; any positive value, not just NOT_NULL or REQUIRED, is
    // stored and makes isReqired true.
    this.notNullCondition = notNullCondition;
    return this;
  }

  public YColumnDefinition setNotNull(boolean notNull)
  { notNullCondition = notNull?NOT_NULL:NULL_ALLOWED;
    return this;
  }

  public YColumnDefinition setNotNull()
  { notNullCondition = NOT_NULL;
    return this;
  }

  public boolean isNotNull()
  { return notNullCondition == NOT_NULL;
  }

  public boolean isAlwaysReqired()
  { return (notNullCondition == NOT_NULL || notNullCondition == REQUIRED);
  }

  public boolean isReqired()
  { return notNullCondition > NULL_ALLOWED;
  }

  public int getNotNullCondition()
  { return notNullCondition;
  }

//-- Typtest für Ableitungen

  public boolean isAnInt()
  { return fieldType.equals(FieldType.INT) || fieldType.equals(FieldType.SHORT)
      || fieldType.equals(FieldType.LONG)
      || fieldType.equals(FieldType.EMPTYINT);
  }

  /**
   * Each check goes through FieldType.equals(int), so the array flag is ignored and an EMPTYINT[]
   * column also counts as empty.
   */
  public boolean isEmpty()
  { return fieldType.equals(FieldType.EMPTYSTRING)
        || fieldType.equals(FieldType.EMPTYINT)
        || fieldType.equals(FieldType.EMPTYFLOAT)
        || fieldType.equals(FieldType.EMPTYBOOLEAN)
        || fieldType.equals(FieldType.EMPTYLONG);
  }

  /**
   * The static form tests a raw type code without needing a column instance.
   */
  public static boolean isEmpty(final int fieldType)
  { return fieldType == FieldType.EMPTYSTRING
        || fieldType == FieldType.EMPTYINT
        || fieldType == FieldType.EMPTYFLOAT
        || fieldType == FieldType.EMPTYBOOLEAN
        || fieldType == FieldType.EMPTYLONG;
  }

  /**
   * Checks the FLOAT, DOUBLE and EMPTYFLOAT codes via the code-only comparison, so array columns
   * of these types qualify too.
   */
  public boolean isAFloat()
  { return fieldType.equals(FieldType.FLOAT)
      || fieldType.equals(FieldType.DOUBLE)
      || fieldType.equals(FieldType.EMPTYFLOAT);
  }

  /**
   * True when either the integer test or the floating-point test matches.
   */
  public boolean isANum()
  { return isAnInt() || isAFloat();
  }
}
