package ixtedex;

/** This class represents phases and gives access to their methods.

   \note An LSPhase instance refers to a phase of its parent IxteDex instance by index.
 */
public class LSPhase {

	private final IxteDex ls; /**< The parent ixtedex instance */

	private final int phaseId;    /**< The id of the phase represented by this instance */

	/** \name Methods */
	//@{

	/** \brief Construct a Phase instance

	   \param[in] ls : ixtedex instance
	   \param[in] phaseId : The id of the phase represented by this instance
	 */
	LSPhase(IxteDex ls, int phaseId) {
		// Check that ls is not a pointer to a paused or stopped solver
		IxteDexJNI.check_paused_or_stopped(ls.bsolver);
		// Check that the phase index is valid
		IxteDexJNI.phase_check_index(ls.bsolver, phaseId);
		// Both native checks run before any field is set, so a failing check throws and no
		// instance is ever built. A null ls fails at ls.bsolver, so ls is never null afterwards.
		this.ls = ls;
		this.phaseId = phaseId;
	}

	/** \brief Return the parent ixtedex instance */
	public IxteDex getIxteDex() {
		ls.checkEnv();
		return ls;
	}

	/** \brief Set the maximum running time allocated for the phase

	   \param[in] timeLimit : time limit
	 */
	public void setTimeLimit(int timeLimit) {
		ls.checkEnv();
		// Every accessor calls checkEnv first, so using a phase after its solver is deleted throws
		// LSException instead of passing handle 0 to native code.
		IxteDexJNI.phase_set_time_limit(ls.bsolver, phaseId, timeLimit);
	}

	/** \brief Get the maximum running time allocated for the phase */
	public int getTimeLimit() {
		ls.checkEnv();
		return IxteDexJNI.phase_get_time_limit(ls.bsolver, phaseId);
	}

	/** \brief Set the maximum number of iterations allocated for the phase

	   \param[in] iterationLimit : iteration limit
	 */
	public void setIterationLimit(long iterationLimit) {
		ls.checkEnv();
		IxteDexJNI.phase_set_iteration_limit(ls.bsolver, phaseId, iterationLimit);
	}

	/** \brief Get the maximum number of iterations allocated to the phase */
	public long getIterationLimit() {
		ls.checkEnv();
		return IxteDexJNI.phase_get_iteration_limit(ls.bsolver, phaseId);
	}

	/** \brief Set the index of the objective function optimized by the phase if the model has several objectives.
	 */
	public void setOptimizedObjective(int objective) {
		ls.checkEnv();
		IxteDexJNI.phase_set_optimized_objective(ls.bsolver, phaseId, objective);
	}

	/** \brief Get the index of the objective function optimized by the phase if the model has several objectives. */
	public int getOptimizedObjective() {
		ls.checkEnv();
		return IxteDexJNI.phase_get_optimized_objective(ls.bsolver, phaseId);
	}

	/** \brief Set whether the phase is enabled or not. */
	public void setEnabled(boolean enabled) {
		ls.checkEnv();
		IxteDexJNI.phase_set_enabled(ls.bsolver, phaseId, enabled);
	}

	/** \brief Check whether the phase is enabled or not. */
	public boolean isEnabled() {
		ls.checkEnv();
		return IxteDexJNI.phase_is_enabled(ls.bsolver, phaseId);
	}

	/** \brief Return a string representation of this phase.
	 */
	@Override
	public String toString() {
		// The native side writes the text into the builder; nothing is cached, so each call
		// reflects the current phase settings.
		ls.checkEnv();
		StringBuilder stringBuilder = new StringBuilder();
		IxteDexJNI.phase_to_string(ls.bsolver, phaseId, stringBuilder);
		return stringBuilder.toString();
	}
	//@}

	/** \anchor LSPhaseOperators
	   \name Operators
	   Comparison operators.
	 */
	//@{
	@Override
	public int hashCode() {
		// This mixes the parent hash with phaseId, matching equals. For example, a parent hash of
		// 0 gives 53 * 371 + phaseId = 19663 + phaseId.
		return 53 * (53 * 7 + (this.ls != null ? this.ls.hashCode() : 0)) + this.phaseId;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (!(other instanceof LSPhase)) {
			return false;
		}
		// Two phases are equal when their solvers compare equal by native handle and their indices
		// match. Distinct LSPhase objects for the same index are therefore interchangeable as map
		// keys.
		return ((LSPhase) other).ls.equals(this.ls) && ((LSPhase) other).phaseId == this.phaseId;
	}
	//@}
}
