package ixtedex;

/**
 * Status of the current solution.
 */
public enum LSSolutionStatus {

    /**
     * Order matters because LSSolution.getStatus indexes values() with the native code.
     */
    Inconsistent, Infeasible, Feasible, Optimal
}
