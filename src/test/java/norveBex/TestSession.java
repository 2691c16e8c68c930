package norveBex;

import norveBex.base.YException;
import norveBex.database.YDatabase;
import norveBex.database.YSession;

/** Eine Session der Tests, die die zuletzt gemeldete YException festhält. */
public class TestSession extends YSession {

	public YException lastException;

	public TestSession(YDatabase database) throws YException {
		super(database);
	}

	public TestSession(YDatabase database, String user, String passwd) throws YException {
		super(database, user, passwd);
	}

	@Override
	public void showYException(Object source, YException exception) {
		lastException = exception;
	}
}
