/*
 * Lets a Swing component accept dropped or pasted file lists and pass them to a callback. Every
 * other flavor, and all exports, go to the handler the component had at construction. canImport
 * gates on the available supplier and forces COPY for drops. importData repeats that gate, checks
 * each file with acceptedInput, and returns whatever loadFiles returns for an immutable copy of
 * the list.
 */
package pseudo;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

final class TextFileDropHandler extends TransferHandler {
	/**
	 * Null when the component had no handler; then non-file imports are refused and
	 * getSourceActions reports NONE.
	 */
	private final TransferHandler original;
	private final BooleanSupplier available;
	private final Predicate<File> acceptedInput;
	private final Predicate<List<File>> loadFiles;

	TextFileDropHandler(JComponent component, BooleanSupplier available, Predicate<List<File>> loadFiles) {
		// The default filter accepts readable regular files whose name ends in ".txt", ignoring
		// case under the root locale, so "NOTES.TXT" passes.
		this(component, available, file -> file.isFile() && file.canRead()
			&& file.getName().toLowerCase(Locale.ROOT).endsWith(".txt"), loadFiles);
	}

	TextFileDropHandler(JComponent component, BooleanSupplier available, Predicate<File> acceptedInput,
		Predicate<List<File>> loadFiles) {
		this.original = component.getTransferHandler();
		this.available = available;
		this.acceptedInput = acceptedInput;
		this.loadFiles = loadFiles;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// While available is false nothing is imported, not even through the previous handler.
		if (!available.getAsBoolean()) {
			return false;
		}
		if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return original != null && original.canImport(support);
		}
		// Drops the source cannot copy are refused; otherwise the action is set to COPY so the
		// source keeps its files.
		if (support.isDrop()) {
			if ((support.getSourceDropActions() & COPY) == 0) {
				return false;
			}
			support.setDropAction(COPY);
		}
		return true;
	}

	@Override
	public boolean importData(TransferSupport support) {
		// Rechecked so the same availability and COPY rules hold on every import path.
		if (!canImport(support)) {
			return false;
		}
		if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return original != null && original.importData(support);
		}
		try {
			var data = support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			if (!(data instanceof List<?> values) || values.isEmpty()) {
				return false;
			}
			var files = new ArrayList<File>();
			for (var value : values) {
				// The import is all or nothing: one non-File value or one rejected file fails it
				// before loadFiles is called.
				if (!(value instanceof File file) || !acceptedInput.test(file)) {
					return false;
				}
				files.add(file);
			}
			return loadFiles.test(List.copyOf(files));
		} catch (UnsupportedFlavorException | IOException e) {
			// Read failures are logged and reported as a refused import instead of being thrown
			// into Swing.
			App.LOGGER.log(Level.WARNING, "Unable to read dropped text files", e);
			return false;
		}
	}

	@Override
	public int getSourceActions(JComponent component) {
		return original == null ? NONE : original.getSourceActions(component);
	}

	@Override
	public void exportToClipboard(JComponent component, Clipboard clipboard, int action) {
		if (original != null) {
			original.exportToClipboard(component, clipboard, action);
		}
	}

	@Override
	public void exportAsDrag(JComponent component, InputEvent event, int action) {
		if (original != null) {
			original.exportAsDrag(component, event, action);
		}
	}
}
