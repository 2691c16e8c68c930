package norveBex.database;

import norveBex.base.YProgramException;

/**
 * Interface für die Verwaltung einer eingebetteten Tabelle
*/

public interface YEmbeddedColumnDefinition {
	
	/**
	 * get embedded row definition
	 * @return embedded row definition
	 */
	public YStandardRowDefinition getEmbeddedRowDefinition() throws YProgramException;
	/**
	 * is embedding used?
	 * @return true, if embedding is used
	 */
	boolean isEmbeddingUsed();
	
	/**
	 * These are declared here so holders of this interface can read the key flag and the name.
	 */
	boolean isPrimaryKey();

	String getName();
}
