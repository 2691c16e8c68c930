/*
 * Callback that receives YUIEvent objects; a handler may fail with any YException.
 */
package norveBex.base;

public interface YUIEventListener {
   public void handleUIEvent(YUIEvent event) throws YException;
}
