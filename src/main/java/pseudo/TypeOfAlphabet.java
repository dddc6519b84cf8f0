/*
 * Four alphabet kinds, declared as constants with no fields or methods.
 */
package pseudo;

public enum TypeOfAlphabet {
    VOWELS_AND_CONSONANTS,
    VOWELS,
    CONSONANTS,
    LOGOGRAPHICS
}
