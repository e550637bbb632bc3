package unnamed

/**
 * 将 ClassId 转换为 JVM 风格的类名。
 *
 * 嵌套类之间以 '$' 分隔，例如 "java.util.Map$Entry"。
 */
fun ClassId.toJvmName(): String = buildJvmName(this)

/**
 * 拼接包名与相对类名（相对类名中的 '.' 替换为 '$'）。
 * 若类位于根包，则只返回相对类名。
 *
 * @param id 待转换的类标识，包含包名和类名信息。
 * @return 表示该类的 JVM 风格类名。
 */
fun buildJvmName(id: ClassId): String {
    val relative = id.relativeClassName.asString()
        .replace('.', '$')
    // In the root package the prefix is skipped so there is no leading dot, e.g. "Outer$Inner".
    return if (id.packageFqName.isRoot) {
        relative
    } else {
        "${id.packageFqName}.${relative}"
    }
}
