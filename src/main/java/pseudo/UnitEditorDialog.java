/*
 * A document-modal dialog for editing a unit list, one unit per line. Each text change reparses
 * the text with UnitImport in one-per-line mode, symbols included. The parse updates a count
 * summary and enables Apply only when some unit parsed and no line is invalid. show() blocks until
 * the dialog closes. It returns the last parsed, deduplicated units if Apply was pressed,
 * otherwise null.
 */
package pseudo;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class UnitEditorDialog extends JDialog {
	private final JTextArea units = new JTextArea(14, 0);
	private final JLabel summary = new JLabel();
	private final JButton apply = new JButton("Apply");
	/**
	 * The latest parse, replaced on every edit and read by show() after the dialog closes.
	 */
	private UnitImport.Report report;
	/**
	 * Only Apply sets this; Cancel, Escape and the window close button leave it false.
	 */
	private boolean accepted;

	UnitEditorDialog(Window owner, List<String> initial, DisplayText displayText,
		WindowPlacement windows) {
		super(owner, "Edit characters or syllable units", Dialog.ModalityType.DOCUMENT_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setIconImages(AppIcon.windowImages());

		var body = new JPanel(new BorderLayout(0, 12));
		body.setBorder(new EmptyBorder(18, 18, 18, 18));
		body.add(new JLabel("One complete character or syllable unit per line."), BorderLayout.NORTH);

		// A null list opens an empty editor; joining with line breaks matches the
		// one-unit-per-line format that refresh() parses.
		units.setText(initial == null ? "" : String.join("\n", initial));
		units.setCaretPosition(0);
		displayText.register(units, true);
		var scroll = new JScrollPane(units);
		scroll.setPreferredSize(new Dimension(560, 350));
		body.add(scroll, BorderLayout.CENTER);

		var bottom = new JPanel(new BorderLayout(0, 8));
		bottom.add(summary, BorderLayout.NORTH);
		var buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
		var cancel = new JButton("Cancel");
		cancel.addActionListener(event -> dispose());
		apply.addActionListener(event -> {
			accepted = true;
			dispose();
		});
		buttons.add(cancel);
		buttons.add(apply);
		bottom.add(buttons, BorderLayout.SOUTH);
		body.add(bottom, BorderLayout.SOUTH);

		setContentPane(body);
		// The listener is added after setText, so loading the initial text does not refresh; the
		// explicit refresh() below covers that.
		units.getDocument().addDocumentListener(new DocumentListener() {
			@Override public void insertUpdate(DocumentEvent event) { refresh(); }
			@Override public void removeUpdate(DocumentEvent event) { refresh(); }
			@Override public void changedUpdate(DocumentEvent event) { refresh(); }
		});
		getRootPane().setDefaultButton(apply);
		getRootPane().registerKeyboardAction(event -> dispose(), KeyStroke.getKeyStroke("ESCAPE"),
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		refresh();
		pack();
		windows.register("unit-editor", this, () -> setLocationRelativeTo(owner));
	}

	private void refresh() {
		report = UnitImport.parse(units.getText(), UnitImport.Format.ONE_UNIT_PER_LINE, true);
		summary.setText(report.units().size() + " unique units · " + report.duplicates()
			+ " duplicates · " + report.invalid() + " invalid lines");
		// For example, "a\nb\na" shows 2 unique units, 1 duplicate and 0 invalid lines, and Apply
		// is enabled.
		apply.setEnabled(!report.units().isEmpty() && report.invalid() == 0);
	}

	static List<String> show(Window owner, List<String> initial, DisplayText displayText,
		WindowPlacement windows) {
		var dialog = new UnitEditorDialog(owner, initial, displayText, windows);
		// The dialog is modal, so this call blocks, and accepted and report are settled when read
		// below.
		dialog.setVisible(true);
		return dialog.accepted ? dialog.report.units() : null;
	}
}
