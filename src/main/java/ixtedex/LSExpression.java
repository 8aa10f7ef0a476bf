package ixtedex;

import java.util.Arrays;

/**
 * An LSExpression is a wrapper in the JVM for an expression in a IxteDex
 * model
 */
public class LSExpression {

    /**
     * The model to which the expression belongs.
     */
    final LSModel model;
    /**
     * This is the index of the expression in its model. Every native call pairs it with
     * model.ls.bsolver.
     */
    final int exprId;

    /**
     * Creates an expression from its native handle (for internal use only).
     *
     * @param model Model to which the expression belongs
     * @param bexpr Native handle of the expression
     */
    LSExpression(LSModel model, int bexpr) {
        // Both native checks run before any field is assigned, so if either throws, no wrapper is
        // created. getOperand also goes through this constructor and is subject to the same
        // checks.
        IxteDexJNI.check_not_running(model.ls.bsolver);
        IxteDexJNI.expr_check_index(model.ls.bsolver, bexpr);
        this.model = model;
        this.exprId = bexpr;
    }

    /**
     * Returns the model to which the expression belongs.
     *
     * @return The model.
     */
    public LSModel getModel() {
        model.ls.checkEnv();
        return model;
    }

    /**
     * Returns the local search instance.
     *
     * @return IxteDex object
     */
    public IxteDex getIxteDex() {
        model.ls.checkEnv();
        return model.ls;
    }

    /**
     * Returns the operator type of the expression.
     *
     * @return LSOperator object
     */
    public LSOperator getOperator() {
        model.ls.checkEnv();
        int opType = IxteDexJNI.expr_get_operator(model.ls.bsolver, exprId);
        // The native operator code is used directly as an ordinal, so LSOperator must list its
        // constants in the native order.
        return LSOperator.values()[opType];
    }
    
    /**
     * Returns the index of this expression.
     *
     * @return The expression index
     */
    public int getIndex() {
        model.ls.checkEnv();
        // This returns the same index used for every native call and by equals and hashCode.
        return this.exprId;
    }

    /**
     * Returns true if the expression is constant.
     *
     * @return True if is a constant expression.
     */
    public boolean isConstant() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_constant(model.ls.bsolver, exprId);
    }

    /**
     * Returns true if the expression is a decision expression.
     *
     * @return True if is a decision expression.
     */
    public boolean isDecision() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_decision(model.ls.bsolver, exprId);
    }

    /**
     * Returns true if the expression is a constraint.
     *
     * @return True if is a constraint.
     */
    public boolean isConstraint() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_constraint(model.ls.bsolver, exprId);
    }

    /**
     * Returns true if the expression is an objective function.
     *
     * @return True if is an objective function.
     */
    public boolean isObjective() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_objective(model.ls.bsolver, exprId);
    }

    /**
     * Returns true if the expression has a real value.
     *
     * @return True if is a real expression.
     */
    public boolean isDouble() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_double(model.ls.bsolver, exprId);
    }

    /**
     * Returns true if the expression has a integer value.
     *
     * @return True if is a integer expression.
     */
    public boolean isInt() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_int(model.ls.bsolver, exprId);
    }

    /**
     * Returns true if the expression has a boolean value.
     *
     * @return True if is a boolean expression.
     */
    public boolean isBool() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_bool(model.ls.bsolver, exprId);
    }

    /**
     * Returns true if the expression has a array value.
     *
     * @return True if is a array expression.
     */
    public boolean isArray() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_array(model.ls.bsolver, exprId);
    }

    /**
     * Returns true if the expression has a collection value.
     *
     * @return True if is a collection expression.
     */
    public boolean isCollection() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_collection(model.ls.bsolver, exprId);
    }

    /**
     * Returns true if the expression is a function. 
     *
     * @return True if is a function.
     */
    public boolean isFunction() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_function(model.ls.bsolver, exprId);
    }
    
    /**
     * Adds an operand to the expression.
     *
     * @param operand The operand to add.
     */
    public void addOperand(LSExpression operand) {
        model.ls.checkEnv();
        // checkCompat runs before the native call, so the operand is tested against this model
        // before it is attached.
        model.checkCompat(operand);
        IxteDexJNI.expr_add_operand(model.ls.bsolver, exprId, operand.exprId);
    }

    /**
     * Adds an integer constant operand to the expression.
     *
     * @param operand Operand to add
     */
    public void addOperand(long operand) {
        model.ls.checkEnv();
        // Each call creates a fresh constant expression and adds it, so adding 5 twice creates two
        // constants. No checkCompat is needed because the constant is created on this model's
        // solver.
        IxteDexJNI.expr_add_operand(model.ls.bsolver, exprId, IxteDexJNI.create_int_constant(model.ls.bsolver, operand));
    }

    /**
     * Adds a floating point constant operand to the expression.
     *
     * @param operand Operand to add
     */
    public void addOperand(double operand) {
        model.ls.checkEnv();
        IxteDexJNI.expr_add_operand(model.ls.bsolver, exprId, IxteDexJNI.create_double_constant(model.ls.bsolver, operand));
    }

    /**
     * Add all the operands of an iterable collection to the expression
     *
     * @param operands Iterator on the operands to add
     */
    public void addOperands(Iterable<LSExpression> operands) {
        model.ls.checkEnv();
        for (LSExpression operand : operands) {
            // Operands are checked one at a time inside the loop. If a check throws, the operands
            // before it stay added.
            model.checkCompat(operand);
            IxteDexJNI.expr_add_operand(model.ls.bsolver, exprId, operand.exprId);
        }
    }

    /**
     * Adds all the integer operands of a vararg array to the expression
     *
     * @param operands Vararg array of operands to add
     */
    public void addOperands(long... operands) {
        model.ls.checkEnv();
        for (long operand : operands) {
            // One new constant is created per element. An empty vararg adds nothing.
            IxteDexJNI.expr_add_operand(model.ls.bsolver, exprId, IxteDexJNI.create_int_constant(model.ls.bsolver, operand));
        }
    }

    /**
     * Adds all the floating point operands of a vararg array to the expression
     *
     * @param operands Vararg array of operands to add
     */
    public void addOperands(double... operands) {
        model.ls.checkEnv();
        for (double operand : operands) {
            IxteDexJNI.expr_add_operand(model.ls.bsolver, exprId, IxteDexJNI.create_double_constant(model.ls.bsolver, operand));
        }
    }

    /**
     * Adds all the operands of a vararg array to the expression
     *
     * @param operands Vararg array of operands to add
     */
    public void addOperands(LSExpression... operands) {
        // This delegates to the Iterable overload, so every element gets the same checkCompat
        // call.
        this.addOperands(Arrays.asList(operands));
    }

    /**
     * Returns the operand of the expression at offset i.
     *
     * @param i The operand offset.
     * @return The operand at offset i.
     */
    public LSExpression getOperand(int i) {
        model.ls.checkEnv();
        // The native operand index is wrapped through the constructor, which repeats the running
        // and index checks.
        return new LSExpression(model, IxteDexJNI.expr_get_operand(model.ls.bsolver, exprId, i));
    }

    /**
     * Sets the operand of the expression at offset i.
     *
     * @param i Operand offset
     * @param operand The new operand.
     */
    public void setOperand(int i, LSExpression operand) {
        model.ls.checkEnv();
        model.checkCompat(operand);
        IxteDexJNI.expr_set_operand(model.ls.bsolver, exprId, i, operand.exprId);
    }

    /**
     * Sets an operand to the expression at offset i as an integer constant.
     *
     * @param i Operand offset
     * @param operand The new operand.
     */
    public void setOperand(int i, long operand) {
        model.ls.checkEnv();
        // The operand at offset i is replaced by a newly created integer constant.
        IxteDexJNI.expr_set_operand(model.ls.bsolver, exprId, i, IxteDexJNI.create_int_constant(model.ls.bsolver, operand));
    }

    /**
     * Sets an operand to the expression at offset i as a floating point
     * constant.
     *
     * @param i Operand offset
     * @param operand The new operand.
     */
    public void setOperand(int i, double operand) {
        model.ls.checkEnv();
        IxteDexJNI.expr_set_operand(model.ls.bsolver, exprId, i, IxteDexJNI.create_double_constant(model.ls.bsolver, operand));
    }

    /**
     * Returns the number of operands in the expression.
     *
     * @return The number of operands.
     */
    public int getNbOperands() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_nb_operands(model.ls.bsolver, exprId);
    }

    /**
     * Sets the value of the expression.
     *
     * @param value The new value.
     */
    public void setValue(long value) {
        model.ls.checkEnv();
        // This makes the same native call as setIntValue. The argument type picks the overload:
        // setValue(3) widens to long and sets an integer, while setValue(3.0) sets a floating
        // point value.
        IxteDexJNI.expr_set_int_value(model.ls.bsolver, exprId, value);
    }

    /**
     * Sets the value of the expression.
     *
     * @param value The new value.
     */
    public void setValue(double value) {
        model.ls.checkEnv();
        IxteDexJNI.expr_set_double_value(model.ls.bsolver, exprId, value);
    }
    
        /**
     * Sets the integer value of the expression.
     *
     * @param value The new value.
     */
    public void setIntValue(long value) {
        model.ls.checkEnv();
        IxteDexJNI.expr_set_int_value(model.ls.bsolver, exprId, value);
    }

    /**
     * Sets the floating point value of the expression.
     *
     * @param value The new value.
     */
    public void setDoubleValue(double value) {
        model.ls.checkEnv();
        IxteDexJNI.expr_set_double_value(model.ls.bsolver, exprId, value);
    }

    /**
     * Returns the value of the expression as a long.
     *
     * @return The current integer value.
     */
    public long getValue() {
        model.ls.checkEnv();
        // This is the same native call as getIntValue.
        return IxteDexJNI.expr_get_int_value(model.ls.bsolver, exprId);
    }

    /**
     * Returns the integer value of the expression.
     *
     * @return The current integer value.
     */
    public long getIntValue() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_get_int_value(model.ls.bsolver, exprId);
    }

    /**
     * Returns the value of the expression as a floating point.
     *
     * @return The current floating point value.
     */
    public double getDoubleValue() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_get_double_value(model.ls.bsolver, exprId);
    }

    /**
     * Returns the collection value of the expression.
     *
     * @return The current collection value.
     */
    public LSCollection getCollectionValue() {
        model.ls.checkEnv();
        // The type is checked before the buffer is fetched. exprId is kept so that add and clear
        // on the result reach this expression.
        IxteDexJNI.expr_check_is_collection(model.ls.bsolver, exprId);
        return new LSCollection(model.ls, IxteDexJNI.expr_get_buffer_value(model.ls.bsolver, exprId), exprId);
    }

    /**
     * Returns the array value of the expression.
     *
     * @return The current array value.
     */
    public LSArray getArrayValue() {
        model.ls.checkEnv();
        IxteDexJNI.expr_check_is_array(model.ls.bsolver, exprId);
        // LSArray holds no exprId, so the result offers reads only.
        return new LSArray(model.ls, IxteDexJNI.expr_get_buffer_value(model.ls.bsolver, exprId));
    }

    // Getters of infos
    /**
     * Returns true if the expression value does not satisfy its bounds.
     *
     * @return True if the expression is violated.
     */
    public boolean isViolated() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_violated(model.ls.bsolver, exprId);
    }

    /**
     * Returns true if the expression value cannot be determined.
     *
     * @return True if the expression is undefined.
     */
    public boolean isUndefined() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_undefined(model.ls.bsolver, exprId);
    }

    /**
     * Sets the name of the expression.
     *
     * @param name The expression name.
     */
    public void setName(String name) {
        model.ls.checkEnv();
        // The name is wrapped in a StringBuilder for the native call; a null name throws
        // NullPointerException at this point.
        IxteDexJNI.expr_set_name(model.ls.bsolver, exprId, new StringBuilder(name));
    }

    /**
     * Returns true if the expression name was set.
     *
     * @return True if the expression is named.
     */
    public boolean isNamed() {
        model.ls.checkEnv();
        return IxteDexJNI.expr_is_named(model.ls.bsolver, exprId);
    }

    /**
     * Retrieves the name of the expression.
     *
     * @return The expression name.
     */
    public String getName() {
        model.ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        // The native call fills the empty builder with the name.
        IxteDexJNI.expr_get_name(model.ls.bsolver, exprId, buffer);
        return buffer.toString();
    }

    /**
     * Retrieves expression as a string.
     *
     * @return The expression as a string.
     */
    @Override
    public String toString() {
        model.ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        IxteDexJNI.expr_to_string(model.ls.bsolver, exprId, buffer);
        return buffer.toString();
    }

    /**
     * @return The complete information
     */
    public String getInfo() {
        model.ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        // Like toString, this is filled natively, but with the full info text.
        IxteDexJNI.expr_info(model.ls.bsolver, exprId, buffer);
        return buffer.toString();
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The hash uses the same fields as equals: model and exprId.
        hash = 47 * hash + (model != null ? model.hashCode() : 0);
        hash = 47 * hash + exprId;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LSExpression)) {
            return false;
        }
        // Two wrappers for the same index in the same model are equal even when created
        // separately, for example by two getOperand calls.
        return ((LSExpression) obj).model.equals(model) && ((LSExpression) obj).exprId == exprId;
    }
}
