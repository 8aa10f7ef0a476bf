package ixtedex;

import java.util.Iterator;

/**
 * An LSCollection is a wrapper in the JVM around : - a decision expression
 * representing a collection - a collection returned by : - IxteDex
 * expressions - IxteDex event handlers (value of a parameter or an
 * expression)
 */
public class LSCollection implements Iterable<Long> {

    final IxteDex ls;
    final long collection;
    final int exprId;

    /**
     * exprId ties the wrapper to a decision expression so that add and clear can reach it. The
     * other constructor stores -1 for buffers not tied to any expression.
     */
    LSCollection(IxteDex ls, long collection, int exprId) {
        this.ls = ls;
        this.collection = collection;
        this.exprId = exprId;
    }

    LSCollection(IxteDex ls, long coll) {
        this.ls = ls;
        this.collection = coll;
        this.exprId = -1;
    }

    // Write methods
    /**
     * Adds an element in the collection (if the collection is a decision
     * variable)
     */
    public void add(long item) {
        ls.checkEnv();
        // Writes go through the solver and exprId. Reads go through the collection buffer handle
        // instead.
        IxteDexJNI.expr_collection_add(ls.bsolver, exprId, item);
    }

    /**
     * Clears the collection (if the collection is a decision variable)
     */
    public void clear() {
        ls.checkEnv();
        IxteDexJNI.expr_collection_clear(ls.bsolver, exprId);
    }

    // Read methods
    /**
     * Returns the number of elements in the collection
     */
    public int count() {
        ls.checkEnv();
        return IxteDexJNI.buffer_count(collection);
    }

    /**
     * Returns the element at the i-th position in the collection
     */
    public long get(int index) {
        ls.checkEnv();
        return IxteDexJNI.buffer_get_int_value(collection, index);
    }

    /**
     * Returns true if the given value is in the collection
     */
    public boolean contains(long item) {
        return IxteDexJNI.buffer_contains_int_value(collection, item);
    }

    /**
     * Convert the collection to a readable string.
     */
    @Override
    public String toString() {
        ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        IxteDexJNI.buffer_to_string(collection, buffer);
        return buffer.toString();
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 47 * hash + (ls != null ? ls.hashCode() : 0);
        hash = 47 * hash + this.exprId;
        // Only the low 32 bits of the handle enter the hash. equals still compares the full
        // handle, which stays consistent because equal objects still hash alike.
        hash = 13 * hash + (int) this.collection;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LSCollection)) {
            return false;
        }
        return ((LSCollection) obj).ls.equals(ls) && ((LSCollection) obj).collection == this.collection && ((LSCollection) obj).exprId == this.exprId;
    }

    @Override
    public Iterator<Long> iterator() {

        return new Iterator<Long>() {

            int idx = 0;

            @Override
            public boolean hasNext() {
                // count() is re-read on every call, so the loop sees the current size at each
                // step.
                return idx < count();
            }

            @Override
            public Long next() {
                // There is no bound check here; callers call hasNext() first. Each value is boxed
                // to Long.
                long item = get(idx);
                idx++;
                return item;
            }

            @Override
            public void remove() {
                // Iteration is read-only. Changes go through add and clear.
                throw new UnsupportedOperationException();
            }
        };
    }
}
