/*
 * Maps a FunctionClassKind to the matching function type kind, checking the four known kinds in a
 * fixed order.
 */
package unnamed

enum class FunctionTypeKind {
    Function, SuspendFunction, KFunction, KSuspendFunction, UNKNOWN;

    companion object {
        fun fromFunctionTypeKind(functionTypeKind: FunctionClassKind): FunctionTypeKind {
            return if (functionTypeKind == FunctionClassKind.Default) {
                Function
            } else if (functionTypeKind == FunctionClassKind.Suspend) {
                SuspendFunction
            } else if (functionTypeKind == FunctionClassKind.Reflect) {
                KFunction
            } else if (functionTypeKind == FunctionClassKind.ReflectSuspend) {
                KSuspendFunction
            } else {
                // Any FunctionClassKind other than Default, Suspend, Reflect and ReflectSuspend
                // maps here.
                UNKNOWN
            }
        }
    }
}
