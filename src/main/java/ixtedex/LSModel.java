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
		if (expr != null && this.ls.bsolver != expr.model.ls.bsolver) {
			throw new LSException(LSErrorCode.Api, "LSModel", 0, "checkCompat", "The given element does not belong to the same IxteDex instance");
		}
	}
	//@}

	/** \anchor LSModelOperators
	   \name Operators
	   Comparison operators.
	 */
	//@{
	@Override
	public int hashCode() {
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
