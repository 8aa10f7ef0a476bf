package ixtedex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/** \brief This class represents the IxteDex java class
 */
public class IxteDex implements AutoCloseable {

	/**
	 * Each thread gets its own context for native function calls, so concurrent evaluations never
	 * overwrite each other's buffer field.
	 */
	final ThreadLocal<LSNativeContext> threadContext = new ThreadLocal<LSNativeContext>();

	/**
	 * These records keep each registered LSCallback reachable from Java while native code holds a
	 * hook to it.
	 */
	final List<LSCallbackInfos> callbacks = new ArrayList<LSCallbackInfos>(); /**< references to the java callbacks registered on the c++ side*/

	/**
	 * Every hook reference ever created stays here until delete frees it, including hooks whose
	 * callback was removed.
	 */
	final List<Long> hooks = new ArrayList<Long>();

	/**
	 * A value of 0 means deleted. The field is volatile so a delete on one thread is seen by
	 * checkEnv on others.
	 */
	volatile long bsolver;         /**< The internal core JNI IxteDex object */

	/** Check that the object is valid to perform an operation
	   (it has not been deleted). */
	void checkEnv() {
		if (bsolver == 0) {
			throw new LSException(LSErrorCode.Api, "IxteDex", 0, "checkEnv", "Cannot call this method on a deleted environment");
		}
	}
	/**
	 * Map exceptions thrown on the C++ side to Java exceptions.
	 */
	static private long exceptionHookPtr = IxteDexJNI.get_java_exception_hook_ptr(); /**< Native pointer of the Java exception hook */
	/**
	 * Static initializers run in textual order, so both the pointer and the reference exist before
	 * the static block below registers them.
	 */
	static private long exceptionHookRef = IxteDexJNI.create_java_exception_hook();

	static {
		// Register the Java hook that handles C++ exceptions using LSException
		IxteDexJNI.set_exception_callback(exceptionHookPtr, exceptionHookRef);
	}
	/** \brief Build a new IxteDex instance

	   Create a new IxteDex instance.

	 */
	public IxteDex() {
		// The version check runs before native allocation, so a mismatch throws without creating a
		// native solver.
		checkVersion();
		bsolver = IxteDexJNI.create_solver();
	}
	
	private void checkVersion() {
		try {
			// The class loader returns the first MANIFEST.MF on the class path, which may belong
			// to another jar; the title check below filters that case.
			InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream("META-INF/MANIFEST.MF");
			if(resourceAsStream == null)
				return;
			Manifest manifest;
			try {
				manifest = new Manifest(resourceAsStream);
			} finally {
				resourceAsStream.close();
			}
			Attributes attributes = manifest.getMainAttributes();
			
			String jarSpecTitle = attributes.getValue(Attributes.Name.SPECIFICATION_TITLE);
			String jarSpecVersion = attributes.getValue(Attributes.Name.SPECIFICATION_VERSION);
			String nativeSpecVersion = LSVersion.getMajorVersionNumber() + "." + LSVersion.getMinorVersionNumber();
			if(!"ixtedex".equals(jarSpecTitle))
				return;
			if(jarSpecVersion == null || nativeSpecVersion == null)
				return;
			// Only "major.minor" is compared. For example, jar 10.5 against native 10.0 throws,
			// while patch differences pass.
			if(!jarSpecVersion.equals(nativeSpecVersion))
				throw new LSException(LSErrorCode.Api, "IxteDex.java", -1, "checkVersion", 
						"Version of the JAR file and version of the native library (ixtedexnativejava) are not identical. JAR file version: "
						+jarSpecVersion+", Native library version: "+nativeSpecVersion+". Check your class path and your library path to correct this problem.");
		} catch (IOException e) {
			// Do nothing in this case, the version check failed
		}
	}

	/** Release the native solver when the object is collected */
	@Override
	protected void finalize() throws Throwable {
		// delete is idempotent, so an explicit close before collection leaves nothing for finalize
		// to do.
		delete();
		super.finalize();
	}

	/** \brief Release IxteDex instance

	   Release IxteDex instance.

	 */
	public synchronized void delete() {
		// Together with synchronized, this early return makes repeated delete or close calls
		// no-ops.
		if (bsolver == 0) {
			return;
		}
		// The solver is released before its hooks, so no registered callback can still point at a
		// freed hook.
		IxteDexJNI.delete_solver(bsolver);
		for (Long hook : hooks) {
			IxteDexJNI.delete_java_hook(hook);
		}
		hooks.clear();
		// Zeroing the handle last makes every later checkEnv throw.
		bsolver = 0;
	}

	/** \brief Close IxteDex instance

	   Close IxteDex instance.

	 */
	@Override
	public void close() {
		delete();
	}

	/** \brief Return the state of the solver

		The state is returned as a LSState value.

	 */
	public LSState getState() {
		checkEnv();
		int state = IxteDexJNI.get_state(bsolver);
		// The native state code is used as an ordinal, so the LSState constants must match native
		// order.
		return LSState.values()[state];
	}

	/** \brief Access to model methods and expressions

	   \return the model of the given solver

	 */
	public LSModel getModel() {
		checkEnv();
		return new LSModel(this);
	}

	/** \brief Return a param instance

	   \return a param instance

	 */
	public LSParam getParam() {
		checkEnv();
		return new LSParam(this);
	}

	/** \brief Run the solver.

	 */
	public void solve() {
		checkEnv();
		IxteDexJNI.solve(bsolver);
	}

	/** \brief Return an analysis on potential reasons for the inconsistency

	   \return an instance of LSInconsistency

	 */
	public LSInconsistency computeInconsistency() {
		checkEnv();
		IxteDexJNI.compute_inconsistency(bsolver);
		// getModel repeats checkEnv; the inconsistency is computed natively before the wrapper is
		// built.
		return new LSInconsistency(getModel());
	}

	/** \brief Terminate the solve method.

	 */
	public void stop() {
		checkEnv();
		IxteDexJNI.stop(bsolver);
	}

	/** \brief Add a new LSPhase.

		\return an instance of LSPhase

	 */
	public LSPhase createPhase() {
		checkEnv();
		// add_phase returns the new phase index, which the LSPhase constructor then validates.
		return new LSPhase(this, IxteDexJNI.add_phase(bsolver));
	}

	/** \brief Return a phase with a given id.

		\return an instance of LSPhase

		\param[in] phaseIndex : index in solve

	 */
	public LSPhase getPhase(int phaseIndex) {
		checkEnv();
		// An out-of-range index is rejected by the native index check inside the LSPhase
		// constructor.
		return new LSPhase(this, phaseIndex);
	}

	/** \brief Return the number of phases in solve

		\return the number of phases in solve

	 */
	public int getNbPhases() {
		checkEnv();
		return IxteDexJNI.nb_phases(bsolver);
	}

	/** \brief Access the current solution.

		\return an instance of LSSolution

	 */
	public LSSolution getSolution() {
		checkEnv();
		return new LSSolution(this);
	}

	/** \brief Get the statistics about the search.

		\return an instance of LSStatistics

	 */
	public LSStatistics getStatistics() {
		checkEnv();
		return new LSStatistics(this);
	}

	/** \brief Return a string representation of this solver.
	 */
	@Override
	public String toString() {
		checkEnv();
		StringBuilder stringBuilder = new StringBuilder();
		IxteDexJNI.solver_to_string(bsolver, stringBuilder);
		return stringBuilder.toString();
	}

	/** \brief Return a string summary of the model and solution.
	 */
	public String getInfo() {
		checkEnv();
		StringBuilder stringBuilder = new StringBuilder();
		IxteDexJNI.solver_info(bsolver, stringBuilder);
		return stringBuilder.toString();
	}

	/** \brief Export the current environment to file.

	   \param[in] path : path to file where the environment will be saved

	 */
	public void saveEnvironment(String path) {
		checkEnv();
		// The path is passed through a StringBuilder; a null path throws NullPointerException
		// here.
		IxteDexJNI.save_environment(bsolver, new StringBuilder(path));
	}

	/** \brief Load an environment file into the current solver.

	   \param[in] filename : path to environment file to load

	 */
	public void loadEnvironment(String filename) {
		checkEnv();
		IxteDexJNI.load_environment(bsolver, new StringBuilder(filename));
	}

	/**
		\brief Add a java callback hook which will be called at certain stages of the solve (according to the LSCallbackType value).

		\param[in] type : the LSCallbackType of notification. This is chosen according to when you want to collect information from the solver.
		\param[in] callback : the LSCallback object which callback method will be called by IxteDex to collect information from the solver.

	 */
	public void addCallback(LSCallbackType type, LSCallback callback) {
		checkEnv();
		long callbackHookPtr = IxteDexJNI.get_java_callback_hook_ptr();
		long callbackHookRef = IxteDexJNI.create_java_callback_hook(this, callback);
		// The enum ordinal is the native callback type code, so the LSCallbackType order must
		// match native order.
		IxteDexJNI.add_callback(bsolver, type.ordinal(), callbackHookPtr, callbackHookRef);
		// The record lets removeCallback find this hook again and keeps the callback reachable.
		callbacks.add(new LSCallbackInfos(callback, type, callbackHookRef));
		hooks.add(callbackHookRef);
	}

	/**
		\brief Remove a java callback that was previously added to the IxteDex object.

		\param[in] type : the LSCallbackType of notification.
		\param[in] callback : the LSCallback object which callback method will be removed from the list of callbacks called by IxteDex.

	 */
	public boolean removeCallback(LSCallbackType type, LSCallback callback) {
		checkEnv();
		int removed = 0;
		long callbackHookPtr = IxteDexJNI.get_java_callback_hook_ptr();
		Iterator<LSCallbackInfos> it = callbacks.iterator();
		while (it.hasNext()) {
			LSCallbackInfos callbackInfos = it.next();
			// Matching is by identity, not equals, and every match is removed. For example, the
			// same callback added twice for one type loses both registrations and the method
			// returns true.
			if (callbackInfos.callback == callback && callbackInfos.type == type) {
				it.remove();
				IxteDexJNI.remove_callback_2(bsolver, type.ordinal(), callbackHookPtr, callbackInfos.hook);
				removed++;
			}
		}
		return removed > 0;
	}

	@Override
	public int hashCode() {
		// The 64-bit handle is folded into an int, matching equals on bsolver. Deleted solvers all
		// have handle 0, hash to 267 and compare equal.
		return 89 * 3 + (int) (this.bsolver ^ (this.bsolver >>> 32));
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (!(other instanceof IxteDex)) {
			return false;
		}
		return ((IxteDex) other).bsolver == this.bsolver;
	}

	// ****** HOOK FUNCTIONS ********//
	// ****** EXCEPTION HOOK CALLED BY THE C++ SIDE ********//

	/**
	 * Transform exceptions thrown from the C++ side into a LSException
	 * exception to provide actual information on the location of the error.
	 */
	static void exceptionHook(int errorCode, String message, String fileName, String functionName, int line) {
		// The native error code maps to LSErrorCode by ordinal. Throwing here surfaces the native
		// failure as an LSException in the Java caller.
		throw new LSException(LSErrorCode.values()[errorCode], fileName, line, functionName, message);
	}

	// ****** NATIVE FUNCTIONS HOOKS ********//
	double nativeFunctionHook(long ptr, LSNativeFunction nf) {
		// The context is created lazily, once per thread, and then reused on later calls.
		if(threadContext.get() == null) {
			threadContext.set(new LSNativeContext(this));
		}
		final LSNativeContext context = threadContext.get();
		// The buffer is set before the call so the function reads this invocation's native
		// arguments.
		context.buffer = ptr;
		return nf.call(context);
	}

	// ****** CALLBACK HOOKS ********//
	// Forward the callback to the corresponding LSCallback instance
	void callbackHook(int type, LSCallback callback) {
		// The native type code is mapped back to LSCallbackType by ordinal.
		callback.callback(this, LSCallbackType.values()[type]);
	}

	/** Contains Java object that are necessary to maintain a LSCallback object.
	 * For each addCallback call, a new callback hook is created and added, and
	 * all the associated java objects added to this container to ensure that
	 * they won't be garbage collected.
	 */
	private class LSCallbackInfos {

		LSCallback callback;
		LSCallbackType type;
		long hook;

		public LSCallbackInfos(LSCallback callback, LSCallbackType type, long hook) {
			this.callback = callback;
			this.type = type;
			this.hook = hook;
		}
	}
}
