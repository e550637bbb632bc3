package unnamed

internal class DoubleConstant(value: Double) : ValueHolder4<Double>(value) {
    override fun createRequest(module: DeclarationScope): SimpleType = module.containingScope.doubleType
    override fun toString() = value.toString() + ".toDouble()"
}
