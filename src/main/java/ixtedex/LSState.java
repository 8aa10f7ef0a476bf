package ixtedex;

/**
 * States of the solver.
 */
public enum LSState {

    /**
     * Order matters because IxteDex.getState indexes values() with the native code.
     */
    Modeling, Running, Paused, Stopped
}
