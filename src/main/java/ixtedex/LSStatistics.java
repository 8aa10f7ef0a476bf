package ixtedex;

/** \brief This class gives access to the statistics of the solver and their methods.
 */
public class LSStatistics {

	private final IxteDex ls; /**< The parent ixtedex instance */

	/** \name Methods */
	//@{

	/** \brief Construct an Statistics instance

	   \param[in] ls : ixtedex instance
	 */
	LSStatistics(IxteDex ls) {
		// Check that ls is not a pointer to a paused or stopped solver
		IxteDexJNI.check_paused_or_stopped(ls.bsolver);
		// Creation requires a solver that is not paused or stopped; the native check throws
		// otherwise.
		this.ls = ls;
	}

	/** \brief Return the parent ixtedex instance */
	public IxteDex getIxteDex() {
		ls.checkEnv();
		return ls;
	}

	/** \brief Give the solver running time */
	public int getRunningTime() {
		ls.checkEnv();
		// Each getter reads the live native counter, with no caching, so successive calls can
		// differ while a solve is running.
		return IxteDexJNI.stats_get_running_time(ls.bsolver);
	}

	/** \brief Give the total number of iterations */
	public long getNbIterations() {
		ls.checkEnv();
		return IxteDexJNI.stats_get_nb_iterations(ls.bsolver);
	}

	/** \brief Give the total number of moves */
	public long getNbMoves() {
		ls.checkEnv();
		return IxteDexJNI.stats_get_nb_moves(ls.bsolver);
	}

	/** \brief Give the total number of accepted moves */
	public long getNbAcceptedMoves() {
		ls.checkEnv();
		return IxteDexJNI.stats_get_nb_accepted_moves(ls.bsolver);
	}

	/** \brief Give the total number of improving moves */
	public long getNbImprovingMoves() {
		ls.checkEnv();
		return IxteDexJNI.stats_get_nb_improving_moves(ls.bsolver);
	}

	/** \brief Give the total number of rejected moves */
	public long getNbRejectedMoves() {
		ls.checkEnv();
		return IxteDexJNI.stats_get_nb_rejected_moves(ls.bsolver);
	}

	/** \brief Give the total number of infeasible moves */
	public long getNbInfeasibleMoves() {
		ls.checkEnv();
		return IxteDexJNI.stats_get_nb_infeasible_moves(ls.bsolver);
	}

	/** \brief Give the percent of accepted moves */
	public double getPercentAcceptedMoves() {
		ls.checkEnv();
		return IxteDexJNI.stats_get_percent_accepted_moves(ls.bsolver);
	}

	/** \brief Give the percent of improving moves */
	public double getPercentImprovingMoves() {
		ls.checkEnv();
		return IxteDexJNI.stats_get_percent_improving_moves(ls.bsolver);
	}

	/** \brief Give the percent of rejected moves */
	public double getPercentRejectedMoves() {
		ls.checkEnv();
		return IxteDexJNI.stats_get_percent_rejected_moves(ls.bsolver);
	}

	/** \brief Give the percent of infeasible moves */
	public double getPercentInfeasibleMoves() {
		ls.checkEnv();
		return IxteDexJNI.stats_get_percent_infeasible_moves(ls.bsolver);
	}

	/** \brief Return a string representation of this object.
	 */
	@Override
	public String toString() {
		ls.checkEnv();
		StringBuilder stringBuilder = new StringBuilder();
		// The native side fills the builder; a fresh builder per call keeps the outputs of
		// separate calls apart.
		IxteDexJNI.stats_to_string(ls.bsolver, stringBuilder);
		return stringBuilder.toString();
	}

	/** \brief Return a string summary of the statistics
	 */
	public String getInfo() {
		ls.checkEnv();
		StringBuilder stringBuilder = new StringBuilder();
		IxteDexJNI.stats_info(ls.bsolver, stringBuilder);
		return stringBuilder.toString();
	}
	//@}

	/** \anchor LSStatisticsOperators
	   \name Operators
	   Comparison operators.
	 */
	//@{
	@Override
	public int hashCode() {
		// The hash depends only on the parent solver (177 plus its hash), matching equals.
		return 59 * 3 + (this.ls != null ? this.ls.hashCode() : 0);
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (!(other instanceof LSStatistics)) {
			return false;
		}
		// All statistics views of one solver are equal, because they read the same native
		// counters.
		return ((LSStatistics) other).ls.equals(this.ls);
	}
	//@}
}
