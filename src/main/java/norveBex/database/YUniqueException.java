/*
 * An exception that carries only a message, passed straight to YException.
 */
package norveBex.database;

import norveBex.base.YException;

@SuppressWarnings("serial")
public class YUniqueException extends YException
{

  public YUniqueException( String msg )
  {
    super( msg );
  }

}
