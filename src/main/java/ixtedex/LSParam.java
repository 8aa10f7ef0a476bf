package ixtedex;

/**
 * An LSParam is a wrapper in the JVM for the parameters of a IxteDex
 * instance.
 */
public class LSParam {

    /**
     * No parameter values are held here; every getter and setter reads or writes the solver's
     * state through bsolver.
     */
    private final IxteDex ls;
    
    LSParam(IxteDex ls) {
        this.ls = ls;
    }
    
    /**
     * Returns the holding IxteDex instance.
     *
     * @return IxteDex object
     */
    public IxteDex getIxteDex() {
        ls.checkEnv();
        return ls;
    }

    /**
     * Seed for the random number generator. Allows reproducibility.
     *
     * @param seed The seed.
     */
    public void setSeed(int seed) {
        ls.checkEnv();
        IxteDexJNI.set_seed(ls.bsolver, seed);
    }

    /**
     * Seed for the random number generator. Allows reproducibility.
     *
     * @return The seed.
     */
    public int getSeed() {
        ls.checkEnv();
        return IxteDexJNI.get_seed(ls.bsolver);
    }

    /**
     * Number of threads.
     *
     * @param nbThreads The number of threads.
     */
    public void setNbThreads(int nbThreads) {
        ls.checkEnv();
        IxteDexJNI.set_nb_threads(ls.bsolver, nbThreads);
    }

    /**
     * Number of threads.
     *
     * @return The number of threads.
     */
    public int getNbThreads() {
        ls.checkEnv();
        return IxteDexJNI.get_nb_threads(ls.bsolver);
    }

    /**
     * Limit of run time in seconds.
     *
     * @param timeLimit The time limit.
     */
    public void setTimeLimit(int timeLimit) {
        ls.checkEnv();
        IxteDexJNI.set_time_limit(ls.bsolver, timeLimit);
    }

    /**
     * Limit of run time in seconds.
     *
     * @return The time limit.
     */
    public int getTimeLimit() {
        ls.checkEnv();
        return IxteDexJNI.get_time_limit(ls.bsolver);
    }

    /**
     * Limit of iterations.
     *
     * @param iterationLimit The iteration limit.
     */
    public void setIterationLimit(long iterationLimit) {
        ls.checkEnv();
        IxteDexJNI.set_iteration_limit(ls.bsolver, iterationLimit);
    }

    /**
     * Limit of iterations.
     *
     * @return The iteration limit.
     */
    public long getIterationLimit() {
        ls.checkEnv();
        return IxteDexJNI.get_iteration_limit(ls.bsolver);
    }

    /**
     * Obsolete, kept for compatibility.
     *
     * @param annealingLevel The annealing level.
     */
    @Deprecated
    public void setAnnealingLevel(int annealingLevel) {
        ls.checkEnv();
        // Still forwarded to native despite being deprecated.
        IxteDexJNI.set_annealing_level(ls.bsolver, annealingLevel);
    }

    /**
     * Obsolete, kept for compatibility.
     *
     * @return The annealing level.
     */
    @Deprecated
    public int getAnnealingLevel() {
        ls.checkEnv();
        return IxteDexJNI.get_annealing_level(ls.bsolver);
    }

    /**
     * Verbosity.
     *
     * @param verbosity The verbosity level.
     */
    public void setVerbosity(int verbosity) {
        ls.checkEnv();
        IxteDexJNI.set_verbosity(ls.bsolver, verbosity);
    }

    /**
     * Verbosity.
     *
     * @return The verbosity level.
     */
    public int getVerbosity() {
        ls.checkEnv();
        return IxteDexJNI.get_verbosity(ls.bsolver);
    }

    /**
     * Defines an objective threshold.
     *
     * @param objectiveNum The objective index.
     * @param threshold The threshold.
     */
    public void setObjectiveThreshold(int objectiveNum, long threshold) {
        ls.checkEnv();
        // This is the same native call as setIntObjectiveThreshold. With an int literal,
        // setObjectiveThreshold(0, 10) picks this long overload over the double one, because long
        // is the more specific widening.
        IxteDexJNI.set_int_objective_threshold(ls.bsolver, objectiveNum, threshold);
    }

    /**
     * Defines an objective threshold.
     *
     * @param objectiveNum The objective index.
     * @param threshold The threshold.
     */
    public void setObjectiveThreshold(int objectiveNum, double threshold) {
        ls.checkEnv();
        // This is the same native call as setDoubleObjectiveThreshold; a literal such as 10.0
        // selects it.
        IxteDexJNI.set_double_objective_threshold(ls.bsolver, objectiveNum, threshold);
    }
    
    /**
     * Defines an objective threshold.
     *
     * @param objectiveNum The objective index.
     * @param threshold The threshold.
     */
    public void setIntObjectiveThreshold(int objectiveNum, long threshold) {
        ls.checkEnv();
        IxteDexJNI.set_int_objective_threshold(ls.bsolver, objectiveNum, threshold);
    }

    /**
     * Defines an objective threshold.
     *
     * @param objectiveNum The objective index.
     * @param threshold The threshold.
     */
    public void setDoubleObjectiveThreshold(int objectiveNum, double threshold) {
        ls.checkEnv();
        IxteDexJNI.set_double_objective_threshold(ls.bsolver, objectiveNum, threshold);
    }
    /**
     * Returns threshold defined for an objective.
     *
     * @param objectiveNum The objective index.
     * @return The threshold (only value if defined into the Java long type)
     */
    public long getObjectiveThreshold(int objectiveNum) {
        ls.checkEnv();
        // This is the same as getIntObjectiveThreshold. Use getDoubleObjectiveThreshold to read a
        // floating point threshold.
        return IxteDexJNI.get_int_objective_threshold(ls.bsolver, objectiveNum);
    }

    /**
     * Returns threshold defined for an objective.
     *
     * @param objectiveNum The objective index.
     * @return The threshold (only value if defined into the Java long type)
     */
    public long getIntObjectiveThreshold(int objectiveNum) {
        ls.checkEnv();
        return IxteDexJNI.get_int_objective_threshold(ls.bsolver, objectiveNum);
    }

    /**
     * Returns threshold defined for an objective.
     *
     * @param objectiveNum The objective index.
     * @return The threshold (only value if defined into the Java double type)
     */
    public double getDoubleObjectiveThreshold(int objectiveNum) {
        ls.checkEnv();
        return IxteDexJNI.get_double_objective_threshold(ls.bsolver, objectiveNum);
    }
    
    /**
     * Time between two displays of solver information.
     *
     * @param timeBetweenDisplays The time between displays in seconds.
     */
    public void setTimeBetweenDisplays(int timeBetweenDisplays) {
        ls.checkEnv();
        IxteDexJNI.set_time_between_displays(ls.bsolver, timeBetweenDisplays);
    }

    /**
     * Time between two displays of solver information.
     *
     * @return The time between displays in seconds.
     */
    public int getTimeBetweenDisplays() {
        ls.checkEnv();
        return IxteDexJNI.get_time_between_displays(ls.bsolver);
    }

    /**
     * Time between when early execution callbacks are called.
     *
     * @param timeBetweenTicks The time between ticks in seconds.
     */
    public void setTimeBetweenTicks(int timeBetweenTicks) {
        ls.checkEnv();
        IxteDexJNI.set_time_between_ticks(ls.bsolver, timeBetweenTicks);
    }

    /**
     * Time between when early execution callbacks are called.
     *
     * @return The time between ticks in seconds.
     */
    public int getTimeBetweenTicks() {
        ls.checkEnv();
        return IxteDexJNI.get_time_between_ticks(ls.bsolver);
    }

    /**
     * Number of iterations between when early execution callbacks are called.
     *
     * @param interval Granularity of the callback call.
     */
    public void setIterationBetweenTicks(long interval) {
        ls.checkEnv();
        // The iteration interval is a long, like the iteration limit, while the time-based
        // settings take int seconds.
        IxteDexJNI.set_iteration_between_ticks(ls.bsolver, interval);
    }

    /**
     * Number of iterations between when early execution callbacks are called.
     *
     * @return The iteration interval.
     */
    public long getIterationBetweenTicks() {
        ls.checkEnv();
        return IxteDexJNI.get_iteration_between_ticks(ls.bsolver);
    }

    /**
     * File where to write all logs.
     *
     * @param logFile The name of the log file.
     */
    public void setLogFile(String logFile) {
        ls.checkEnv();
        // A null file name throws NullPointerException when the StringBuilder is built.
        IxteDexJNI.set_log_file(ls.bsolver, new StringBuilder(logFile));
    }

    /**
     * File where to write all logs.
     *
     * @return The name of the log file.
     */
    public String getLogFile() {
        ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        // The native call fills the empty builder with the file name.
        IxteDexJNI.get_log_file(ls.bsolver, buffer);
        return buffer.toString();
    }

    /**
     * Set an advanced parameter using an integer value.
     *
     * @param paramName The name of the parameter.
     * @param paramValue The value of the parameter.
     */
    public void setAdvancedParam(String paramName, int paramValue) {
        ls.checkEnv();
        // The overload is picked by the value's type: setAdvancedParam(name, 5) sets an integer,
        // 5.0 sets a floating point value, and "5" sets a string parameter.
        IxteDexJNI.set_advanced_param(ls.bsolver, new StringBuilder(paramName), paramValue);
    }

    /**
     * Returns an advanced parameter using an integer value.
     *
     * @param paramName The name of the parameter.
     * @return The integer value of the parameter.
     */
    public int getAdvancedParam(String paramName) {
        ls.checkEnv();
        // This passes 0 as the default, the same as calling getAdvancedParam(name, 0).
        return IxteDexJNI.get_advanced_param(ls.bsolver, new StringBuilder(paramName), 0);
    }
    
    /**
     * Returns an advanced parameter using an integer value.
     *
     * @param paramName The name of the parameter.
     * @param defaultValue The default value of the parameter.
     * @return The integer value of the parameter.
     */
    public int getAdvancedParam(String paramName, int defaultValue) {
        ls.checkEnv();
        // The default's type picks the getter: getAdvancedParam(name, 0) calls the int getter and
        // getAdvancedParam(name, 0.0) calls the double one. Each goes to a different native
        // function.
        return IxteDexJNI.get_advanced_param(ls.bsolver, new StringBuilder(paramName), defaultValue);
    }

    /**
     * Sets an advanced parameter using a floating point value.
     *
     * @param paramName The name of the parameter.
     * @param paramValue The value of the parameter.
     */
    public void setAdvancedParam(String paramName, double paramValue) {
        ls.checkEnv();
        IxteDexJNI.set_advanced_double_param(ls.bsolver, new StringBuilder(paramName), paramValue);
    }

    /**
     * Returns an advanced parameter using a floating point value.
     *
     * @param paramName The name of the parameter.
     * @param defaultValue The default value of the parameter.
     * @return The floating point value of the parameter.
     */
    public double getAdvancedParam(String paramName, double defaultValue) {
        ls.checkEnv();
        return IxteDexJNI.get_advanced_double_param(ls.bsolver, new StringBuilder(paramName), defaultValue);
    }

    /**
     * Sets an advanced parameter using a string value.
     *
     * @param paramName The name of the parameter.
     * @param paramValue The value of the parameter.
     */
    public void setAdvancedParam(String paramName, String paramValue) {
        ls.checkEnv();
        IxteDexJNI.set_advanced_str_param(ls.bsolver, new StringBuilder(paramName),
                new StringBuilder(paramValue));
    }

    /**
     * Returns an advanced parameter using a string value.
     *
     * @param paramName The name of the parameter.
     * @param defaultValue The default value of the parameter.
     * @return The string value of the parameter.
     */
    public String getAdvancedParam(String paramName, String defaultValue) {
        ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        // Both the name and the default are wrapped, so a null for either throws
        // NullPointerException. The value is written into buffer.
        IxteDexJNI.get_advanced_str_param(ls.bsolver, new StringBuilder(paramName),
                new StringBuilder(defaultValue), buffer);
        return buffer.toString();
    }

    /**
     * Returns a formatted string representing the parameters.
     *
     * @return Display of parameters.
     */
    @Override
    public String toString() {
        ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        IxteDexJNI.param_to_string(ls.bsolver, buffer);
        return buffer.toString();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Only ls enters the hash, matching equals, so any two LSParam objects for the same
        // IxteDex are equal.
        hash = 53 * hash + (this.ls != null ? this.ls.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LSParam)) {
            return false;
        }
        return ((LSParam) obj).ls.equals(this.ls);
    }
}
