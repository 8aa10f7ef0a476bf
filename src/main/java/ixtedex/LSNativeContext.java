package ixtedex;

/**
 * An LSNativeContext is an execution context used in native functions. It
 * is a wrapper between Java code and the actual native C++ buffer given as a
 * parameter of the callback. The Java LSNativeContext can be used
 * to access c++ buffers in JNI.
 *
 */
public class LSNativeContext {

    /**
     * Only ls is set here. buffer keeps its default of 0 until assigned, and every read passes its
     * current value to native.
     */
    LSNativeContext(IxteDex ls) {
        this.ls = ls;
    }

    IxteDex ls;

    /**
     * Underlying C++ pointer of buffer 
     */
    long buffer;

    /**
     * Returns an object representing IxteDex
     */
    public IxteDex getIxteDex() {
        ls.checkEnv();
        return ls;
    }

    /**
     * Returns true if the elements of the context are boolean values otherwise false
     */
    public boolean isBool(int index) {
        ls.checkEnv();
        // As in LSArray, index selects one element to test, not the whole context.
        return IxteDexJNI.buffer_is_bool(buffer, index);
    }

    /**
     * Returns true if the elements of the context are integer values otherwise false
     */
    public boolean isInt(int index) {
        ls.checkEnv();
        return IxteDexJNI.buffer_is_int(buffer, index);
    }

    /**
     * Returns true if the elements of the context are real values otherwise false
     */
    public boolean isDouble(int index) {
        ls.checkEnv();
        return IxteDexJNI.buffer_is_double(buffer, index);
    }

    /**
     * Returns true if the elements of the context are collections otherwise false
     */
    public boolean isCollection(int index) {
        ls.checkEnv();
        return IxteDexJNI.buffer_is_collection(buffer, index);
    }

    /**
     * Returns true if the elements of the context are arrays otherwise false
     */
    public boolean isArray(int index) {
        ls.checkEnv();
        return IxteDexJNI.buffer_is_array(buffer, index);
    }

    /**
     * Gets the integer value of the element at the given position in the context
     */
    public long getIntValue(int index) {
        ls.checkEnv();
        return IxteDexJNI.buffer_get_int_value(buffer, index);
    }

    /**
     * Gets the real value of the element at the given position in the context
     */
    public double getDoubleValue(int index) {
        ls.checkEnv();
        return IxteDexJNI.buffer_get_double_value(buffer, index);
    }

    /**
     * Gets the collection value at the given position in the context
     */
    public LSCollection getCollectionValue(int index) {
        ls.checkEnv();
        IxteDexJNI.buffer_check_is_collection(buffer, index);
        // The type is checked before the buffer is fetched. The result is built with exprId -1, so
        // it is not tied to any expression.
        return new LSCollection(ls, IxteDexJNI.buffer_get_buffer_value(buffer, index));
    }

    /**
     * Gets the array value at the given position in the context
     */
    public LSArray getArrayValue(int index) {
        ls.checkEnv();
        IxteDexJNI.buffer_check_is_array(buffer, index);
        // The nested array shares this context's IxteDex.
        return new LSArray(ls, IxteDexJNI.buffer_get_buffer_value(buffer, index));
    }

    /**
     * Gets the number of elements in the context
     */
    public int count() {
        ls.checkEnv();
        return IxteDexJNI.buffer_count(buffer);
    }

    /**
     * Fast copy to long Java array from contiguous IxteDex array
     *
     * @param dest : returned long array
     */
    public void copyTo(long[] dest) {
        ls.checkEnv();
        // The caller allocates dest, for example with count() elements. The native call fills it
        // in place.
        IxteDexJNI.buffer_copy_int_values(buffer, dest);
    }

    /**
     * Fast copy to double Java array from contiguous IxteDex array
     *
     * @param dest : returned double array
     */
    public void copyTo(double[] dest) {
        ls.checkEnv();
        // Same as the long overload, but for real values.
        IxteDexJNI.buffer_copy_double_values(buffer, dest);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + (ls != null ? ls.hashCode() : 0);
        // This uses the same 64-bit folding as LSArray. buffer is not final, so the hash and
        // equality change when it is reassigned. Don't keep a context as a map key across such a
        // change.
        hash = 53 * hash + (int) (this.buffer ^ (this.buffer >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LSNativeContext)) {
            return false;
        }
        return ((LSNativeContext) obj).ls.equals(ls) && ((LSNativeContext) obj).buffer == this.buffer;
    }
}
