/*
 * Keeps the message in its own field so that subclasses can extend it through appendMessage;
 * getMessage and toString both return that field.
 */
package norveBex.base;

public class YException extends Throwable {
   private String message;

   public YException(String message) {
      super(message);
      setStackTrace(fillInStackTrace().getStackTrace());
      this.message = message;
   }

   public final String getMessage() {
      return message;
   }

   public String toString() {
      return message;
   }
   
   protected void appendMessage(String message) {
      // With no message yet, the text replaces it instead of being appended after the word "null".
      if (this.message==null)
         this.message = message;
      else
         this.message += message; 
   }
}
