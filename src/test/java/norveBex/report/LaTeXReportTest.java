/*
 * Runs LaTeX report templates that use angle-bracket tags through YLaTeXParser and writes the
 * output to a file. It checks the master/detail table, the detail loop and how field values are
 * escaped for LaTeX. Each test opens its own session and loads example/schema.sql. The Generator
 * answers only the first parameter. The last test expects malformed templates to be rejected in
 * the parser constructor.
 */
package norveBex.report;

import norveBex.TestDatabase;
import norveBex.TestSession;
import norveBex.base.YException;
import norveBex.base.YUserException;
import norveBex.database.YColSpec;
import norveBex.database.YSession;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static norveBex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.*;

/** LaTeX-Report mit Master- und Detailtabelle in eine Datei. */
class LaTeXReportTest {

	/**
	 * The <YYY> block and its text must not appear in the output; the expected text goes straight
	 * from \begin{document} to the first row.
	 */
	static final String TEMPLATE = String.join("\n",
		"\\documentclass{article}",
		"<YPSQL/ id=k sql=\"SELECT id, name FROM kunde WHERE id >= :minid: ORDER BY id\">",
		"<YFIELD/ id=id><YFIELD/ id=name type=STRING>",
		"<YPSQL/ id=b joinsqlid=k masterfield=id sql=\"SELECT artikel FROM bestellung WHERE kunde_id = :kid: ORDER BY id\">",
		"<YFIELD/ id=artikel type=STRING>",
		"\\begin{document}<YYY>Muster",
		"</YYY>",
		"<YTABLE ysqlid=k><YTR><YTD/ id=name> & <YTABLE ysqlid=b><YTR><YTD/ id=artikel>; </YTR></YTABLE>(<YTD/ id=id>)\\\\",
		"</YTR></YTABLE>",
		"\\end{document}", "");

	static class Generator extends YLaTeXReportGenerator {

		Generator(File file, YSession session) throws FileNotFoundException {
			super(file, session);
		}

		@Override
		protected boolean askParameter(YColSpec[] paramArray) {
			// Sets only the first parameter, minid, to 2, so customer 1 is left out.
			paramArray[0].paramValue = "2";
			return true;
		}
	}

	@Test
	void reportIntoFile(@TempDir Path dir) throws Throwable {
		TestSession session = TestDatabase.connect();
		// The new customer gets id 4, and both orders carry LaTeX special characters.
		sql(session, Files.readString(Path.of("example/schema.sql")),
			"INSERT INTO kunde (name) VALUES ('Jürgen & Söhne_KG')",
			"INSERT INTO bestellung (kunde_id, artikel) VALUES (4, '50% auf {alles}'), (4, 'Maß $1 #2 ^~\\')");
		File file = dir.resolve("kunden.tex").toFile();
		new YLaTeXParser(new ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.UTF_8))).run(new Generator(file, session));
		// Expected escapes: & becomes \&, umlauts become \"u, ß becomes \ss{}, and %, _, {, }, $
		// and # get a backslash, while ^, ~ and \ become \textasciicircum{}, \textasciitilde{} and
		// \textbackslash{}.
		assertEquals(String.join("\n",
			"\\documentclass{article}", "", "", "", "",
			"\\begin{document}",
			"Bernd Bunt & (2)\\\\",
			"Clara Clever & D\\\"ubel; (3)\\\\",
			"J\\\"urgen \\& S\\\"ohne\\_KG & 50\\% auf \\{alles\\}; Ma\\ss{} \\$1 \\#2 \\textasciicircum{}\\textasciitilde{}\\textbackslash{}; (4)\\\\",
			"",
			"\\end{document}", ""), Files.readString(file.toPath()));
	}

	@Test
	void detailLoopForEachMasterAndTagErrors(@TempDir Path dir) throws Throwable {
		TestSession session = TestDatabase.connect();
		sql(session, Files.readString(Path.of("example/schema.sql")),
			"INSERT INTO bestellung (kunde_id, artikel) VALUES (2, 'Nägel')");
		File file = dir.resolve("schleife.tex").toFile();
		String loops = String.join("\n",
			"<YPSQL/ id=k sql=\"SELECT id, name FROM kunde WHERE id >= :minid: ORDER BY id\"><YFIELD/ id=id><YFIELD/ id=name type=STRING>",
			"<YPSQL/ id=b joinsqlid=k masterfield=id sql=\"SELECT artikel FROM bestellung WHERE kunde_id = :kid: ORDER BY id\"><YFIELD/ id=artikel type=STRING>",
			"<YLOOP ysqlid=k><YTEXT/ id=name ysqlid=k>:<YLOOP ysqlid=b> <YTEXT/ id=artikel ysqlid=b></YLOOP>;</YLOOP>");
		new YLaTeXParser(new ByteArrayInputStream(loops.getBytes(StandardCharsets.UTF_8))).run(new Generator(file, session));
		// minid is 2, so customers 2 and 3 appear, each followed by their orders.
		assertEquals("\n\nBernd Bunt: N\\\"agel;Clara Clever: D\\\"ubel;\n", Files.readString(file.toPath()));

		String[] faulty = { "<YPFILTER/ id=f sql=\"AND true\">", "<YPLABEL/ id=a label=b>",
			"<YPSQL/ id=k sql=\"SELECT 1 AS x\"><YFIELD/ id=x><YTEXT/ id=x>" };
		// Each template misuses a tag and must fail with YUserException when run.
		for (String template : faulty) {
			YLaTeXParser parser = new YLaTeXParser(new ByteArrayInputStream(template.getBytes()));
			assertThrows(YUserException.class, () -> parser.run(new Generator(file, session)), template);
		}
	}

	@Test
	void templateErrors() throws Throwable {
		// Unclosed table, self-closing row, cell without self-closing form, and mismatched closing
		// tag; each must throw from the constructor, so the template is checked at construction.
		String[] faulty = { "<YTABLE ysqlid=k>", "<YTR/>", "<YTD id=x>", "<YTR></YTABLE>" };
		for (String template : faulty) {
			assertThrows(YException.class, () -> new YLaTeXParser(new ByteArrayInputStream(template.getBytes())), template);
		}
	}
}
