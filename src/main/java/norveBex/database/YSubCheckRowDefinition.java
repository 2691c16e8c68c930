package norveBex.database;

import norveBex.base.YProgramException;

/**
 * eine YCheckRowDefinition mit zusätzlicher, schreibgeschützter LPK-Spalte.
 */
public class YSubCheckRowDefinition extends YCheckRowDefinition {
	private YFkColumnDefinition lpkColumnDefinition;

	/**
	 * Konstruktor über eine YCheckRowDefinition und den Namen der LPK-Spalte.
	 * @param lpkName Name der LPK-Spalte, bei null wird der Name des LFK mit "_pk" verwendet
	 */
	public YSubCheckRowDefinition(YCheckRowDefinition checkRowDefinition, String lpkName)
	throws YProgramException {
		super(checkRowDefinition);
		// Default name: an LFK named "person_id" gives "person_id_pk".
		if (lpkName==null)
			lpkName = checkRowDefinition.getLFkDefinition().getName()+"_pk";
		lpkColumnDefinition = addFkDefinition(lpkName);
		// Read-only, because prepareThis copies the LFK from it rather than the other way round.
		lpkColumnDefinition.setReadOnly();
	}

	/**
	 * Konstruktor über eine YCheckRowDefinition mit Standardnamen für die LPK-Spalte.
	 */
	public YSubCheckRowDefinition(YCheckRowDefinition checkRowDefinition)
	throws YProgramException {
		this(checkRowDefinition, null);
	}
	
	/**
	 * liefert den LPK.
	 */
	public YColumnDefinition getLpkColumnDefinition() {
		return lpkColumnDefinition;
	}
}
