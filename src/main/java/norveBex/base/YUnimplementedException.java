/*
 * A YProgramException whose text points at the unimplemented place. The one-argument form appends
 * the top stack frame, and the other form puts the object's class name before the given text.
 */
package norveBex.base;

public class YUnimplementedException extends YProgramException {
   public YUnimplementedException(Object obj) {
      super(obj, "Aufruf einer nicht oder unvollständig implementierten Methode:\n");
      appendMessage(getStackTrace()[0].toString());
   }
   public YUnimplementedException(Object obj, String what) {
      super(obj, obj.getClass().getName() + ": Nicht oder unvollständig implementiert:\n" + what);
   }
}
