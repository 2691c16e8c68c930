package norveBex.database;

/**
 * Art einer expliziten Abhängigkeit: keine, vollständig oder eingeschränkt.
*/

public class YExplicitDependency {

	/**
	 * The constructor is private, so these three are the only instances and can be compared with
	 * ==.
	 */
	public static final YExplicitDependency NO=new YExplicitDependency();
	public static final YExplicitDependency FULL=new YExplicitDependency();
	public static final YExplicitDependency RESTRICTED=new YExplicitDependency();
	private YExplicitDependency(){
	}
}
