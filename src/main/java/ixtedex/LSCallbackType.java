package ixtedex;

/**
 * Events of the solve for which a callback can be registered.
 */
public enum LSCallbackType {

    /**
     * Order matters because the ordinal is the native callback type code.
     */
    PhaseStarted, PhaseEnded, Displayed, TimeTicked, IterationTicked
}
