/*
 * Provides the fully qualified name of java.lang.Class as a shared FqName constant.
 */
package unnamed

val JAVA_LANG_CLASS_FQ_NAME = FqName("java.lang.Class")
