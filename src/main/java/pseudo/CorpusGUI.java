package pseudo;
// PLACEHOLDER, replaced by the frequency list helper.
public final class CorpusGUI extends javax.swing.JFrame {
    public CorpusGUI(AppGUI owner, App app) { super("Frequency list"); }
}
