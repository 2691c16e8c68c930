package norveBex.swing;

import java.awt.Color;

/**
 *
 * Da JLabels zum formatierten Ausgeben im Cell Renderer von JTable genutzt werden, 
 * würden die Farben zwischen den unformatierten Feldern und den verschiedenen 
 * Feldformatierungen während der Verarbeitung wechseln. Deshalb ist es ratsam, die
 * Farben für unformatierte Felder Spaltenweise in gleicher Weise wie für die formatierten
 * Felder zu setzen. 
 * 
 */
public abstract class YJTableCellProperties
 {
	 // nur unformatierte Farben
	 public Color readOnlyForeground = null;
	 public Color readOnlyBackground = null;
	 public Color editableForeground = null;
	 public Color editableBackground = null;
	 
	 /**
	  * setProperties runs inside this constructor, before subclass field initialisers, so
	  * subclasses must not rely on their own initialised fields there.
	  */
	 protected YJTableCellProperties()
	 {
		 setProperties();	 
	 }
	 
	 /**
	  * Setzt die unformatierten Farben.
	  */
	 protected abstract void setProperties();
 }
