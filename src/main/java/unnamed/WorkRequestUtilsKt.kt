/*
 * Adds each given tag to the builder and returns it for chaining.
 */
package unnamed

import androidx.work.OneTimeWorkRequest

fun OneTimeWorkRequest.Builder.addTags(vararg tags: String): OneTimeWorkRequest.Builder {
  for (tag in tags) {
    addTag(tag)
  }
  return this
}
