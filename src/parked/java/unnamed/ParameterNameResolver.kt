/*
 * Reads parameter names through java.lang.reflect.Parameter, looked up by reflection. The two
 * Method handles are cached after the first lookup.
 */
package unnamed

import java.lang.reflect.Member
import java.lang.reflect.Method

object ParameterNameResolver {

  private var cachedMethods: ParameterNameMethods? = null

  class ParameterNameMethods(
      val parametersMethod: Method?,
      val nameMethod: Method?
  )

  fun loadParameterMethods(member: Member): ParameterNameMethods {
    val memberClass: Class<out Member> = member.javaClass
    val parametersMethod: Method?
    parametersMethod = try {
      memberClass.getMethod("getParameters")
    } catch (e: NoSuchMethodException) {
      // Without getParameters, both handles are null and that pair is cached, so every later call
      // returns null.
      return ParameterNameMethods(null, null)
    }
    val parameterClass: Class<*> = ClassLoaders.classLoaderOf(memberClass)
        .loadClass("java.lang.reflect.Parameter")
    val nameMethod: Method = parameterClass.getMethod("getName")
    return ParameterNameMethods(parametersMethod, nameMethod)
  }

  fun getParameterNames(member: Member): List<String>? {
    val methods = cachedMethods ?: synchronized(this) {
      // The cache is filled from the first member's class and class loader, then reused for all
      // later members.
      cachedMethods ?: loadParameterMethods(member).also { cachedMethods = it }
    }
    val parametersMethod = methods.parametersMethod ?: return null
    val nameMethod = methods.nameMethod ?: return null
    val parameters = parametersMethod.invoke(member) as Array<*>
    return parameters.map { nameMethod.invoke(it) as String }
  }
}
