package ixtedex;

/**
 * A function written in Java whose value a Call expression takes.
 */
public interface LSNativeFunction {

    /**
     * Computes the value of the function.
     *
     * @param context The arguments of the call
     * @return The value of the function
     */
    double call(LSNativeContext context);
}
