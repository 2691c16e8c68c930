/*
 * Session used by the tests; it reports each YException only by printing it to System.err, so
 * nothing is shown to a user.
 */
package norveBex;

import norveBex.base.YException;
import norveBex.database.YDatabase;
import norveBex.database.YSession;

/** Eine Session der Tests; Fehler melden die Tests selbst. */
public class TestSession extends YSession {

	public TestSession(YDatabase database) throws YException {
		super(database);
	}

	public TestSession(YDatabase database, String user, String passwd) throws YException {
		super(database, user, passwd);
	}

	@Override
	public void showYException(Object source, YException exception) {
		System.err.println(exception);
	}
}
