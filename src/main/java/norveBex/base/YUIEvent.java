/*
 * Pairs a checked event type code with the index of the active row. The nested type accepts only
 * codes 1 to 8 and throws a YProgramException otherwise, so an invalid code already fails in the
 * YUIEvent constructor.
 */
package norveBex.base;

public class YUIEvent {

	public static class UIEventType {
		public static final int SELECTEDROWCHANGED = 1;
		private static final int RESERVED = 9;
		private final int id;

		UIEventType(int id) throws YProgramException {
			if (id > 0 && id < RESERVED)
				this.id = id;
			else
				throw new YProgramException(this, String.valueOf(id)
						+ " ist keine gültige Kodierung für UIEventType.");
		}

		public int getId() {
			return id;
		}
	}

	private UIEventType uiEventType;
	private int iActiveRow;

	public YUIEvent(int uiEventType, int iActiveRow) throws YProgramException {
		this.uiEventType = new UIEventType(uiEventType);
		this.iActiveRow = iActiveRow;
	}

	public UIEventType getType() {
		return uiEventType;
	}

	public int getActiveRowIndex() {
		return iActiveRow;
	}
}
