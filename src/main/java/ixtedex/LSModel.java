/*
 * Front for the solver's single native model. Each call first checks the solver with checkEnv,
 * refuses expressions of another solver through checkCompat, and passes expression indexes to the
 * JNI layer. Expressions, constraints and objectives are added while modeling, then close freezes
 * the model so it can be solved. Equality and hashing go by the owning IxteDex alone, so every
 * view returned for one solver is interchangeable.
 */
package ixtedex;

/** \brief This class gives access to the model of the solver: its expressions, constraints and objectives.

   \note IxteDex.getModel creates a new LSModel at each call; all of them are equal.
 */
public class LSModel {

	final IxteDex ls; /**< The parent ixtedex instance */

	/** \name Methods */
	//@{

	/** \brief Construct an LSModel instance

	   \param[in] ls : ixtedex instance
	 */
	LSModel(IxteDex ls) {
		this.ls = ls;
	}

	/// Raise an exception if the expression does not belong to the same IxteDex instance
	void checkCompat(LSExpression expr) {
		// Compares native solver handles, so an expression made by another IxteDex is refused, as
		// ModelTest checks with Sum.
		if (expr != null && this.ls.bsolver != expr.model.ls.bsolver) {
			throw new LSException(LSErrorCode.Api, "LSModel", 0, "checkCompat", "The given element does not belong to the same IxteDex instance");
		}
	}
	/** \brief Create an expression with the given operator and operands

	   \param[in] op : operator of the expression
	   \param[in] operands : operands of the expression, in order
	   \return the new expression
	 */
	public LSExpression createExpression(LSOperator op, LSExpression... operands) {
		ls.checkEnv();
		// The operator's ordinal is its native code, as LSExpression.getOperator reads it back.
		LSExpression expr = new LSExpression(this, IxteDexJNI.create_expression(ls.bsolver, op.ordinal()));
		// With no operands, as for a Bool decision, the expression is created bare.
		expr.addOperands(operands);
		return expr;
	}

	/** \brief Create a NativeFunction expression whose value comes from a Java function.
	   A Call expression with it as first operand calls the function with its other operands.

	   \param[in] function : the function to call
	   \return the new expression
	 */
	public LSExpression createNativeFunction(LSNativeFunction function) {
		ls.checkEnv();
		// The shared ptr and the ref bound to this function travel together to the native
		// function.
		long functionHookPtr = IxteDexJNI.get_java_native_function_hook_ptr();
		long functionHookRef = IxteDexJNI.create_java_native_function_hook(ls, function);
		// As for callbacks, the hook stays in ls.hooks until delete frees it.
		ls.hooks.add(functionHookRef);
		return new LSExpression(this, IxteDexJNI.create_native_function(ls.bsolver, functionHookPtr, functionHookRef));
	}

	/** \brief Add a constraint: a boolean expression that must be true

	   \param[in] expr : the constraint
	 */
	public void constraint(LSExpression expr) {
		ls.checkEnv();
		// Refusing a foreign expression here keeps an index from another solver from being read as
		// one of this solver's.
		checkCompat(expr);
		IxteDexJNI.add_constraint(ls.bsolver, expr.exprId);
	}

	/** \brief Add an objective to minimize

	   \param[in] expr : the objective
	 */
	public void minimize(LSExpression expr) {
		ls.checkEnv();
		checkCompat(expr);
		// Direction 0 minimizes; maximize passes 1.
		IxteDexJNI.add_objective(ls.bsolver, expr.exprId, 0);
	}

	/** \brief Add an objective to maximize

	   \param[in] expr : the objective
	 */
	public void maximize(LSExpression expr) {
		ls.checkEnv();
		checkCompat(expr);
		IxteDexJNI.add_objective(ls.bsolver, expr.exprId, 1);
	}

	/** \brief Close the model: it can no longer change, and it can be solved. */
	public void close() {
		ls.checkEnv();
		IxteDexJNI.close_model(ls.bsolver);
	}
	//@}

	/** \anchor LSModelOperators
	   \name Operators
	   Comparison operators.
	 */
	//@{
	@Override
	public int hashCode() {
		// Built from ls alone, so equal views hash alike, as equals requires.
		return 29 * 7 + (this.ls != null ? this.ls.hashCode() : 0);
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (!(other instanceof LSModel)) {
			return false;
		}
		// All model views of one solver are equal, because there is a single native model per
		// solver.
		return ((LSModel) other).ls.equals(this.ls);
	}
	//@}
}
