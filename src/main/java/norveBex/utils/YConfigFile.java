/*
 * Loads a plain name=value text file into an ordered list of entries, lets callers look up and
 * change them, and writes them back. The constructor passes each line to addEntry, and a file that
 * does not exist simply yields an empty list. setEntry marks the list as changed, and write
 * rewrites the whole file only then, one line per entry. Lookups scan the list linearly and
 * compare names exactly.
 */
package norveBex.utils;

import norveBex.base.YException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;

public class YConfigFile {

	File configFile;
	/**
	 * Entries in file order and then in the order setEntry added them; names stay unique because
	 * addEntry and setEntry both search for an existing name first.
	 */
	private Vector<ConfigEntry> configEntries = new Vector<ConfigEntry>(20);
	/**
	 * True once setEntry has added or altered an entry; write leaves the file alone while it is
	 * false.
	 */
	private boolean hasChanged;

	private class ConfigEntry {

		private String name,value;

		ConfigEntry(String name,String value) {
			this.name  = name;
			this.value = value;
		}

		String getName() {
			return name;
		}

		String getValue() {
			return value;
		}

		void setValue(final String value) {
			this.value = value;
		}
	}

	public YConfigFile(final String fileName) throws YException {

		this.configFile = new File(fileName);
		if(configFile.exists()) {
			try {

				String line;
				if(!configFile.isFile())     throw new YException(fileName + " ist keine Datei.");
				if(!configFile.canRead())    throw new YException(fileName + " ist nicht lesbar.");

				try(LineNumberReader configReader = new LineNumberReader(new FileReader(configFile))) {

					while((line = configReader.readLine()) != null) addEntry(line);
				}

			} catch(IOException ex) {
				throw new YException("I/O-Fehler beim Lesen der Konfigurationsdatei: " + ex.toString());
			}
		}
		// Reset after loading so a freshly read file counts as unchanged, even where addEntry set
		// the flag while reading.
		hasChanged = false;
	}


	public final String getFileName() {
		return this.configFile.getAbsolutePath();
	}


	private void addEntry(final String line) {

		int iEq = line.indexOf('=');

		// Splits at the first '=' and trims both sides, so "a = b=c" gives name "a" and value
		// "b=c"; a line without '=' or starting with it, such as "=x", is dropped.
		if(iEq < 1) {	hasChanged = true; return;}

		final String name  = line.substring(0,iEq).trim();
		final String value = line.substring(iEq + 1).trim();

		if(name.length() == 0) {
			hasChanged = true;
			return;
		}

		int nEntries = configEntries.size();
		for(int iEntry = 0;iEntry < nEntries;iEntry++) {
			ConfigEntry configEntry = configEntries.get(iEntry);
			// The first line with a given name wins; later lines with the same name are ignored.
			if(configEntry.getName().equals(name)) {
				// Eigene Warnung, dass der Eintragsname doppelt vorkommt fehlt
				hasChanged = true;
				return;
			}
		}
		configEntries.add(new ConfigEntry(name,value));
	}


	public void setEntry(String name,String value) {

		int nEntries = configEntries.size();
		for(int iEntry = 0;iEntry < nEntries;iEntry++) {
			ConfigEntry configEntry = configEntries.get(iEntry);
			if(configEntry.getName().equals(name)) {
				// An equal value leaves hasChanged untouched, so setting a value already present
				// causes no rewrite.
				if(configEntry.getValue().equals(value)) return; // Unverändert
				configEntry.setValue(value);
				hasChanged = true;
				return;
			}
		}
		configEntries.add(new ConfigEntry(name,value));
		hasChanged = true;
	}


	public String findValue(final String name) {

		int nEntries = configEntries.size();
		for(int iEntry = 0;iEntry < nEntries;iEntry++) {
			ConfigEntry configEntry = configEntries.get(iEntry);
			if(configEntry.getName().equals(name)) return configEntry.getValue();
		}
		// A missing name and an empty value both give "", so existsEntry is needed to tell them
		// apart.
		return "";
	}


	public boolean existsEntry(final String name) {

		int nEntries = configEntries.size();
		for(int iEntry = 0;iEntry < nEntries;iEntry++) {
			if(configEntries.get(iEntry).getName().equals(name)) return true;
		}
		return false;
	}


	public boolean fileExists() {
		return this.configFile.exists();
	}


	public boolean entryExists(final String name) {

		int nEntries = configEntries.size();
		for(int iEntry = 0;iEntry < nEntries;iEntry++) {
			if(configEntries.get(iEntry).getName().equals(name)) return true;
		}
		return false;
	}


	public void write() throws YException {

		ConfigEntry   configEntry;
		FileWriter    configWriter = null;
		int           nEntries = configEntries.size();

		try {
			// Checked before the writer is created, so an unchanged file is not truncated; the
			// flag is not reset after a successful write.
			if(!hasChanged) return;
			configWriter = new FileWriter(configFile);
			for(int iEntry = 0;iEntry < nEntries;iEntry++) {
				configEntry = configEntries.get(iEntry);
				// Lines dropped while loading are not written back.
				configWriter.write(configEntry.getName() + "=" + configEntry.getValue() + "\n");
			}
			// Closed here as well, so an error while flushing is reported.
			configWriter.close();
		} catch(IOException ex) {
			throw new YException("I/O-Fehler beim Schreiben der Konfigurationsdatei: " + ex.toString());
		} finally {
			// A failure on this second close is ignored so it cannot replace an exception thrown
			// while writing.
			try { if(configWriter != null) configWriter.close(); } catch (IOException ex) {}
		}
	}
}
