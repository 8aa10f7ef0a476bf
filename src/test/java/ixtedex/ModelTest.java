/*
 * Tests the expression layer against the native engine. Derived values follow the decisions as
 * they are set, names appear in text, and nested arrays and list collections read back through
 * buffers. Wrong calls throw LSException, and undefined and violated values are reported.
 */
package ixtedex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModelTest {

    @Test
    void valuesFollowTheDecisions() {
        try (IxteDex ls = new IxteDex()) {
            LSModel m = ls.getModel();
            LSExpression b = m.createExpression(LSOperator.Bool);
            LSExpression x = m.createExpression(LSOperator.Int);
            x.addOperands(0, 10);
            LSExpression f = m.createExpression(LSOperator.Float);
            f.addOperands(0.0, 4.0);
            LSExpression sum = m.createExpression(LSOperator.Sum, b, x);
            LSExpression prod = m.createExpression(LSOperator.Prod, sum, x);
            LSExpression ge = m.createExpression(LSOperator.Geq, prod, sum);
            LSExpression pick = m.createExpression(LSOperator.If, b, x, sum);
            LSExpression div = m.createExpression(LSOperator.Div, x, f);
            m.constraint(ge);
            m.maximize(prod);
            m.close();
            // With b = 1, x = 3 and f = 2.0: sum = 4, prod = 4 * 3 = 12, ge = 12 >= 4 is true,
            // pick = x = 3 since b is set, div = 3 / 2.0 = 1.5.
            b.setValue(1);
            x.setValue(3);
            f.setValue(2.0);
            assertTrue(sum.isInt());
            assertEquals(4, sum.getValue());
            assertEquals(12, prod.getValue());
            assertTrue(ge.isBool());
            assertEquals(1, ge.getValue());
            assertEquals(3, pick.getValue());
            assertTrue(div.isDouble());
            assertEquals(1.5, div.getDoubleValue());
            // With b = 0, sum drops to 3 and If picks sum, also 3; then x = 8 gives sum 8, prod 64
            // and div 8 / 2.0 = 4.0.
            b.setValue(0);
            assertEquals(3, sum.getValue());
            assertEquals(3, pick.getValue());
            x.setValue(8);
            assertEquals(64, prod.getValue());
            assertEquals(4.0, div.getDoubleValue());
            assertTrue(ge.isConstraint());
            assertTrue(prod.isObjective());
            assertTrue(x.isDecision());
            assertEquals(LSOperator.Prod, prod.getOperator());
            // Operand 0 of prod is sum, so x sits at index 1.
            assertEquals(x, prod.getOperand(1));
        }
    }

    @Test
    void namedExpressionShowsItsName() {
        try (IxteDex ls = new IxteDex()) {
            LSModel m = ls.getModel();
            LSExpression x = m.createExpression(LSOperator.Bool);
            x.setName("x");
            LSExpression sum = m.createExpression(LSOperator.Sum, x);
            sum.addOperand(5);
            assertTrue(x.isNamed());
            assertEquals("x", x.getName());
            assertEquals("x", x.toString());
            // Text uses names for named expressions and writes constants as they are.
            assertEquals("Sum(x, 5)", sum.toString());
        }
    }

    @Test
    void nestedArraysReadBack() {
        try (IxteDex ls = new IxteDex()) {
            LSModel m = ls.getModel();
            LSExpression inner = m.createExpression(LSOperator.Array);
            inner.addOperands(1, 2);
            LSExpression reals = m.createExpression(LSOperator.Array);
            // A double constant makes this inner array hold doubles, read with getDoubleValue.
            reals.addOperands(0.5);
            LSExpression outer = m.createExpression(LSOperator.Array, inner, reals);
            outer.addOperand(7);
            m.close();
            LSArray a = outer.getArrayValue();
            assertEquals(3, a.count());
            assertTrue(a.isArray(0));
            assertTrue(a.isInt(2));
            assertEquals(7, a.getIntValue(2));
            assertEquals(2, a.getArrayValue(0).getIntValue(1));
            assertTrue(a.getArrayValue(1).isDouble(0));
            assertEquals(0.5, a.getArrayValue(1).getDoubleValue(0));
            // Nested arrays print in braces, and doubles print as 0.5.
            assertEquals("{{1, 2}, {0.5}, 7}", a.toString());
            // Position 3 is past the last of three items.
            assertThrows(LSException.class, () -> a.getIntValue(3));
        }
    }

    @Test
    void listDecisionCollectionIsLive() {
        try (IxteDex ls = new IxteDex()) {
            LSModel m = ls.getModel();
            LSExpression list = m.createExpression(LSOperator.List);
            list.addOperand(5);
            LSExpression count = m.createExpression(LSOperator.Count, list);
            m.close();
            LSCollection c = list.getCollectionValue();
            // Values go straight into the decision, so the Count expression follows: 2 after two
            // adds, 0 after clear.
            c.add(3);
            c.add(1);
            assertEquals(2, c.count());
            // Items keep insertion order, so position 1 holds 1.
            assertEquals(1, c.get(1));
            assertTrue(c.contains(3));
            assertFalse(c.contains(2));
            List<Long> seen = new ArrayList<Long>();
            for (long v : c) {
                seen.add(v);
            }
            assertEquals(Arrays.asList(3L, 1L), seen);
            assertEquals(2, count.getValue());
            c.clear();
            assertEquals(0, c.count());
            assertEquals(0, count.getValue());
        }
    }

    @Test
    void wrongCallsAreRefused() {
        try (IxteDex ls = new IxteDex(); IxteDex other = new IxteDex()) {
            LSModel m = ls.getModel();
            LSExpression x = m.createExpression(LSOperator.Float);
            x.addOperands(0, 1);
            LSExpression list = m.createExpression(LSOperator.List);
            list.addOperand(3);
            LSExpression foreign = other.getModel().createExpression(LSOperator.Bool);
            // checkCompat refuses the operand made by the other solver.
            assertThrows(LSException.class, () -> m.createExpression(LSOperator.Sum, foreign));
            LSExpression sub = m.createExpression(LSOperator.Sub, x);
            // Sub needs a second operand before the model can close.
            assertThrows(LSException.class, m::close);
            sub.addOperand(1);
            m.close();
            // A closed model takes no more operands.
            assertThrows(LSException.class, () -> sub.addOperand(2));
            // x is a Float, so its integer value is refused.
            assertThrows(LSException.class, x::getValue);
            LSCollection c = list.getCollectionValue();
            // With 3 as the list's operand, 3 is refused and 2 accepted, and a second 2 is refused
            // as a repeat.
            assertThrows(LSException.class, () -> c.add(3));
            c.add(2);
            assertThrows(LSException.class, () -> c.add(2));
        }
    }

    @Test
    void undefinedAndViolatedValues() {
        try (IxteDex ls = new IxteDex()) {
            LSModel m = ls.getModel();
            LSExpression x = m.createExpression(LSOperator.Int);
            x.addOperands(1, 5);
            LSExpression div = m.createExpression(LSOperator.Div, x);
            div.addOperand(0);
            LSExpression lt = m.createExpression(LSOperator.Lt, x);
            lt.addOperand(3);
            m.constraint(lt);
            m.close();
            // Before any value is set, x holds the low end of its range, 1.
            assertEquals(1, x.getValue());
            // Dividing by the constant 0 leaves div undefined, which reads as NaN.
            assertTrue(div.isUndefined());
            assertTrue(Double.isNaN(div.getDoubleValue()));
            assertFalse(lt.isViolated());
            // x = 4 breaks x < 3 while x itself stays within 1 to 5; at 9 the decision is violated
            // too.
            x.setValue(4);
            assertTrue(lt.isViolated());
            assertFalse(x.isViolated());
            x.setValue(9);
            assertTrue(x.isViolated());
        }
    }
}
