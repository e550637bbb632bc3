package unnamed

class ErrorLogReference(receiver: Any) :
    FunctionReferenceBase(1, receiver, ErrorLogger.Logger3::class.java, "e", "e(Ljava/lang/Throwable;)V", 0), Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) = (receiver as ErrorLogger.Logger3).e(p1)
}
