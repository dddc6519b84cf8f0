/*
 * Loads named unit sets once, at class initialization, from the bundled script-units.txt resource.
 * Each set is checked so that it comes back unchanged from UnitImport.parse in one-unit-per-line
 * mode with symbols off. names() puts a "Custom / imported units" label ahead of the preset names,
 * and named looks up a preset by exact name. A malformed file or invalid preset becomes an error
 * during class initialization, so a loaded PRESETS list is never empty.
 */
package pseudo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

record UnitPreset(String name, boolean rightToLeft, String description, List<String> units) {

    private static final List<UnitPreset> PRESETS = load();

    UnitPreset {
        // Copied first so the record keeps an unmodifiable list that is also what the check below
        // compares against.
        units = List.copyOf(units);
        // The units must equal parse's own output for them, in order, with no invalid, excluded or
        // duplicate entries. Listing "a" twice, for example, makes duplicates non-zero and rejects
        // the preset.
        UnitImport.Report report = UnitImport.parse(
                String.join("\n", units), UnitImport.Format.ONE_UNIT_PER_LINE, false);
        if (name.isBlank() || description.isBlank() || units.isEmpty()
                || !report.units().equals(units) || report.invalid() != 0
                || report.excluded() != 0 || report.duplicates() != 0) {
            throw new IllegalArgumentException("Invalid unit preset: " + name);
        }
    }

    static List<UnitPreset> presets() {
        return PRESETS;
    }

    /**
     * The custom label sits at index 0, so preset names start at index 1.
     */
    static String[] names() {
        return Stream.concat(Stream.of("Custom / imported units"),
                PRESETS.stream().map(UnitPreset::name)).toArray(String[]::new);
    }

    static UnitPreset named(String name) {
        // Returns null for the custom label or any unknown name.
        return PRESETS.stream().filter(preset -> preset.name().equals(name)).findFirst().orElse(null);
    }

    private static List<UnitPreset> load() {
        List<UnitPreset> result = new ArrayList<>();
        HashSet<String> names = new HashSet<>();
        try (InputStream input = UnitPreset.class.getResourceAsStream("script-units.txt")) {
            if (input == null) throw new IOException("Missing script-units.txt");
            for (String line : new String(input.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                if (line.isBlank() || line.startsWith("#")) continue;
                // Limit -1 keeps trailing empty columns, so a row ending in a tab has five columns
                // and fails the length check.
                String[] columns = line.split("\t", -1);
                // Each row needs exactly four tab-separated columns (name, LTR or RTL,
                // description, space-separated units), and a repeated name fails names.add.
                if (columns.length != 4 || !names.add(columns[0]) || !List.of("LTR", "RTL").contains(columns[1])) {
                    throw new IOException("Invalid unit preset row");
                }
                result.add(new UnitPreset(columns[0], columns[1].equals("RTL"),
                        columns[2], List.of(columns[3].split(" ", -1))));
            }
        } catch (IOException e) {
            // load runs from the static initializer, so read and format failures surface as an
            // ExceptionInInitializerError.
            throw new ExceptionInInitializerError(e);
        }
        // A file holding only blank and # comment lines ends up here.
        if (result.isEmpty()) throw new IllegalStateException("No unit presets supplied");
        return List.copyOf(result);
    }
}
