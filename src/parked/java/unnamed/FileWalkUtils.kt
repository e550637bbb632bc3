package unnamed

import java.io.File

import kotlin.io.FileWalkDirection

/**
 * Gets a walk over the files and directories in the file tree
 * in a [direction] specified  (by default, walk is in TOP_DOWN order).
 */
fun File.walkTree(direction: FileWalkDirection = FileWalkDirection.TOP_DOWN): ih0 =
        ih0(this, direction)

/**
 * BOTTOM_UP is the direction in which Kotlin's file walk lists a directory after its contents.
 */
fun File.walkBottomUp(): ih0 = walkTree(FileWalkDirection.BOTTOM_UP)
