/*
 * Carries an engine refusal as an unchecked exception whose message is built once from all five
 * details.
 */
package ixtedex;

/** \brief Exception thrown when IxteDex refuses a call.

   The message names the error code, the explanation, the function, the file and the line.
 */
public class LSException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** \brief Construct an LSException

	   \param[in] code : the kind of error
	   \param[in] fileName : file where the error was raised
	   \param[in] line : line where the error was raised
	   \param[in] functionName : function that raised the error
	   \param[in] explanation : what went wrong
	 */
	public LSException(LSErrorCode code, String fileName, int line, String functionName, String explanation) {
		super(code + ": " + explanation + " (function " + functionName + ", file " + fileName + ", line " + line + ")");
	}
}
