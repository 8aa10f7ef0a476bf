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
}
