/*
 * Exception that only carries a message, passed unchanged to YException, and adds no other state.
 */
package norveBex.database;

import norveBex.base.YException;

public class YPrivilegeException extends YException{

   //=============================================================================
   /** Konstruktor.
     */
   public YPrivilegeException(String sMessage){
      super(sMessage);
   }
}
