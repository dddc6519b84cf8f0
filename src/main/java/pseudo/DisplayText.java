/*
 * Holds the shared font family, optional explicit text size and text direction, and pushes them
 * onto every registered component. Components are held through weak references in targets;
 * register adds them, and update and setRightToLeft prune collected ones before walking the rest.
 * update changes family and size, refreshes each live target, grows each displayable window once,
 * then saves to preferences if a store is attached. restorePreferences applies loaded values with
 * the store detached, so they are not written straight back. Text components and lists also get
 * listeners that pick a glyph-capable font for their current content.
 */
package pseudo;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.font.TextAttribute;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.JTextComponent;

/** Applies the shared UI font to currently registered text components. */
final class DisplayText {
    static final int MIN_SIZE = 10;
    static final int MAX_SIZE = 28;
    static final String AUTOMATIC = "Automatic";

    /**
     * enlarged adds 2 pt to the size for this component; the weak reference lets a discarded
     * component be collected while still registered.
     */
    private record Target(WeakReference<JComponent> component, boolean enlarged) {}

    /**
     * Empty means the automatic choice, which font maps to the logical sans-serif font.
     */
    private String family = "";
    /**
     * Null means the size follows platformDefaultSize instead of a stored value.
     */
    private Integer customSize;
    private boolean rightToLeft;
    /**
     * Null until restorePreferences finishes; while null, update changes the display without
     * saving anything.
     */
    private Preferences preferences;
    private final List<Target> targets = new ArrayList<>();

    String family() { return family; }
    int size() { return customSize == null ? platformDefaultSize() : customSize; }
    boolean usesPlatformSize() { return customSize == null; }

    /**
     * Takes the look and feel's text field font size, else the label font size, else 12, then
     * clamps it to MIN_SIZE..MAX_SIZE; for example 9 becomes 10, 13 stays 13 and 30 becomes 28.
     */
    static int platformDefaultSize() {
        Font nativeFont = UIManager.getFont("TextField.font");
        if (nativeFont == null) nativeFont = UIManager.getFont("Label.font");
        int points = nativeFont == null ? 12 : nativeFont.getSize();
        return Math.max(MIN_SIZE, Math.min(MAX_SIZE, points));
    }
    boolean rightToLeft() { return rightToLeft; }

    /** Returns whether the first strongly directional character is right-to-left. */
    static boolean isRightToLeft(String text) {
        // Weak and neutral characters such as digits, spaces and punctuation are skipped, so
        // digits followed by Hebrew letters count as right-to-left; text with no strong character,
        // including the empty string, counts as left-to-right.
        for (int cp : text.codePoints().toArray()) {
            byte direction = Character.getDirectionality(cp);
            if (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT) return false;
            if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
                    return true;
        }
        return false;
    }

    void setRightToLeft(boolean rtl) {
        SwingTasks.run(() -> {
            // Nothing is re-oriented when the direction is unchanged.
            if (rightToLeft == rtl) return;
            rightToLeft = rtl;
            targets.removeIf(stale -> stale.component().get() == null);
            for (Target target : targets) {
                JComponent component = target.component().get();
                if (component == null) continue;
                orient(component);
                component.repaint();
            }
        });
    }

    private void orient(JComponent component) {
        // Tables keep their default orientation.
        if (component instanceof JTable) return;
        // Sets the orientation of the component itself only, not of its children.
        component.setComponentOrientation(rightToLeft
            ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
        // Text components also get the run direction on their document, so text layout follows the
        // same direction.
        if (component instanceof JTextComponent text) {
            text.getDocument().putProperty(TextAttribute.RUN_DIRECTION,
                rightToLeft ? TextAttribute.RUN_DIRECTION_RTL
                            : TextAttribute.RUN_DIRECTION_LTR);
        }
    }

    /**
     * For example, family "" at a platform size of 13 gives SANS_SERIF plain 13, or 15 when
     * enlarged.
     */
    Font font(boolean enlarged) {
        return new Font(family.isEmpty() ? Font.SANS_SERIF : family,
                        Font.PLAIN, size() + (enlarged ? 2 : 0));
    }

    /** Reads the stored display settings from the user preferences. */
    void restorePreferences() {
        try { restorePreferences(Preferences.userNodeForPackage(Pseudo.class).node("display")); }
        catch (SecurityException e) {
            App.LOGGER.log(Level.WARNING, "Unable to read display preferences", e);
        }
    }

    void restorePreferences(Preferences store) {
        String storedFamily = store.get("fontFamily", "");
        // A stored family that is not installed on this machine falls back to the automatic
        // choice.
        boolean installed = storedFamily.isEmpty()
            || List.of(GraphicsEnvironment.getLocalGraphicsEnvironment()
                        .getAvailableFontFamilyNames()).contains(storedFamily);
        // -1 marks a missing entry; it and any stored size outside MIN_SIZE..MAX_SIZE become null,
        // so the platform size is used.
        int storedSize = store.getInt("fontSize", -1);
        // Detaching the store keeps update from writing the just-read values back; the store is
        // attached only afterwards.
        preferences = null;
        update(installed ? storedFamily : "",
               storedSize >= MIN_SIZE && storedSize <= MAX_SIZE
                   ? storedSize : null);
        preferences = store;
    }

    void register(JComponent component, boolean enlarged) {
        // Re-registering a component already present, matched by identity, is a no-op, so its
        // listeners are not added twice.
        targets.removeIf(target -> target.component().get() == null);
        if (targets.stream().anyMatch(target -> target.component().get() == component))
            return;
        targets.add(new Target(new WeakReference<>(component), enlarged));
        if (component instanceof JList<?> list) installListFonts(list, enlarged);
        if (component instanceof JTextComponent text) {
            text.getDocument().addDocumentListener(new DocumentListener() {
                private void changed() {
                    // Deferred onto the event queue, so the font is resolved from the text after
                    // the edit completes; the font is replaced, and the window grown, only when
                    // the resolved font differs from the current one.
                    SwingUtilities.invokeLater(() -> {
                        Font replacement = GlyphFonts.forText(
                            font(enlarged), text.getText());
                        if (!replacement.equals(text.getFont())) {
                            text.setFont(replacement);
                            Window window = SwingUtilities.getWindowAncestor(text);
                            if (window != null && window.isDisplayable())
                                growToPreferredSize(window);
                        }
                    });
                }
                @Override public void insertUpdate(DocumentEvent event) { changed(); }
                @Override public void removeUpdate(DocumentEvent event) { changed(); }
                @Override public void changedUpdate(DocumentEvent event) { changed(); }
            });
        }
        // Applies the current orientation and font at once, after any listeners are in place.
        refresh(component, enlarged);
    }

    private <T> void installListFonts(JList<T> list, boolean enlarged) {
        ListCellRenderer<? super T> original = list.getCellRenderer();
        // Wraps the existing renderer, keeping its output and only adjusting label fonts to each
        // value's text.
        list.setCellRenderer((source, value, index, selected, focused) -> {
            Component rendered = original.getListCellRendererComponent(
                source, value, index, selected, focused);
            if (rendered instanceof JLabel label)
                GlyphFonts.render(label, String.valueOf(value));
            return rendered;
        });
        ListDataListener listener = new ListDataListener() {
            @Override public void intervalAdded(ListDataEvent event) { refresh(list, enlarged); }
            @Override public void intervalRemoved(ListDataEvent event) { refresh(list, enlarged); }
            @Override public void contentsChanged(ListDataEvent event) { refresh(list, enlarged); }
        };
        list.getModel().addListDataListener(listener);
        // When the list gets a new model, the data listener moves from the old model to the new
        // one and sizes are recomputed.
        list.addPropertyChangeListener("model", event -> {
            ((ListModel<?>) event.getOldValue())
                .removeListDataListener(listener);
            list.getModel().addListDataListener(listener);
            refresh(list, enlarged);
        });
    }

    void refresh(JComponent component, boolean enlarged) {
        orient(component);
        Font preferred = font(enlarged);
        // Text components get a font resolved from their current text; other components get the
        // preferred font unchanged.
        component.setFont(component instanceof JTextComponent text
            ? GlyphFonts.forText(preferred, text.getText()) : preferred);
        FontMetrics metrics = component.getFontMetrics(component.getFont());
        // Row height is the font height plus 10, so a font 15 pixels high gives 25.
        int height = metrics.getHeight() + 10;
        if (component instanceof JTable table) table.setRowHeight(height);
        if (component instanceof JList<?> list) {
            // Lists take the tallest and widest row over all values, each measured in the font
            // resolved for that value, starting from a width of 100 and padding text by 16; values
            // 80 and 120 pixels wide give max(100, 96, 136) = 136.
            int width = 100;
            for (int i = 0; i < list.getModel().getSize(); i++) {
                String value = String.valueOf(list.getModel().getElementAt(i));
                Font resolved = GlyphFonts.forText(preferred, value);
                FontMetrics rowMetrics = component.getFontMetrics(resolved);
                height = Math.max(height, rowMetrics.getHeight() + 10);
                width = Math.max(width, rowMetrics.stringWidth(value) + 16);
            }
            list.setFixedCellHeight(height);
            // A fixed width is only set for wrapping layouts; a vertical list keeps its own cell
            // width.
            if (list.getLayoutOrientation() != JList.VERTICAL)
                list.setFixedCellWidth(width);
        }
    }

    /**
     * Only set checks the range; setFamily keeps customSize and reset clears it, so neither takes
     * a size from the caller.
     */
    void set(String newFamily, int newSize) {
        if (newSize < MIN_SIZE || newSize > MAX_SIZE)
            throw new IllegalArgumentException("Text size must be " + MIN_SIZE
                + "–" + MAX_SIZE + " pt");
        update(newFamily, newSize);
    }

    void setFamily(String newFamily) {
        update(newFamily, customSize);
    }

    void reset() { update("", null); }

    private void update(String newFamily, Integer newSize) {
        // Checked before the work is handed to SwingTasks, so a null family fails in the caller.
        if (newFamily == null)
            throw new IllegalArgumentException("Font family must not be null");
        SwingTasks.run(() -> {
            family = newFamily;
            customSize = newSize;
            // An identity set, so a window holding several targets is grown only once.
            Set<Window> windows = Collections.newSetFromMap(new IdentityHashMap<>());
            targets.removeIf(stale -> stale.component().get() == null);
            for (Target target : targets) {
                JComponent component = target.component().get();
                if (component == null) continue;
                refresh(component, target.enlarged());
                Window window = SwingUtilities.getWindowAncestor(component);
                if (window != null && window.isDisplayable()) windows.add(window);
            }
            for (Window window : windows) growToPreferredSize(window);
            if (preferences != null) {
                try {
                    preferences.put("fontFamily", family);
                    // A platform-following size removes the stored entry rather than saving the
                    // current platform value.
                    if (customSize == null) preferences.remove("fontSize");
                    else preferences.putInt("fontSize", customSize);
                    preferences.flush();
                } catch (SecurityException | BackingStoreException e) {
                    App.LOGGER.log(Level.WARNING, "Unable to save display preferences", e);
                }
            }
        });
    }

    /** Grows the window to its preferred size, limited to the usable screen area. */
    static void growToPreferredSize(Window window) {
        var preferred = window.getPreferredSize();
        Rectangle screen = window.getGraphicsConfiguration().getBounds();
        Insets insets = Toolkit.getDefaultToolkit()
            .getScreenInsets(window.getGraphicsConfiguration());
        // Each dimension is the larger of the current and preferred sizes, capped by the screen
        // minus its insets, so the window never shrinks here; current 400x300 and preferred
        // 500x250 on a 1920x1080 screen with a 40 pixel bottom inset give 500x300.
        window.setSize(Math.min(Math.max(window.getWidth(), preferred.width),
                screen.width - insets.left - insets.right),
            Math.min(Math.max(window.getHeight(), preferred.height),
                screen.height - insets.top - insets.bottom));
        window.validate();
    }
}
