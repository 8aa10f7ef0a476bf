package ixtedex;

/** \brief This class gives access to the solution of the solver and its methods.

 */
public class LSSolution {

	private final IxteDex ls; /**< The parent ixtedex instance */

	/** \name Methods */
	//@{

	/** \brief Construct an LSSolution instance

	   \param[in] ls : ixtedex instance
	 */
	LSSolution(IxteDex ls) {
		// Check that ls is not a pointer to a paused or stopped solver
		IxteDexJNI.check_paused_or_stopped(ls.bsolver);
		// The solver must not be paused or stopped when the solution view is created; the native
		// check throws otherwise.
		this.ls = ls;
	}

	/// Raise an exception if the expression does not belong to the same IxteDex instance
	void checkCompat(LSExpression expr) {
		// The native handles are compared, not the Java objects, so two IxteDex wrappers over
		// one handle pass. A null expression passes this check, and callers then fail when they
		// read expression.exprId.
		if (expr != null && this.ls.bsolver != expr.model.ls.bsolver) {
			throw new LSException(LSErrorCode.Api, "LSSolution", 0, "checkCompat", "The given element does not belong to the same IxteDex instance");
		}
	}

	/** \brief Return the parent ixtedex instance */
	public IxteDex getIxteDex() {
		ls.checkEnv();
		return ls;
	}

	/** \brief Set the integer value of an expression

	   \param[in] expression : expression to set the value for.
	   \param[in] value : value to set

	 */
	public void setValue(LSExpression expression, long value) {
		ls.checkEnv();
		checkCompat(expression);
		// This has the same effect as setIntValue. The overload is picked by the static type of
		// value, so an int argument widens to long and lands here rather than in the double
		// overload.
		IxteDexJNI.expr_set_int_value(ls.bsolver, expression.exprId, value);
	}

	/** \brief Set the double value of an expression

	   \param[in] expression : expression to set the value for.
	   \param[in] value : value to set

	 */
	public void setValue(LSExpression expression, double value) {
		ls.checkEnv();
		checkCompat(expression);
		IxteDexJNI.expr_set_double_value(ls.bsolver, expression.exprId, value);
	}

	/** \brief Set the integer value of an expression

	   \param[in] expression : expression to set the value for.
	   \param[in] value : value to set

	 */
	public void setIntValue(LSExpression expression, long value) {
		ls.checkEnv();
		checkCompat(expression);
		IxteDexJNI.expr_set_int_value(ls.bsolver, expression.exprId, value);
	}

	/** \brief Set the double value of an expression

	   \param[in] expression : expression to set the value for.
	   \param[in] value : value to set

	 */
	public void setDoubleValue(LSExpression expression, double value) {
		ls.checkEnv();
		checkCompat(expression);
		IxteDexJNI.expr_set_double_value(ls.bsolver, expression.exprId, value);
	}

	/** \brief Return the value of an expression in the current solution

		\param[in] expression : expression to get the value for.

	 */
	public long getValue(LSExpression expression) {
		ls.checkEnv();
		checkCompat(expression);
		// getValue and getIntValue read the same native integer value.
		return IxteDexJNI.expr_get_int_value(ls.bsolver, expression.exprId);
	}

	/** \brief Return the double value of an expression in the current solution

		\param[in] expression : expression to get the value for.

	 */
	public double getDoubleValue(LSExpression expression) {
		ls.checkEnv();
		checkCompat(expression);
		return IxteDexJNI.expr_get_double_value(ls.bsolver, expression.exprId);
	}

	/** \brief Return the int value of an expression in the current solution

		\param[in] expression : expression to get the value for.

	 */
	public long getIntValue(LSExpression expression) {
		ls.checkEnv();
		checkCompat(expression);
		return IxteDexJNI.expr_get_int_value(ls.bsolver, expression.exprId);
	}

	/** \brief Return the collection of an expression in the current solution

		\param[in] expression : expression to get the value for.

	 */
	public LSCollection getCollectionValue(LSExpression expression) {
		ls.checkEnv();
		checkCompat(expression);
		IxteDexJNI.expr_check_is_collection(ls.bsolver, expression.exprId);
		// The collection check runs before the buffer is read, so a non-collection expression
		// fails in native code rather than being wrapped. Unlike LSArray, LSCollection also keeps
		// the exprId.
		return new LSCollection(ls, IxteDexJNI.expr_get_buffer_value(ls.bsolver, expression.exprId),
				expression.exprId);
	}

	/** \brief Return the array value of an expression in the current solution

		\param[in] expression : array expression to get the values for.

	 */
	public LSArray getArrayValue(LSExpression expression) {
		ls.checkEnv();
		checkCompat(expression);
		IxteDexJNI.expr_check_is_array(ls.bsolver, expression.exprId);
		return new LSArray(ls, IxteDexJNI.expr_get_buffer_value(ls.bsolver, expression.exprId));
	}

	/** \brief Is the expression violated in the current solution?

		\param[in] expression : expression to check.

	 */
	public boolean isViolated(LSExpression expression) {
		ls.checkEnv();
		checkCompat(expression);
		return IxteDexJNI.expr_is_violated(ls.bsolver, expression.exprId);
	}

	/** \brief Does an expression contain an undefined value in the current solution?

		\param[in] expression : expression to check.

	 */
	public boolean isUndefined(LSExpression expression) {
		ls.checkEnv();
		checkCompat(expression);
		return IxteDexJNI.expr_is_undefined(ls.bsolver, expression.exprId);
	}

	/** \brief Return the status of the current solution

		Status is returned as a LSSolutionStatus value.

	 */
	public LSSolutionStatus getStatus() {
		ls.checkEnv();
		int status = IxteDexJNI.get_solution_status(ls.bsolver);
		// The native status code is used as an ordinal, so the LSSolutionStatus constants must
		// stay in native order. A code past the last constant throws
		// ArrayIndexOutOfBoundsException.
		return LSSolutionStatus.values()[status];
	}

	/** \brief Return the bound on an int objective function from the solution

	   \param[in] objectiveIndex : index of the objective.
	 */
	public long getObjectiveBound(int objectiveIndex) {
		ls.checkEnv();
		// This is identical to getIntObjectiveBound. It takes an index, not an expression, so no
		// compatibility check applies.
		return IxteDexJNI.solution_get_int_objective_bound(ls.bsolver, objectiveIndex);
	}

	/** \brief Return the bound on an int objective function from the solution

	   \param[in] objectiveIndex : index of the objective.
	 */
	public long getIntObjectiveBound(int objectiveIndex) {
		ls.checkEnv();
		return IxteDexJNI.solution_get_int_objective_bound(ls.bsolver, objectiveIndex);
	}

	/** \brief Return the bound on a double objective function from the solution

	   \param[in] objectiveIndex : index of the objective.
	 */
	public double getDoubleObjectiveBound(int objectiveIndex) {
		ls.checkEnv();
		return IxteDexJNI.solution_get_double_objective_bound(ls.bsolver, objectiveIndex);
	}

	/** \brief Clear values stored in solution. */
	public void clear() {
		ls.checkEnv();
		IxteDexJNI.clear_solution(ls.bsolver);
	}
	//@}

	/** \anchor LSSolutionOperators
	   \name Operators
	   Comparison operators.
	 */
	//@{
	@Override
	public int hashCode() {
		// The hash depends only on the parent solver, so every LSSolution of one solver hashes
		// alike: 133 plus the solver hash.
		return 19 * 7 + (this.ls != null ? this.ls.hashCode() : 0);
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (!(other instanceof LSSolution)) {
			return false;
		}
		// All solution views of one solver are equal, because there is a single native solution
		// per solver.
		return ((LSSolution) other).ls.equals(this.ls);
	}
	//@}
}
