package pseudo;
// PLACEHOLDER, replaced by the criteria window helper.
public final class XgramsGUI extends javax.swing.JDialog {
    void saveFinished() {}
}
