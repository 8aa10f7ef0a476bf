/*
 * JUnit tests drive the IxteDex solver through its required order: build a model, close it, set
 * parameters, solve, then read values, status and statistics. The two builders return a closed
 * model with verbosity and an iteration limit already set, so each test only overrides parameters
 * before solving. The tests cover feasibility and bounds, repeatability under a fixed seed, how
 * moves are counted, phase sequencing, objective thresholds, optimality detection, and the refusal
 * of calls made out of order. Each test owns one solver, released by try-with-resources.
 */
package ixtedex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SolveTest {

    /**
     * The weights total 212, well over the capacity of 102, so the constraint rules out taking
     * every item.
     */
    static final long[] WEIGHTS = {10, 60, 30, 40, 30, 20, 20, 2};
    /**
     * The values total 331, the figure the first test expects as the objective bound.
     */
    static final long[] VALUES = {1, 10, 15, 40, 60, 90, 100, 15};

    /** Builds a knapsack of capacity 102 and returns its decisions, then its weight and value. */
    static LSExpression[] knapsack(IxteDex ls) {
        LSModel m = ls.getModel();
        // Decisions fill indexes 0 to n-1, the weight sum is at n and the value sum at n+1; tests
        // find the sums through WEIGHTS.length.
        LSExpression[] e = new LSExpression[WEIGHTS.length + 2];
        LSExpression weight = e[WEIGHTS.length] = m.createExpression(LSOperator.Sum);
        LSExpression value = e[WEIGHTS.length + 1] = m.createExpression(LSOperator.Sum);
        for (int i = 0; i < WEIGHTS.length; i++) {
            e[i] = m.createExpression(LSOperator.Bool);
            weight.addOperand(m.createExpression(LSOperator.Prod, e[i]));
            // getOperand(i) reaches the product just added, because each loop pass appends exactly
            // one product to each sum, giving decision times coefficient.
            weight.getOperand(i).addOperand(WEIGHTS[i]);
            value.addOperand(m.createExpression(LSOperator.Prod, e[i]));
            value.getOperand(i).addOperand(VALUES[i]);
        }
        LSExpression fits = m.createExpression(LSOperator.Leq, weight);
        fits.addOperand(102);
        m.constraint(fits);
        m.maximize(value);
        // The model must be closed before solve; the last test shows solve throws on an open
        // model.
        m.close();
        ls.getParam().setVerbosity(0);
        ls.getParam().setIterationLimit(2000);
        return e;
    }

    @Test
    void knapsackSolveFindsAFeasibleBetterSolution() {
        try (IxteDex ls = new IxteDex()) {
            LSExpression[] e = knapsack(ls);
            ls.solve();
            LSSolution s = ls.getSolution();
            long value = e[WEIGHTS.length + 1].getValue();
            assertTrue(e[WEIGHTS.length].getValue() <= 102);
            assertTrue(value > 0);
            assertTrue(s.getStatus() == LSSolutionStatus.Feasible || s.getStatus() == LSSolutionStatus.Optimal);
            // 331 is the value of choosing every item, so the bound ignores the capacity
            // constraint.
            assertEquals(331, s.getObjectiveBound(0));
            assertEquals(LSState.Stopped, ls.getState());
        }
    }

    @Test
    void sameSeedGivesSameSolution() {
        String[] found = new String[2];
        for (int k = 0; k < 2; k++) {
            try (IxteDex ls = new IxteDex()) {
                LSExpression[] e = knapsack(ls);
                // Set after knapsack, so the seed and the limit of 30 replace the builder's limit
                // of 2000.
                ls.getParam().setSeed(7);
                ls.getParam().setIterationLimit(30);
                ls.solve();
                StringBuilder b = new StringBuilder();
                // The string covers decisions, weight and value, so both runs must match in the
                // whole solution.
                for (LSExpression x : e) {
                    b.append(x.getValue()).append(' ');
                }
                found[k] = b.toString();
            }
        }
        assertEquals(found[0], found[1]);
    }

    @Test
    void statisticsCountTheLastSolve() {
        try (IxteDex ls = new IxteDex()) {
            knapsack(ls);
            ls.getParam().setIterationLimit(500);
            ls.solve();
            LSStatistics st = ls.getStatistics();
            // One move is made per iteration, and each move is counted as exactly one of accepted,
            // rejected or infeasible.
            assertEquals(500, st.getNbIterations());
            assertEquals(500, st.getNbMoves());
            assertEquals(500, st.getNbAcceptedMoves() + st.getNbRejectedMoves() + st.getNbInfeasibleMoves());
            // Improving moves are a subset of accepted moves.
            assertTrue(st.getNbImprovingMoves() > 0 && st.getNbImprovingMoves() <= st.getNbAcceptedMoves());
            assertEquals(100.0, st.getPercentAcceptedMoves() + st.getPercentRejectedMoves() + st.getPercentInfeasibleMoves(), 1e-9);
        }
    }

    /** Two integer decisions in 0..10^9, each maximized as its own objective. */
    static LSExpression[] twoObjectives(IxteDex ls) {
        LSModel m = ls.getModel();
        LSExpression[] x = new LSExpression[2];
        for (int k = 0; k < 2; k++) {
            x[k] = m.createExpression(LSOperator.Int);
            // The two operands set the range 0 to 1000000000.
            x[k].addOperands(0, 1000000000);
            m.maximize(x[k]);
        }
        m.close();
        ls.getParam().setVerbosity(0);
        ls.getParam().setIterationLimit(100000);
        return x;
    }

    @Test
    void phasesRunInTurnWithinTheirLimits() {
        try (IxteDex ls = new IxteDex()) {
            twoObjectives(ls);
            LSPhase first = ls.createPhase();
            first.setIterationLimit(50);
            first.setOptimizedObjective(0);
            LSPhase off = ls.createPhase();
            off.setIterationLimit(1000);
            off.setEnabled(false);
            ls.createPhase().setIterationLimit(30);
            assertEquals(3, ls.getNbPhases());
            // The third phase never set an objective, yet it reports 1, the index of the last of
            // the two objectives.
            assertEquals(1, ls.getPhase(2).getOptimizedObjective());
            ls.solve();
            // 50 + 30 = 80: the disabled phase's limit of 1000 adds nothing.
            assertEquals(80, ls.getStatistics().getNbIterations());
        }
    }

    @Test
    void thresholdEndsTheSearch() {
        try (IxteDex ls = new IxteDex()) {
            LSExpression[] x = twoObjectives(ls);
            // Thresholds far below the upper bound of 10^9 stop the search once both are met, well
            // before the 100000 iteration limit.
            ls.getParam().setObjectiveThreshold(0, 1000);
            ls.getParam().setObjectiveThreshold(1, 1000);
            ls.solve();
            assertTrue(ls.getStatistics().getNbIterations() < 100000);
            assertTrue(x[0].getValue() >= 1000 && x[1].getValue() >= 1000);
        }
    }

    @Test
    void reachedBoundIsOptimal() {
        try (IxteDex ls = new IxteDex()) {
            LSModel m = ls.getModel();
            LSExpression x = m.createExpression(LSOperator.Int);
            x.addOperands(0, 3);
            m.maximize(x);
            m.close();
            ls.getParam().setVerbosity(0);
            ls.getParam().setIterationLimit(100000);
            ls.solve();
            // x can reach its upper bound 3, so the solver stops early and marks the solution
            // Optimal.
            assertTrue(ls.getStatistics().getNbIterations() < 100000);
            assertEquals(3, x.getValue());
            assertEquals(LSSolutionStatus.Optimal, ls.getSolution().getStatus());
        }
    }

    @Test
    void wrongSolveCallsAreRefused() {
        try (IxteDex ls = new IxteDex()) {
            LSModel m = ls.getModel();
            m.maximize(m.createExpression(LSOperator.Bool));
            assertThrows(LSException.class, ls::solve);
            m.close();
            // No phase exists yet, so index 0 is refused.
            assertThrows(LSException.class, () -> ls.getPhase(0));
            LSPhase phase = ls.createPhase();
            // The model has only objective 0, so index 1 is out of range.
            assertThrows(LSException.class, () -> phase.setOptimizedObjective(1));
        }
    }
}
