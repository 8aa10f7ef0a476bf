/*
 * Declares every native entry point of the engine as package-private static methods, so only the
 * wrapper classes call them. The solver is a long handle, expressions and phases are int indexes
 * within it, and array, collection and argument values are long buffer handles read with the
 * buffer_ methods. Text travels both ways through StringBuilder: a name, path or parameter value
 * is passed in, and a result is written into a fresh buffer that the caller then reads. Refusals
 * come back as exceptions raised through the exception hook rather than as return codes.
 */
package ixtedex;

/**
 * The JNI bridge to the native solver engine. Every wrapper class hands its native handles (solver,
 * expression index, buffer, hook) to these methods. Text goes in and out through StringBuilders.
 */
class IxteDexJNI {

	static {
		// Runs once, when the class is first used; if the library is not on the library path,
		// every native call here fails with UnsatisfiedLinkError.
		System.loadLibrary("ixtedexnativejava");
	}

	// Version and hooks
	static native int get_major_version_number();
	static native int get_minor_version_number();
	/**
	 * Hooks come in pairs: the ptr getter takes no argument, so all solvers share it, while each
	 * create_ call makes a separate ref bound to the given objects.
	 */
	static native long get_java_exception_hook_ptr();
	static native long create_java_exception_hook();
	/**
	 * Native errors reach Java through this hook as LSException, whose code indexes
	 * LSErrorCode.values(); the message keeps the native function name, e.g.
	 * check_paused_or_stopped.
	 */
	static native void set_exception_callback(long hookPtr, long hookRef);
	static native long get_java_callback_hook_ptr();
	/**
	 * The IxteDex passed here is what the callback later receives as its solver argument.
	 */
	static native long create_java_callback_hook(IxteDex ls, LSCallback callback);
	static native long get_java_native_function_hook_ptr();
	static native long create_java_native_function_hook(IxteDex ls, LSNativeFunction function);
	/**
	 * Frees one ref made by a create_ call; the paired ptr is not freed.
	 */
	static native void delete_java_hook(long hookRef);

	// Solver
	static native long create_solver();
	/**
	 * The handle is invalid afterwards; the wrappers call checkEnv before each native call, so
	 * calls after close throw LSException instead of reaching here.
	 */
	static native void delete_solver(long solver);
	/**
	 * Returns a code that indexes LSState.values(): 0 Modeling, 1 Running, 2 Paused, 3 Stopped.
	 */
	static native int get_state(long solver);
	static native void check_not_running(long solver);
	/**
	 * Throws unless the solve is paused or stopped, so a solver still modeling is refused, as
	 * getPhase shows.
	 */
	static native void check_paused_or_stopped(long solver);
	static native void solve(long solver);
	static native void stop(long solver);
	/**
	 * Must run before inconsistency_nb_causes and inconsistency_get_cause, which read its result;
	 * each cause is an expression index.
	 */
	static native void compute_inconsistency(long solver);
	static native int inconsistency_nb_causes(long solver);
	static native int inconsistency_get_cause(long solver, int index);
	static native void inconsistency_to_string(long solver, StringBuilder buffer);
	/**
	 * type is the LSCallbackType ordinal; removal passes the same type and hook pair.
	 */
	static native void add_callback(long solver, int type, long hookPtr, long hookRef);
	static native void remove_callback_2(long solver, int type, long hookPtr, long hookRef);
	static native void solver_to_string(long solver, StringBuilder buffer);
	static native void solver_info(long solver, StringBuilder buffer);
	/**
	 * The path goes in as a StringBuilder; a file that cannot be written or read raises a File
	 * error.
	 */
	static native void save_environment(long solver, StringBuilder path);
	static native void load_environment(long solver, StringBuilder path);

	// Model
	static native int create_expression(long solver, int operator);
	static native int create_int_constant(long solver, long value);
	static native int create_double_constant(long solver, double value);
	static native int create_native_function(long solver, long hookPtr, long hookRef);
	static native void add_constraint(long solver, int expr);
	/**
	 * direction is 0 to minimize and 1 to maximize, as LSModel passes it.
	 */
	static native void add_objective(long solver, int expr, int direction);
	static native void close_model(long solver);

	// Expressions
	static native void expr_check_index(long solver, int expr);
	static native int expr_get_operator(long solver, int expr);
	static native boolean expr_is_constant(long solver, int expr);
	static native boolean expr_is_decision(long solver, int expr);
	static native boolean expr_is_constraint(long solver, int expr);
	static native boolean expr_is_objective(long solver, int expr);
	static native boolean expr_is_double(long solver, int expr);
	static native boolean expr_is_int(long solver, int expr);
	static native boolean expr_is_bool(long solver, int expr);
	static native boolean expr_is_array(long solver, int expr);
	static native boolean expr_is_collection(long solver, int expr);
	static native boolean expr_is_function(long solver, int expr);
	static native void expr_add_operand(long solver, int expr, int operand);
	static native int expr_get_operand(long solver, int expr, int index);
	static native void expr_set_operand(long solver, int expr, int index, int operand);
	static native int expr_nb_operands(long solver, int expr);
	/**
	 * Setting a decision value updates every expression built from it, as ModelTest shows.
	 */
	static native void expr_set_int_value(long solver, int expr, long value);
	static native void expr_set_double_value(long solver, int expr, double value);
	static native long expr_get_int_value(long solver, int expr);
	static native double expr_get_double_value(long solver, int expr);
	static native void expr_check_is_collection(long solver, int expr);
	static native void expr_check_is_array(long solver, int expr);
	/**
	 * Returns a buffer handle for an array or collection value, read through the buffer_ methods
	 * below.
	 */
	static native long expr_get_buffer_value(long solver, int expr);
	static native void expr_collection_add(long solver, int expr, long value);
	static native void expr_collection_clear(long solver, int expr);
	static native boolean expr_is_violated(long solver, int expr);
	static native boolean expr_is_undefined(long solver, int expr);
	static native void expr_set_name(long solver, int expr, StringBuilder name);
	static native boolean expr_is_named(long solver, int expr);
	static native void expr_get_name(long solver, int expr, StringBuilder buffer);
	static native void expr_to_string(long solver, int expr, StringBuilder buffer);
	static native void expr_info(long solver, int expr, StringBuilder buffer);

	// Buffers of arrays, collections and native function arguments
	static native int buffer_count(long buffer);
	/**
	 * index is a position within the buffer, from 0 to buffer_count minus 1; a position past the
	 * end is refused.
	 */
	static native boolean buffer_is_bool(long buffer, int index);
	static native boolean buffer_is_int(long buffer, int index);
	static native boolean buffer_is_double(long buffer, int index);
	static native boolean buffer_is_array(long buffer, int index);
	static native boolean buffer_is_collection(long buffer, int index);
	static native void buffer_check_is_array(long buffer, int index);
	static native void buffer_check_is_collection(long buffer, int index);
	static native long buffer_get_int_value(long buffer, int index);
	static native double buffer_get_double_value(long buffer, int index);
	/**
	 * A nested array yields a further buffer handle, e.g. the inner array at position 0 of {{1,
	 * 2}, {0.5}, 7}.
	 */
	static native long buffer_get_buffer_value(long buffer, int index);
	static native boolean buffer_contains_int_value(long buffer, long value);
	/**
	 * Fills dest from the start and copies only as many leading values as dest holds, as HookTest
	 * shows with arrays of length 2 and 1.
	 */
	static native void buffer_copy_int_values(long buffer, long[] dest);
	static native void buffer_copy_double_values(long buffer, double[] dest);
	static native void buffer_to_string(long buffer, StringBuilder buffer2);

	// Parameters
	static native void set_seed(long solver, int seed);
	static native int get_seed(long solver);
	static native void set_nb_threads(long solver, int nbThreads);
	static native int get_nb_threads(long solver);
	static native void set_time_limit(long solver, int timeLimit);
	static native int get_time_limit(long solver);
	static native void set_iteration_limit(long solver, long iterationLimit);
	static native long get_iteration_limit(long solver);
	static native void set_annealing_level(long solver, int annealingLevel);
	static native int get_annealing_level(long solver);
	static native void set_verbosity(long solver, int verbosity);
	static native int get_verbosity(long solver);
	static native void set_time_between_displays(long solver, int seconds);
	static native int get_time_between_displays(long solver);
	static native void set_time_between_ticks(long solver, int seconds);
	static native int get_time_between_ticks(long solver);
	static native void set_iteration_between_ticks(long solver, long iterations);
	static native long get_iteration_between_ticks(long solver);
	static native void set_log_file(long solver, StringBuilder logFile);
	static native void get_log_file(long solver, StringBuilder buffer);
	/**
	 * objective is the index of an objective already added; with none added, the call is refused.
	 */
	static native void set_int_objective_threshold(long solver, int objective, long threshold);
	static native void set_double_objective_threshold(long solver, int objective, double threshold);
	static native long get_int_objective_threshold(long solver, int objective);
	static native double get_double_objective_threshold(long solver, int objective);
	static native void set_advanced_param(long solver, StringBuilder name, int value);
	/**
	 * Returns defaultValue for a name never set, e.g. 7 for depth before it is set to 3.
	 */
	static native int get_advanced_param(long solver, StringBuilder name, int defaultValue);
	static native void set_advanced_double_param(long solver, StringBuilder name, double value);
	static native double get_advanced_double_param(long solver, StringBuilder name, double defaultValue);
	static native void set_advanced_str_param(long solver, StringBuilder name, StringBuilder value);
	/**
	 * The string value is written into buffer; it is defaultValue when name was never set.
	 */
	static native void get_advanced_str_param(long solver, StringBuilder name, StringBuilder defaultValue, StringBuilder buffer);
	static native void param_to_string(long solver, StringBuilder buffer);

	// Phases
	static native int add_phase(long solver);
	static native int nb_phases(long solver);
	/**
	 * Throws for a phase index outside 0 to nb_phases minus 1.
	 */
	static native void phase_check_index(long solver, int phase);
	static native void phase_set_time_limit(long solver, int phase, int timeLimit);
	static native int phase_get_time_limit(long solver, int phase);
	static native void phase_set_iteration_limit(long solver, int phase, long iterationLimit);
	static native long phase_get_iteration_limit(long solver, int phase);
	static native void phase_set_optimized_objective(long solver, int phase, int objective);
	static native int phase_get_optimized_objective(long solver, int phase);
	static native void phase_set_enabled(long solver, int phase, boolean enabled);
	static native boolean phase_is_enabled(long solver, int phase);
	static native void phase_to_string(long solver, int phase, StringBuilder buffer);

	// Solution and statistics
	static native int get_solution_status(long solver);
	static native long solution_get_int_objective_bound(long solver, int objective);
	static native double solution_get_double_objective_bound(long solver, int objective);
	static native void clear_solution(long solver);
	/**
	 * Statistics describe the latest solve, e.g. a solve stopped by a callback at its first tick
	 * of 10 reports 10 iterations.
	 */
	static native int stats_get_running_time(long solver);
	static native long stats_get_nb_iterations(long solver);
	static native long stats_get_nb_moves(long solver);
	static native long stats_get_nb_accepted_moves(long solver);
	static native long stats_get_nb_improving_moves(long solver);
	static native long stats_get_nb_rejected_moves(long solver);
	static native long stats_get_nb_infeasible_moves(long solver);
	static native double stats_get_percent_accepted_moves(long solver);
	static native double stats_get_percent_improving_moves(long solver);
	static native double stats_get_percent_rejected_moves(long solver);
	static native double stats_get_percent_infeasible_moves(long solver);
	static native void stats_to_string(long solver, StringBuilder buffer);
	static native void stats_info(long solver, StringBuilder buffer);
}
