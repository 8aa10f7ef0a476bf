/*
 * Tests file round trips and inconsistency. A knapsack environment with a name, a decision value,
 * parameters and a phase reloads unchanged into a fresh solver, and a missing file raises a File
 * error. The inconsistency search names a constraint only when no value in the decision's range
 * meets it.
 */
package ixtedex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTest {

    @TempDir
    File dir;

    @Test
    void savedEnvironmentLoadsIntoANewOne() {
        String path = new File(dir, "knapsack.env").getPath();
        String info;
        String weightText;
        int[] index = new int[3];
        try (IxteDex ls = new IxteDex()) {
            LSExpression[] e = SolveTest.knapsack(ls);
            e[0].setName("first");
            e[1].setValue(1);
            ls.getParam().setSeed(3);
            ls.getParam().setAdvancedParam("mode", "fast");
            ls.getParam().setObjectiveThreshold(0, 250.5);
            ls.createPhase().setIterationLimit(40);
            info = ls.getInfo();
            weightText = e[SolveTest.WEIGHTS.length].toString();
            // Indexes stay the same across save and load, so the second solver can rebuild
            // wrappers straight from these numbers.
            index = new int[] {e[0].getIndex(), e[1].getIndex(), e[SolveTest.WEIGHTS.length].getIndex()};
            ls.saveEnvironment(path);
        }
        try (IxteDex ls = new IxteDex()) {
            ls.loadEnvironment(path);
            assertEquals(info, ls.getInfo());
            LSModel m = ls.getModel();
            assertEquals("first", new LSExpression(m, index[0]).getName());
            assertEquals(1, new LSExpression(m, index[1]).getValue());
            assertEquals(weightText, new LSExpression(m, index[2]).toString());
            // The weight sum keeps the value implied by e[1] set to 1, showing that decision
            // values travel in the file too.
            assertEquals(60, new LSExpression(m, index[2]).getValue());
            assertEquals(3, ls.getParam().getSeed());
            assertEquals("fast", ls.getParam().getAdvancedParam("mode", "none"));
            assertEquals(250.5, ls.getParam().getDoubleObjectiveThreshold(0));
            assertEquals(40, ls.getPhase(0).getIterationLimit());
            ls.solve();
            // The reloaded phase's limit of 40 bounds the solve, so exactly 40 iterations run.
            assertEquals(40, ls.getStatistics().getNbIterations());
        }
    }

    @Test
    void missingFileIsAFileError() {
        try (IxteDex ls = new IxteDex()) {
            LSException e = assertThrows(LSException.class, () -> ls.loadEnvironment(new File(dir, "none").getPath()));
            assertTrue(e.getMessage().startsWith("File: "), e.getMessage());
        }
    }

    @Test
    void inconsistencyNamesTheConstraintNoDecisionSatisfies() {
        // Both limits are tried against the Int range 0 to 5: x > 3 holds for 4 or 5, while x > 9
        // holds for no value in range.
        for (long limit : new long[] {3, 9}) {
            try (IxteDex ls = new IxteDex()) {
                LSModel m = ls.getModel();
                LSExpression x = m.createExpression(LSOperator.Int);
                x.addOperands(0, 5);
                LSExpression above = m.createExpression(LSOperator.Gt, x);
                above.addOperand(limit);
                m.constraint(above);
                m.close();
                LSInconsistency inconsistency = ls.computeInconsistency();
                LSSolutionStatus status = ls.getSolution().getStatus();
                // With limit 3 a solution exists but no solve has run, so the status is only
                // Infeasible; with 9 it is Inconsistent.
                if (limit < 5) {
                    assertEquals(0, inconsistency.getNbCauses());
                    assertEquals(LSSolutionStatus.Infeasible, status);
                } else {
                    assertEquals(1, inconsistency.getNbCauses());
                    assertEquals(above, inconsistency.getCause(0));
                    assertEquals(LSSolutionStatus.Inconsistent, status);
                }
            }
        }
    }
}
