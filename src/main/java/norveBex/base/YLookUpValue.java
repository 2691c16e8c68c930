/*
 * Pairs a stored value with a display text, which toString returns. Equality and hash depend only
 * on the value, so two entries with the same value but different texts are equal.
 */
package norveBex.base;

public class YLookUpValue {
   private String value;
   private String lookUpString;
   
   public YLookUpValue(String value, String lookUpString) {
      super();
      this.value = value;
      this.lookUpString = lookUpString;
   }

   public YLookUpValue(int value, String lookUpString) {
      super();
      this.value = String.valueOf(value);
      this.lookUpString = lookUpString;
  }
   
   
   public final String getValue() {
      return value;
   }

   public final String toString() {
      return lookUpString;
   }
   
   public boolean equals(Object object) {
      if (object==null || !getClass().equals(object.getClass()))
         return false;
      // Because of the exact class check above, a subclass instance never equals a base instance.
      return value.equals(((YLookUpValue)object).value);
   }

   public int hashCode() {
      return value.hashCode();
   }
}
