/*
 * Records the class of the source object and two stack frames: the top frame, and the first frame
 * outside the library's root package. toString joins the source class, the message and these
 * frames on separate lines, and leaves out the second frame when none was found.
 */
package norveBex.base;

public class YProgramException extends YException {
   String className;
   String stackTrace0;
   String stackTrace1;

   public YProgramException(Object source, String string) {
      super(string);
      StackTraceElement[] stackTrace = getStackTrace();
      stackTrace0 = stackTrace[0].toString();
      stackTrace1 = null;
      String className = getClass().getName();
      // libName is the first package segment with its dot, e.g. "norveBex."; the loop keeps the first
      // frame outside it.
      int dotIndex = className.indexOf('.');
      if (dotIndex >= 0) {
         String libName = className.substring(0, dotIndex + 1);
         for (int i = 1; i < stackTrace.length; i++)
            if (!stackTrace[i].toString().startsWith(libName)) {
               stackTrace1 = stackTrace[i].toString();
               break;
            }
      }
      // The local className above only serves the frame filter, while this field gets the class of
      // the source object; a null source fails here.
      this.className = source.getClass().getName();
   }

   public String getClassName() {
      return className;
   }

   public String toString() {
      return className + ":\n" + getMessage() + "\n" + stackTrace0
            + (stackTrace1 == null ? "" : "\n" + stackTrace1);
   }

   }
