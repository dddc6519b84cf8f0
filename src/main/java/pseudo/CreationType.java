package pseudo;

/**
 * The ways a pseudoword is made from a source word.
 */
public enum CreationType {
    /**
     * The criteria window lists its method rows in this order, through its EnumMap.
     */
    SUBSTITUTION,
    TRANSPOSITION,
    DELETION,
    ADDITION,
    INSERTION
}
