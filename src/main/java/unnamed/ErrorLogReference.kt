package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl as FunctionReferenceBase

class ErrorLogReference(receiver: Any) :
    FunctionReferenceBase(1, receiver, LogWriter::class.java, "e", "e([Ljava/lang/Object;)V", 0), Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) = (receiver as LogWriter).e(p1)
}
