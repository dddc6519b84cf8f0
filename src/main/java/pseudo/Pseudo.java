package pseudo;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Start class: holds the program-wide settings that AppPreferences restores and saves, and opens
 * the main window.
 */
public final class Pseudo {

  /**
   * Parent of App.LOGGER; its level follows gDebug.
   */
  static final Logger LOGGER = Logger.getLogger(Pseudo.class.getName());
  /**
   * Show "&lt;word&gt;" in the pseudoword list when no pseudoword is found for a source word.
   */
  static boolean gShowUnableToFindPseudoword = false;
  /**
   * Empty the pseudoword list before generating.
   */
  static boolean gClearNonWordListWhenGeneratingNonwords = false;
  /**
   * Log informational messages.
   */
  static boolean gDebug = false;
  /**
   * Maximum number of candidates tried per source word.
   */
  static int gMaxIterations = 20000;

  static {
    // Until the preferences are restored, the default setting applies.
    applyDebugLevel();
  }

  private Pseudo() {
  }

  public static void main(String[] args) {
    // All setup runs on the event dispatch thread because the windows are created in this task.
    SwingUtilities.invokeLater(() -> {
      App app = new App();
      // Restored before the main window exists, so WindowPlacement has its store when the
      // window registers and saved bounds apply.
      app.preferences.restore();
      // Restoring the preferences may change gDebug, so the level is set again before any window
      // logs.
      applyDebugLevel();
      AppGUI gui = new AppGUI(app);
      gui.setKeysForMenuItems();
      gui.setVisible(true);
      app.checkForNewVersionPseudo(true);
    });
  }

  /**
   * Sets the level of LOGGER from gDebug: INFO when on, WARNING when off.
   */
  static void applyDebugLevel() {
    LOGGER.setLevel(gDebug ? Level.INFO : Level.WARNING);
  }
}
