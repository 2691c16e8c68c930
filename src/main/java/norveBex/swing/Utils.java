package norveBex.swing;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUserException;
import norveBex.database.YFKException;
import norveBex.database.YPrivilegeException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JOptionPane;

public final class Utils {

/**
   * Bringt fenstersystemunabhängig das Fenster zur Mitte.
   * @param o Fenster mit definierter Dimension.
   */
  public static void centerWindow( Window o ) {
      Dimension  sz_screen = Toolkit.getDefaultToolkit().getScreenSize();
      // getSize returns a new Dimension, so the clamping below changes only the computed position,
      // not the window. The location is never negative. Example: a screen of 1920x1080 and a
      // window of 800x600 give (560, 240).
      Dimension  sz_form   = o.getSize();
      if( sz_form.height > sz_screen.height )
        sz_form.height = sz_screen.height;
      if( sz_form.width > sz_screen.width )
        sz_form.width = sz_screen.width;
      o.setLocation( (sz_screen.width-sz_form.width)/2, (sz_screen.height-sz_form.height)/2);
  }
  
  
  /**
   * Bringt das Fenster nach rechts, skaliert auf Höhe minus Taskbar.
   */
  public static void rightWindow( Window o ) {
      Dimension  sz_screen = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension  sz_form   = o.getSize();
      o.setLocation( sz_screen.width-sz_form.width,0);
      o.setSize( sz_form.width, sz_screen.height-25);
  }
  
  
  /**
   * Zeigt eine YException an.
   * Pro Sachgebiet der Exception wird ein eigener Titel verwendet.
   * @param uParent Elternfenster
   * @param exception zu analysierende Exception
   */
  public static void showYException( Object uParent, YException exception ) {
      // A null or non-Component parent shows the dialog without a parent.
      Component componentParent = uParent instanceof Component ? (Component) uParent : null;
      String msg = exception.toString();
      String title;
      
      // The checks run in this order and the first match sets the title.
      if (exception instanceof YProgramException) {
          title = "Programmfehler";
      } else if (exception instanceof YUserException) {
          title = "Fehler";
      } else if (exception instanceof YFKException) {
          title = "Fremdschl\u00fcsselfehler";
      } else if (exception instanceof YPrivilegeException) {
          title = "Unzureichende Zugriffsrechte";
      } else {
          // YException          
          title = "Fehler";
      }
      
      JOptionPane.showMessageDialog(componentParent, msg, title, JOptionPane.ERROR_MESSAGE);
  }    


}
