/*
 * Picks a font that can actually draw a given string and applies it to Swing labels. forText
 * returns the caller's font when it passes canRender. Otherwise it resolves a font once per font
 * and text, trying the logical SansSerif font first and then the bundled fonts listed in a
 * resource manifest. canRender combines canDisplayUpTo with a check that letters draw a non-empty
 * outline, with results cached per script and per supplementary code point. render applies the
 * chosen font, and if that font still falls short it rebuilds the label as HTML with a font per
 * unit.
 */
package pseudo;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JLabel;

final class GlyphFonts {
    private GlyphFonts() {
    }

    private record Key(Font preferred, String text) {
    }

    private record GlyphKey(Font font, int codePoint) {
    }

    private record ScriptKey(Font font, Character.UnicodeScript script) {
    }

    /**
     * Holds the outline result of the first letter checked from each script for a font, so that
     * one letter stands for its whole script. The map keeps insertion order, so once it passes 256
     * entries the oldest inserted entry is dropped.
     */
    private static final Map<ScriptKey, Boolean> SCRIPT_SHAPED =
            new LinkedHashMap<>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<ScriptKey, Boolean> entry) {
                    return size() > 256;
                }
            };

    private static final Map<GlyphKey, Boolean> SHAPED =
            new LinkedHashMap<>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<GlyphKey, Boolean> entry) {
                    return size() > 512;
                }
            };

    /**
     * All four maps here are plain LinkedHashMaps. Every access to them in this class happens
     * inside a static synchronized method; LOADED is reached through resolve, which only forText
     * calls. This means the class lock guards all of them.
     */
    private static final Map<Key, Font> CACHE =
            new LinkedHashMap<>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Key, Font> entry) {
                    return size() > 256;
                }
            };
    private static final Map<String, Font> LOADED = new LinkedHashMap<>();

    private static final List<String> NAMES = names();

    private static List<String> names() {
        try (InputStream input = GlyphFonts.class.getResourceAsStream("fonts/fallback-fonts.txt")) {
            if (input == null) {
                throw new IOException("Missing fallback font manifest");
            }
            return new String(input.readAllBytes(), StandardCharsets.UTF_8).lines()
                    .filter(line -> !line.isBlank() && !line.startsWith("#"))
                    .toList();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to load fallback font manifest", e);
        }
    }

    private static Font load(String name) {
        return LOADED.computeIfAbsent(name, filename -> {
            try (InputStream input = GlyphFonts.class.getResourceAsStream("fonts/" + filename)) {
                if (input == null) {
                    throw new IOException("Missing bundled font: " + filename);
                }
                // createFont yields a 1-point font, so callers derive the size they need.
                // Registering the font lets its family be found by name, as the font-family in
                // render's HTML spans requires.
                var font = Font.createFont(Font.TRUETYPE_FONT, input);
                GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
                return font;
            } catch (IOException | FontFormatException e) {
                throw new IllegalStateException("Unable to load bundled font: " + filename, e);
            }
        });
    }

    static synchronized Font forText(Font preferred, String text) {
        if (text.isEmpty() || canRender(preferred, text)) {
            return preferred;
        }
        return CACHE.computeIfAbsent(new Key(preferred, text), key -> resolve(preferred, text));
    }

    static synchronized boolean canRender(Font font, String text) {
        if (font.canDisplayUpTo(text) >= 0) {
            return false;
        }
        // A font may report a glyph yet draw nothing; check real outlines per script and per supplementary code point.
        return text.codePoints().filter(Character::isLetter).allMatch(cp -> {
            var script = new ScriptKey(font, Character.UnicodeScript.of(cp));
            if (!SCRIPT_SHAPED.computeIfAbsent(script, key -> hasOutline(font, cp))) {
                return false;
            }
            // A code point up to U+FFFF relies on the result cached for its script alone. One
            // above U+FFFF must also pass its own check. Non-letters such as digits and spaces
            // skip both checks.
            return cp <= 0xFFFF || SHAPED.computeIfAbsent(new GlyphKey(font, cp), key -> hasOutline(font, cp));
        });
    }

    private static boolean hasOutline(Font font, int codePoint) {
        var context = new FontRenderContext(null, true, true);
        var layout = new TextLayout(new String(Character.toChars(codePoint)), font, context);
        return !layout.getBounds().isEmpty();
    }

    private static Font resolve(Font preferred, String text) {
        var logical = new Font(Font.SANS_SERIF, Font.PLAIN, preferred.getSize());
        if (canRender(logical, text)) {
            return logical;
        }
        // Finds the char offset of the first code point the preferred font fails on. If
        // canDisplayUpTo reports an index, that index is used. Otherwise the code counts the
        // leading code points that are non-letters or that render alone, and converts that count
        // to an offset. For "aβc" where only β fails, the count is 1 and the offset is 1.
        int missing = preferred.canDisplayUpTo(text);
        if (missing < 0) {
            missing = text.offsetByCodePoints(0, (int) text.codePoints()
                    .takeWhile(cp -> !Character.isLetter(cp)
                            || canRender(preferred, new String(Character.toChars(cp)))).count());
        }
        int codePoint = text.codePointAt(missing);
        var unicodeScript = Character.UnicodeScript.of(codePoint).name();
        // Maps the script name to a file stem. The default turns ARABIC into SansArabic, which
        // gives PseudoFallbackSansArabic.ttf. HIRAGANA, KATAKANA and HANGUL share the CJK stem,
        // which uses .otf.
        var hint = switch (unicodeScript) {
            case "CANADIAN_ABORIGINAL" -> "SansCanadianAboriginal";
            case "TIBETAN" -> "SerifTibetan";
            case "IMPERIAL_ARAMAIC" -> "SansImperialAramaic";
            case "NKO" -> "SansNKo";
            case "HAN" -> "Han";
            case "HIRAGANA", "KATAKANA", "HANGUL" -> "CJK";
            default -> "Sans"
                    + unicodeScript.charAt(0)
                    + unicodeScript.substring(1).toLowerCase(Locale.ROOT);
        };
        var candidates = new ArrayList<>(NAMES);
        var first = "PseudoFallback" + hint + (hint.equals("CJK") ? ".otf" : ".ttf");
        // The hinted file moves to the front only if the manifest lists it, and the rest keep
        // manifest order.
        if (candidates.remove(first)) {
            candidates.addFirst(first);
        }
        for (var name : candidates) {
            var font = load(name).deriveFont(preferred.getSize2D());
            if (canRender(font, text)) {
                return font;
            }
        }
        return preferred;
    }

    static String codePoints(String text) {
        // Each code point becomes U+ with at least four hex digits, so "aé" gives U+0061 U+00E9.
        return text.codePoints()
                .mapToObj(cp -> String.format(Locale.ROOT, "U+%04X", cp))
                .collect(Collectors.joining(" "));
    }

    static void render(JLabel label, String text) {
        var preferred = label.getFont();
        var resolved = forText(preferred, text);
        label.setFont(resolved);
        label.setToolTipText(codePoints(text));
        if (canRender(resolved, text)) {
            return;
        }
        var html = new StringBuilder("<html>");
        boolean unavailable = false;
        for (var unit : TextUnits.graphemes(text)) {
            var font = forText(preferred, unit);
            String display = unit;
            if (!canRender(font, unit)) {
                // A unit no font can draw is shown as its bracketed code points, such as [U+0061].
                display = "[" + codePoints(unit) + "]";
                unavailable = true;
            }
            html.append("<span style=\"font-family: '")
                    .append(font.getFamily(Locale.ROOT)).append("'\">")
                    .append(escape(display)).append("</span>");
        }
        label.setText(html.append("</html>").toString());
        if (unavailable) {
            label.setToolTipText("No display glyph for some characters ("
                    + codePoints(text) + "). Stored text is unchanged.");
        }
    }

    private static String escape(String text) {
        // The & is replaced first so that the entities added by the later replacements are not
        // escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }
}
