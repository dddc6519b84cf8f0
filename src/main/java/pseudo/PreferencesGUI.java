package pseudo;
// PLACEHOLDER, replaced by the preferences helper.
public final class PreferencesGUI extends javax.swing.JDialog {
    public PreferencesGUI(AppGUI owner, App app, boolean modal) { super(owner, "Preferences", modal); }
}
