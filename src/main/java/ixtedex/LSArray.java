package ixtedex;

/**
 * An LSArray is a wrapper in the JVM around an array returned by : - IxteDex
 * expressions - IxteDex event handlers (value of a parameter or an
 * expression)
 */
public class LSArray {

    final IxteDex ls;
    final long barray;

    LSArray(IxteDex ls, long barray) {
        this.ls = ls;
        this.barray = barray;
    }

    /**
     * Returns the number of elements held by the array
     */
    public int count() {
        // Every public method calls ls.checkEnv() before passing the native handle to
        // IxteDexJNI. New methods should keep that order.
        ls.checkEnv();
        return IxteDexJNI.buffer_count(barray);
    }

    /**
     * Returns true if the elements of the array are boolean values otherwise
     * false
     */
    public boolean isBool(int index) {
        ls.checkEnv();
        // Despite the summary, this test applies to one element: index selects which element is
        // tested. The same holds for isInt, isDouble and isArray.
        return IxteDexJNI.buffer_is_bool(barray, index);
    }

    /**
     * Returns true if the elements of the array are integer values otherwise
     * false
     */
    public boolean isInt(int index) {
        ls.checkEnv();
        return IxteDexJNI.buffer_is_int(barray, index);
    }

    /**
     * Returns true if the elements of the array are real values otherwise
     * false
     */
    public boolean isDouble(int index) {
        ls.checkEnv();
        return IxteDexJNI.buffer_is_double(barray, index);
    }

    /**
     * Returns true if the elements of the array are arrays values otherwise
     * false
     */
    public boolean isArray(int index) {
        ls.checkEnv();
        return IxteDexJNI.buffer_is_array(barray, index);
    }

    /**
     * Gets the integer value of the element at the given position in the array
     */
    public long getIntValue(int index) {
        ls.checkEnv();
        return IxteDexJNI.buffer_get_int_value(barray, index);
    }

    /**
     * Gets the real value of the element at the given position in the array
     */
    public double getDoubleValue(int index) {
        ls.checkEnv();
        return IxteDexJNI.buffer_get_double_value(barray, index);
    }

    /**
     * Gets the array value of the element at the given position in the array
     */
    public LSArray getArrayValue(int index) {
        ls.checkEnv();
        // The nested array is wrapped with the same IxteDex, so its checkEnv calls and its
        // equality follow the parent's instance.
        return new LSArray(ls, IxteDexJNI.buffer_get_buffer_value(barray, index));
    }

    /**
     * Convert the array to a readable string.
     */
    @Override
    public String toString() {
        ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        // The native call writes the text into the empty builder, so only that text is returned.
        IxteDexJNI.buffer_to_string(barray, buffer);
        return buffer.toString();
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 47 * hash + (ls != null ? ls.hashCode() : 0);
        // This folds the 64-bit handle into 32 bits. For example, handle 0x100000002 XOR 0x1 gives
        // 0x100000003, which casts to 3.
        hash = 47 * hash + (int) (this.barray ^ (this.barray >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LSArray)) {
            return false;
        }
        // This matches hashCode: two wrappers are equal when they share the same IxteDex and
        // the same native handle.
        return ((LSArray) obj).ls.equals(ls) && ((LSArray) obj).barray == this.barray;
    }
}
