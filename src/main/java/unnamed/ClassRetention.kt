/*
 * Three retention levels, declared in the order runtime, binary, source.
 */
package unnamed

enum class ClassRetention
{
    RUNTIME, BINARY, SOURCE;
}
