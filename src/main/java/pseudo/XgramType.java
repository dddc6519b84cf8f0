/*
 * Names three n-gram sizes: MONOGRAMS, BIGRAMS and TRIGRAMS.
 */
package pseudo;

public enum XgramType {
    MONOGRAMS, BIGRAMS, TRIGRAMS
}
