/*
 * Runs HTML report templates through YHTMLParser with a Generator subclass and compares the whole
 * output. The subclass answers every parameter prompt and decides which option blocks appear. The
 * template declares a master query k, its filter f and a detail query b. Query b is joined to k
 * through the master's id, passed in as :kid:. Output goes either into a stream passed to run or
 * into a file given to the generator. The schema comes from example/schema.sql, and setUp adds a
 * fourth customer whom the filter must exclude.
 */
package norveBex.report;

import norveBex.TestDatabase;
import norveBex.TestSession;
import norveBex.base.YUserException;
import norveBex.database.YColSpec;
import norveBex.database.YSession;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static norveBex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.*;

/** HTML-Reports aus einer Vorlage, in einen Stream und in eine Datei. */
class HtmlReportTest {

	/**
	 * Each tag-only line leaves just its newline, which is why EXPECTED starts with six line
	 * breaks; the :f(FEXPR): marker in k's SQL is where filter f is inserted.
	 */
	static final String TEMPLATE = String.join("\n",
		"<html><body>",
		"<!--YPSQL/ id=k sql=\"SELECT id, name FROM kunde WHERE id >= :minid: :f(FEXPR): ORDER BY id\"-->",
		"<!--YFIELD/ id=id--><!--YFIELD/ id=name type=STRING-->",
		"<!--YPFILTER/ id=f sql=\"AND id BETWEEN :von: AND :bis:\"-->",
		"<!--YPSQL/ id=b joinsqlid=k masterfield=id sql=\"SELECT artikel FROM bestellung WHERE kunde_id = :kid: ORDER BY id\"-->",
		"<!--YFIELD/ id=artikel type=STRING-->",
		"<!--YTABLE ysqlid=k--><!--YTR-->[<!--YTD/ id=name-->:<!--YTABLE ysqlid=b--><!--YTR--> <!--YTD/ id=artikel--><!--/YTR--><!--/YTABLE-->|<!--YTD/ id=id-->]<!--/YTR--><!--/YTABLE-->",
		"<!--YOPTION name=ein-->sichtbar<!--/YOPTION--><!--YOPTION name=aus-->verborgen<!--/YOPTION-->",
		"</body></html>", "");

	static TestSession session;

	static class Generator extends YHTMLReportGenerator {

		/**
		 * Parameter names in the order askParameter received them.
		 */
		List<String> asked = new ArrayList<>();

		Generator(OutputStream output, YSession session) {
			super(output, session);
		}

		Generator(String file, YSession session) throws FileNotFoundException {
			super(file, session);
		}

		@Override
		protected boolean askParameter(YColSpec[] paramArray) {
			for (YColSpec param : paramArray) {
				asked.add(param.getName());
				// "bis" gets 3 and every other parameter gets 1, so the filter limits the
				// customers to ids 1 to 3.
				param.paramValue = param.getName().equals("bis") ? "3" : "1";
			}
			return true;
		}

		@Override
		protected boolean checkOption(YHTMLParser.YHTMLTagAttributes attributes) {
			// Only the option block whose name is "ein" is kept.
			return "ein".equals(attributes.getAttributeValue("name"));
		}
	}

	@BeforeAll
	static void setUp() throws Throwable {
		session = TestDatabase.connect();
		sql(session, Files.readString(Path.of("example/schema.sql")),
			"INSERT INTO kunde (name, ort) VALUES ('Dora Dunkel', 'Essen')");
	}

	/**
	 * The customer added in setUp has id 4 and is cut off by bis = 3; the umlaut is written as the
	 * entity &uuml;.
	 */
	static final String EXPECTED = "<html><body>\n\n\n\n\n\n"
		+ "[Anna Alt: Schrauben Muttern|1][Bernd Bunt:|2][Clara Clever: D&uuml;bel|3]\n"
		+ "sichtbar\n</body></html>\n";

	@Test
	void reportIntoStream() throws Throwable {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The cast selects the stream constructor over the String one; the output stream is
		// supplied to run instead.
		Generator generator = new Generator((OutputStream) null, session);
		new YHTMLParser(new ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.US_ASCII))).run(out, generator);
		assertEquals(EXPECTED, out.toString(StandardCharsets.UTF_8));
		// minid is asked first and the filter's von and bis after it.
		assertEquals(List.of("minid", "von", "bis"), generator.asked);
	}

	@Test
	void detailLoopSecondRunAndTagErrors() throws Throwable {
		String loops = String.join("\n",
			"<!--YPSQL/ id=k sql=\"SELECT id, name FROM kunde WHERE id >= :minid: ORDER BY id\"--><!--YFIELD/ id=id--><!--YFIELD/ id=name type=STRING-->",
			"<!--YPSQL/ id=b joinsqlid=k masterfield=id sql=\"SELECT artikel FROM bestellung WHERE kunde_id = :kid: ORDER BY id\"--><!--YFIELD/ id=artikel type=STRING-->",
			"<!--YLOOP ysqlid=k--><!--YTEXT/ id=name ysqlid=k-->:<!--YLOOP ysqlid=b--> <!--YTEXT/ id=artikel ysqlid=b--><!--/YLOOP-->;<!--/YLOOP-->");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Generator generator = new Generator((OutputStream) null, session);
		YHTMLParser parser = new YHTMLParser(new ByteArrayInputStream(loops.getBytes(StandardCharsets.US_ASCII)));
		parser.run(out, generator);
		// The expected text holds exactly one pass, so the second run must not add anything to
		// out.
		parser.run(generator);
		// This query has no filter, so customer 4 appears; customers without orders print only the
		// colon.
		assertEquals("\n\nAnna Alt: Schrauben Muttern;Bernd Bunt:;Clara Clever: D&uuml;bel;Dora Dunkel:;\n",
			out.toString(StandardCharsets.UTF_8));

		// Each template misuses a tag and must fail with YUserException when run, not when parsed.
		String[] faulty = { "<!--YPFILTER/ id=f sql=\"AND true\"-->", "<!--YPLABEL/ id=a label=b-->",
			"<!--YPSQL/ id=k sql=\"SELECT 1 AS x\"--><!--YFIELD/ id=x--><!--YTEXT/ id=x-->" };
		for (String template : faulty) {
			YHTMLParser faultyParser = new YHTMLParser(new ByteArrayInputStream(template.getBytes()));
			assertThrows(YUserException.class, () -> faultyParser.run(new Generator((OutputStream) null, session)), template);
		}
	}

	@Test
	void reportIntoFile(@TempDir Path dir) throws Throwable {
		Path file = dir.resolve("kunden.html");
		Generator generator = new Generator(file.toString(), session);
		// The file variant must produce exactly the same text as the stream variant.
		new YHTMLParser(new ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.US_ASCII))).run(generator);
		assertEquals(EXPECTED, Files.readString(file));
	}
}
