/*
 * Tests the Java hooks. Callbacks of every type run with the solver paused and can read the
 * solution, and a callback can stop the solve and be removed once. A native function receives
 * typed arguments and steers the optimum, and exceptions thrown in a callback or native function
 * come out of solve.
 */
package ixtedex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class HookTest {

    @Test
    void callbacksOfEachTypeAreCalledWhilePaused() {
        try (IxteDex ls = new IxteDex()) {
            final LSExpression[] x = SolveTest.twoObjectives(ls);
            // The iteration limit is lifted so the one-second time limit ends the solve, leaving
            // time for TimeTicked, and a tick every 1000 iterations makes IterationTicked fire.
            ls.getParam().setIterationLimit(Long.MAX_VALUE);
            ls.getParam().setTimeLimit(1);
            ls.getParam().setIterationBetweenTicks(1000);
            final Set<LSCallbackType> called = EnumSet.noneOf(LSCallbackType.class);
            final List<Long> seen = new ArrayList<Long>();
            LSCallback callback = (solver, type) -> {
                called.add(type);
                assertEquals(LSState.Paused, solver.getState());
                seen.add(solver.getSolution().getValue(x[0]));
            };
            for (LSCallbackType type : LSCallbackType.values()) {
                ls.addCallback(type, callback);
            }
            ls.solve();
            assertEquals(EnumSet.allOf(LSCallbackType.class), called);
            // The solution read from inside the last callback is a real one, with x[0] above 0.
            assertTrue(seen.get(seen.size() - 1) > 0);
        }
    }

    @Test
    void iterationCallbackStopsTheSolveUntilRemoved() {
        try (IxteDex ls = new IxteDex()) {
            SolveTest.twoObjectives(ls);
            ls.getParam().setIterationBetweenTicks(10);
            LSCallback stop = (solver, type) -> solver.stop();
            ls.addCallback(LSCallbackType.IterationTicked, stop);
            ls.solve();
            // The callback stops the solve at the first tick, after 10 iterations.
            assertEquals(10, ls.getStatistics().getNbIterations());
            assertTrue(ls.removeCallback(LSCallbackType.IterationTicked, stop));
            // A second removal finds nothing and returns false.
            assertFalse(ls.removeCallback(LSCallbackType.IterationTicked, stop));
            ls.solve();
            // Without the callback, the second solve runs to its full limit instead of stopping at
            // 10.
            assertEquals(100000, ls.getStatistics().getNbIterations());
        }
    }

    @Test
    void nativeFunctionTakesPartInTheSolve() {
        try (IxteDex ls = new IxteDex()) {
            LSModel m = ls.getModel();
            LSExpression x = m.createExpression(LSOperator.Int);
            x.addOperands(0, 10);
            LSExpression y = m.createExpression(LSOperator.Float);
            y.addOperands(0.0, 1.0);
            LSExpression array = m.createExpression(LSOperator.Array);
            array.addOperands(1, 2, 3);
            LSExpression list = m.createExpression(LSOperator.List);
            list.addOperand(4);
            LSExpression f = m.createNativeFunction(c -> {
                // Arguments are the Call's operands after f, in order: x, y, array, list.
                assertTrue(c.isInt(0) && c.isDouble(1) && c.isArray(2) && c.isCollection(3));
                double[] xy = new double[2];
                // copyTo fills only as many leading arguments as the array holds: two doubles for
                // x and y, then one long for x.
                c.copyTo(xy);
                long[] first = new long[1];
                c.copyTo(first);
                // Before solving, this gives 3.0: the third item of {1, 2, 3} is 3 and the other
                // terms are 0.
                return first[0] * xy[1] + c.getArrayValue(2).getIntValue(2) + c.getCollectionValue(3).count();
            });
            LSExpression call = m.createExpression(LSOperator.Call, f, x, y, array, list);
            m.maximize(call);
            m.close();
            assertTrue(call.isDouble());
            assertEquals(3.0, call.getDoubleValue());
            ls.getParam().setVerbosity(0);
            ls.getParam().setIterationLimit(2000);
            ls.solve();
            // Recomputes the function from the final decisions to check that the solver used its
            // value.
            double expected = x.getValue() * y.getDoubleValue() + 3 + list.getCollectionValue().count();
            assertEquals(expected, call.getDoubleValue(), 1e-9);
            assertTrue(expected > 3.0);
        }
    }

    @Test
    void javaExceptionsReachTheCallerOfSolve() {
        try (IxteDex ls = new IxteDex()) {
            SolveTest.twoObjectives(ls);
            ls.addCallback(LSCallbackType.PhaseStarted, (solver, type) -> {
                throw new IllegalStateException("from callback");
            });
            assertEquals("from callback", assertThrows(IllegalStateException.class, ls::solve).getMessage());
            // The exception leaves the solver Stopped, not Running.
            assertEquals(LSState.Stopped, ls.getState());
        }
        try (IxteDex ls = new IxteDex()) {
            LSModel m = ls.getModel();
            LSExpression f = m.createNativeFunction(c -> {
                // Throws only once the solve tries b = 1, so the failure happens mid-solve.
                if (c.getIntValue(0) == 1) {
                    throw new IllegalArgumentException("from function");
                }
                return 0;
            });
            LSExpression b = m.createExpression(LSOperator.Bool);
            m.minimize(m.createExpression(LSOperator.Call, f, b));
            m.close();
            ls.getParam().setVerbosity(0);
            assertThrows(IllegalArgumentException.class, ls::solve);
        }
    }
}
