/*
 * Builds a 0-1 knapsack model of eight items. Each item has one Bool decision. A weight sum and a
 * value sum are built from decision-times-constant products, weight must be at most the capacity
 * of 102, and value is maximized. The closed model is solved for at most 10000 iterations. The
 * items whose decision is 1 are then listed by name, with the totals, the status and the objective
 * bound, and try-with-resources releases the solver.
 */
import ixtedex.*;

/**
 * Chooses items of the greatest total value whose total weight fits in the knapsack.
 */
public class Knapsack {

    public static void main(String[] args) {
        long[] weights = {10, 60, 30, 40, 30, 20, 20, 2};
        long[] values = {1, 10, 15, 40, 60, 90, 100, 15};
        long capacity = 102;

        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression[] taken = new LSExpression[weights.length];
            LSExpression weight = model.createExpression(LSOperator.Sum);
            LSExpression value = model.createExpression(LSOperator.Sum);
            for (int i = 0; i < weights.length; i++) {
                taken[i] = model.createExpression(LSOperator.Bool);
                taken[i].setName("item" + i);
                // The product is 0 when the item is left out and its weight when taken, e.g. item
                // 3 adds 40.
                LSExpression w = model.createExpression(LSOperator.Prod, taken[i]);
                w.addOperand(weights[i]);
                weight.addOperand(w);
                LSExpression v = model.createExpression(LSOperator.Prod, taken[i]);
                v.addOperand(values[i]);
                value.addOperand(v);
            }
            LSExpression fits = model.createExpression(LSOperator.Leq, weight);
            fits.addOperand(capacity);
            model.constraint(fits);
            model.maximize(value);
            // Closing must come before solve, and no operand or constraint can be added after it.
            model.close();

            ls.getParam().setIterationLimit(10000);
            ls.solve();

            LSSolution solution = ls.getSolution();
            StringBuilder chosen = new StringBuilder();
            for (LSExpression t : taken) {
                if (t.getValue() == 1) {
                    chosen.append(' ').append(t.getName());
                }
            }
            System.out.println("Chosen items:" + chosen);
            System.out.println("Total weight: " + weight.getValue() + " of " + capacity);
            System.out.println("Total value: " + value.getValue());
            System.out.println("Status: " + solution.getStatus() + ", bound " + solution.getObjectiveBound(0));
        }
    }
}
