/*
 * Read-only view of the causes from the latest computeInconsistency. It holds only the model, and
 * each call checks the solver with checkEnv before asking the native side, so every answer
 * reflects the solver's current state.
 */
package ixtedex;

/** \brief This class gives the causes that make a model inconsistent, as computed by
   IxteDex.computeInconsistency.
 */
public class LSInconsistency {

	private final LSModel model; /**< The model of the analysed solver */

	/** \brief Construct an LSInconsistency instance

	   \param[in] model : model of the analysed solver
	 */
	LSInconsistency(LSModel model) {
		this.model = model;
	}

	/** \brief Return the number of causes of the inconsistency */
	public int getNbCauses() {
		model.ls.checkEnv();
		return IxteDexJNI.inconsistency_nb_causes(model.ls.bsolver);
	}

	/** \brief Return a cause of the inconsistency: a constraint that no solution satisfies

	   \param[in] index : index of the cause
	 */
	public LSExpression getCause(int index) {
		model.ls.checkEnv();
		// The cause is wrapped as a new LSExpression that equals the constraint originally added.
		return new LSExpression(model, IxteDexJNI.inconsistency_get_cause(model.ls.bsolver, index));
	}

	/** \brief Return a string representation of the causes */
	@Override
	public String toString() {
		model.ls.checkEnv();
		StringBuilder stringBuilder = new StringBuilder();
		IxteDexJNI.inconsistency_to_string(model.ls.bsolver, stringBuilder);
		return stringBuilder.toString();
	}
}
