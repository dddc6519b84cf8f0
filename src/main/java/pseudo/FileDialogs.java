/*
 * Opens a file picker and leaves the outcome in the given JFileChooser, whichever dialog was
 * shown. Off OS X the chooser's own open or save dialog is used; on OS X an AWT FileDialog is
 * built from the chooser's title, folder, file name, filter and selection mode, shown, and its
 * files copied back into the chooser. The directory-picking system property is switched only while
 * the native dialog is shown and restored afterwards.
 */
package pseudo;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Shows native file dialogs on OS X and Swing file choosers elsewhere; the
 * result is reported through the given {@link JFileChooser}.
 */
final class FileDialogs {
    /**
     * Read by the macOS AWT FileDialog to pick folders instead of files.
     */
    private static final String FOLDER_PROPERTY = "apple.awt.fileDialogForDirectories";

    private FileDialogs() {}

    static boolean usesNative() {
        return AppGUI.isOSX();
    }

    static int showOpen(JFileChooser chooser, Component parent) {
        return show(chooser, parent, false);
    }

    static int showSave(JFileChooser chooser, Component parent) {
        return show(chooser, parent, true);
    }

    private static int show(JFileChooser chooser, Component parent, boolean save) {
        return SwingTasks.call(() -> {
            if (!usesNative()) return save
                ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);

            FileDialog dialog = nativeDialog(chooser, parent, save);
            String previous = System.getProperty(FOLDER_PROPERTY);
            File[] selected;
            try {
                // Set to "true" only for DIRECTORIES_ONLY choosers; the previous value, or its
                // absence, is restored in finally even if showing fails.
                System.setProperty(FOLDER_PROPERTY,
                    Boolean.toString(chooser.getFileSelectionMode()
                        == JFileChooser.DIRECTORIES_ONLY));
                dialog.setVisible(true);
                selected = dialog.getFiles();
            } finally {
                dialog.dispose();
                if (previous == null) System.clearProperty(FOLDER_PROPERTY);
                else System.setProperty(FOLDER_PROPERTY, previous);
            }
            // A closed or cancelled native dialog yields no files and maps to CANCEL_OPTION,
            // leaving the chooser's selection untouched.
            if (selected.length == 0) return JFileChooser.CANCEL_OPTION;
            applySelection(chooser, selected);
            return JFileChooser.APPROVE_OPTION;
        });
    }

    static FileDialog nativeDialog(JFileChooser chooser, Component parent,
                                   boolean save) {
        // A parent that is itself a window owns the dialog directly; otherwise its window ancestor
        // does, and a null parent gives no owner.
        Window owner = parent instanceof Window window ? window
            : parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        String title = chooser.getDialogTitle();
        if (title == null) title = save ? "Save file" : "Open file";
        int mode = save ? FileDialog.SAVE : FileDialog.LOAD;
        FileDialog dialog;
        // FileDialog has separate Dialog and Frame owner constructors; an owner window of any
        // other type is dropped.
        if (owner instanceof Dialog parentDialog)
            dialog = new FileDialog(parentDialog, title, mode);
        else dialog = new FileDialog(owner instanceof Frame frame ? frame : null,
            title, mode);

        // A save destination is always a single file.
        dialog.setMultipleMode(!save && chooser.isMultiSelectionEnabled());
        if (chooser.getCurrentDirectory() != null)
            dialog.setDirectory(chooser.getCurrentDirectory().getAbsolutePath());
        if (save && chooser.getSelectedFile() != null)
            dialog.setFile(chooser.getSelectedFile().getName());
        // The chooser's filter is applied only when its accept-all filter is off.
        if (!chooser.isAcceptAllFileFilterUsed() && chooser.getFileFilter() != null)
            dialog.setFilenameFilter((directory, name) ->
                chooser.getFileFilter().accept(new File(directory, name)));
        return dialog;
    }

    static void applySelection(JFileChooser chooser, File[] files) {
        // The first file's parent becomes the chooser's folder, so the next dialog opens there;
        // callers must pass at least one file.
        chooser.setCurrentDirectory(files[0].getAbsoluteFile().getParentFile());
        if (chooser.isMultiSelectionEnabled()) chooser.setSelectedFiles(files);
        else chooser.setSelectedFile(files[0]);
    }
}
