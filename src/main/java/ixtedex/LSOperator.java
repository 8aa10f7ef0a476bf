package ixtedex;

/**
 * Enumeration with all different types of expressions (operators).
 */
public enum LSOperator {

    /**
     * Order matters because LSExpression.getOperator indexes values() with the native code. Insert
     * or reorder constants only in step with the native numbering.
     */
    Bool, Float, Const, // Leafs
    Sum, Sub, Prod, Max, Min, // Associative and commutative
    Eq, Neq, Geq, Leq, Gt, Lt, // Relational
    If, Not, And, Or, Xor, // Logic arithmetic
    Abs, Dist, Div, Mod, // Numeric
    Array, At, Scalar, // Array operators
    Ceil, Floor, Round, Sqrt, Log, Exp, Pow, Cos, Sin, Tan, Int, // Unary numeric operators
    Piecewise, // Piecewise linear functions
    List, Count, IndexOf, Partition, Disjoint, NativeFunction, Call, Function, Argument, Range, // Collection operators, Disjunctive constraints, and subfunctions
    Contains, Set
}
