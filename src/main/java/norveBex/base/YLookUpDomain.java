/*
 * Maps stored values to display texts through an ordered array of YLookUpValue pairs. Index-based
 * getters turn an out-of-range index into a YProgramException for this domain. The search methods
 * scan in order for the first entry whose value equals the argument, and the int overloads search
 * for the decimal string of the number.
 */
package norveBex.base;

public class YLookUpDomain {
   private YLookUpValue[] lookUpValues;

   public YLookUpDomain(YLookUpValue[] lookUpValues) {
      this.lookUpValues = lookUpValues;
   }

   public YLookUpDomain(String[] domainValues) {
      lookUpValues = new YLookUpValue[domainValues.length];
      for (int i = 0; i < lookUpValues.length; i++)
         lookUpValues[i] = new YLookUpValue(domainValues[i], domainValues[i]);
   }

   public YLookUpDomain(String[] lookUpValues, String[] lookUpTexts)
         throws YProgramException {
      super();
      // Extra entries in the longer array are ignored, so 3 values and 2 texts give 2 pairs; an
      // empty array on either side is rejected.
      int n = Math.min(lookUpValues.length, lookUpTexts.length);
      if (n == 0)
         throw new YProgramException(this, "LookUp Domäne der Länge 0 ist nicht möglich.");
      this.lookUpValues = new YLookUpValue[n];
      for (int i = 0; i < n; i++)
         this.lookUpValues[i] = new YLookUpValue(lookUpValues[i],lookUpTexts[i]);
   }

   public int getValueCount() {
      return lookUpValues.length;
   }

   public YLookUpValue getLookUpObject(int iValue) throws YProgramException {
      try {
         return lookUpValues[iValue];
      }
      catch (ArrayIndexOutOfBoundsException e) {
         throw new YProgramException(this, e.getMessage());
      }
   }

   public String getValue(int iValue) throws YProgramException {
      try {
         return lookUpValues[iValue].getValue();
      }
      catch (ArrayIndexOutOfBoundsException e) {
         throw new YProgramException(this, e.getMessage());
      }
   }

   public String getLookUpValue(int iValue) throws YProgramException {
      try {
         // toString of a YLookUpValue yields its display text, not its stored value.
         return lookUpValues[iValue].toString();
      }
      catch (ArrayIndexOutOfBoundsException e) {
         throw new YProgramException(this,  e.getMessage());
      }
   }

   public YLookUpValue lookUpObject(String value) {
      for (int i = 0; i < lookUpValues.length; i++)
         if (lookUpValues[i].getValue().equals(value))
            return lookUpValues[i];
      // When nothing matches, this returns null, whereas lookUp returns an empty string.
      return null;
   }

   public YLookUpValue lookUpObject(int value) {
      // For example, 7 is searched as "7", so a stored value such as "07" does not match.
      return lookUpObject(String.valueOf(value));
   }

   public String lookUp(String value) {
      for (int i = 0; i < lookUpValues.length; i++)
         if (lookUpValues[i].getValue().equals(value))
            return lookUpValues[i].toString();
      return "";
   }

   public String lookUp(int value) {
      return lookUp(String.valueOf(value));
   }

}
