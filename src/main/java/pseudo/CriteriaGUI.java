package pseudo;
// PLACEHOLDER, replaced by the criteria window helper.
public final class CriteriaGUI extends javax.swing.JDialog {
    public CriteriaGUI(AppGUI owner, App app) { super(owner, "Criteria", false); }
    public void updateAllJComboBoxes() {}
    public void setEditingEnabled(boolean enabled) {}
    public boolean isFileImportRunning() { return false; }
    void fileImportFinished() {}
}
