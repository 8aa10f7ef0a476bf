package ixtedex;

/**
 * A callback called by the solver at certain stages of the solve.
 */
public interface LSCallback {

    /**
     * Called with the solver paused.
     *
     * @param ls The solver that calls back
     * @param type The event of the solve
     */
    void callback(IxteDex ls, LSCallbackType type);
}
