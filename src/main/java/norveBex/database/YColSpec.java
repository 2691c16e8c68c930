/*
 * Describes a column by name, numeric data type, not-null flag, label, number format and parameter
 * value. A type given as text is converted through YColumnDefinition.FieldType.valueOf, and an
 * unknown name becomes a YUserException. A missing label falls back to the column name, and the
 * remaining public fields are set directly by callers.
 */
package norveBex.database;

import norveBex.base.YUserException;

public class YColSpec {
   private String name;
   private int dataType;
   public boolean notNull;
   public String label;
   public String numFormat;
   public String paramValue;

   public YColSpec(String name, String fieldType, boolean notNull, String label) throws YUserException {
      this.name = name;
      try { 
         this.dataType = YColumnDefinition.FieldType.valueOf(fieldType);
      }
      catch (IllegalArgumentException e) {
         throw new YUserException("Ungültiger Spaltentyp: '" + fieldType + "'");
      }
      this.notNull = notNull;
      if (label == null)
         this.label = name;
      else
         this.label = label;
      numFormat = null;
   }

   /**
    * Produces a YColSpec from a numeric field type.
    */
   public YColSpec(String name, int fieldType, boolean notNull, String label) {
      this.name = name;
      // The numeric type is stored without any check, so this form never raises a type error.
      this.dataType = fieldType;
      this.notNull = notNull;
      if (label == null)
         this.label = name;
      else
         this.label = label;
      numFormat = null;
   }

   public YColSpec(String name, String fieldType, String label) throws YUserException {
      this(name, fieldType, false, label);
   }
   
   public YColSpec(String name, int fieldType, String label) throws YUserException {
      this(name, fieldType, false, label);
   }
	public YColSpec(String name, String fieldType) throws YUserException {
		this(name, fieldType, false, null);
	}
	public YColSpec(String name, int fieldType) {
		this(name, fieldType, false, null);
	}

   public String getName() {
      return name;
   }
   public int getDataType() {
      return dataType;
   }
   
   /**
    * Returns this so that the call can be chained onto construction.
    */
   public YColSpec setNotNull() {
      notNull = true;
      return this;
   }
   
   /**
    * Both null and an empty string count as having no value.
    */
   public boolean hasValue() {
	   return paramValue != null && paramValue.length() > 0;
   }
}
