/*
 * Lazily yields the files under a start file, depth first, listing each directory only when the
 * walk reaches it. Each iterator() call starts a fresh walk with its own stack of walk states: one
 * for a single start file, or one per entered directory. findNext asks the top state for a file,
 * pops exhausted states and pushes a state for each subdirectory it meets. The directory states
 * call onEnter, onLeave and onFail as they enter, finish or fail to list a directory, and the
 * direction picks whether a directory comes before or after its contents.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import kotlin.collections.AbstractIterator
import kotlin.io.AccessDeniedException
import kotlin.io.FileWalkDirection
import kotlin.sequences.Sequence

/**
 * Lazily walks the file tree below [start], yielding each directory before or after
 * its contents depending on [direction].
 */
public class FileTreeWalk internal constructor(
    private val start: File,
    private val direction: FileWalkDirection = FileWalkDirection.TOP_DOWN,
    private val onEnter: ((File) -> Boolean)?,
    private val onLeave: ((File) -> Unit)?,
    private val onFail: ((File, IOException) -> Unit)?,
    private val maxDepth: Int = Int.MAX_VALUE) :
    Sequence<File> {

    /**
     * Leaves all three callbacks null and maxDepth at Int.MAX_VALUE, so nothing is skipped and
     * depth is unlimited.
     */
    internal constructor(start: File, direction: FileWalkDirection) : this(start, direction, null, null, null)

    /** Returns an iterator walking through files. */
    public override fun iterator(): Iterator<File> = FileTreeWalkIterator()

    /** Visits files beginning from a given [root] file. */
    private abstract class WalkState(val root: File) {
        /** Returns the next file of this state, or null when it is exhausted. */
        abstract fun nextFile(): File?
    }

    private abstract class DirectoryState(rootDir: File) : WalkState(rootDir)

    /** Iterator driven by a stack of walk states, one per entered directory. */
    private inner class FileTreeWalkIterator : AbstractIterator<File>() {
        /**
         * The stack size is the current depth, which findNext compares with maxDepth.
         */
        val stack = ArrayDeque<WalkState>()

        /**
         * A start that is neither a directory nor a regular file, such as a missing path, ends the
         * iterator at once and gives an empty sequence.
         */
        init {
            if (start.isDirectory) {
                stack.push(directoryState(start))
            } else if (start.isFile) {
                stack.push(SingleFileState(start))
            } else {
                done()
            }
        }

        private fun directoryState(root: File): DirectoryState {
            return when (direction) {
                FileWalkDirection.TOP_DOWN -> TopDownDirectoryState(root)
                FileWalkDirection.BOTTOM_UP -> BottomUpDirectoryState(root)
            }
        }

        /**
         * A state that returns null is popped and its parent resumes; an empty stack ends the walk
         * with null.
         */
        private fun findNext(): File? {
            while (true) {
                val topState = stack.peek() ?: return null
                val file = topState.nextFile()
                if (file == null) {
                    stack.pop()
                    continue
                }
                // Directories below the depth limit are entered instead of returned
                if (file == topState.root || !file.isDirectory || stack.size >= maxDepth) {
                    return file
                }
                // A state's own root is returned instead of being pushed again, which would loop
                // forever. With maxDepth 1 the start directory already fills the stack to size 1,
                // so its subdirectories are returned without being entered: the walk yields only
                // the start and its direct children.
                stack.push(directoryState(file))
            }
        }

        override fun computeNext() {
            val file = findNext()
            if (file != null) {
                setNext(file)
                return
            }
            done()
        }

        /** Yields the directory's contents first and the directory itself last. */
        private inner class BottomUpDirectoryState(rootDir: File) : DirectoryState(rootDir) {
            private var rootVisited = false
            private var fileList: Array<File>? = null
            private var fileIndex = 0
            /**
             * Set when listing fails, so later calls neither list again nor repeat onFail; the
             * root is still yielded and onLeave still runs.
             */
            private var failed = false

            override fun nextFile(): File? {
                if (!failed && fileList == null) {
                    // A rejected directory yields nothing, not even itself, and gets no onLeave
                    // call.
                    if (onEnter != null && !onEnter.invoke(root)) {
                        return null
                    }
                    fileList = root.listFiles()
                    if (fileList == null) {
                        onFail?.invoke(root, AccessDeniedException(file = root, reason = "Cannot list files in a directory"))
                        failed = true
                    }
                }
                val files = fileList
                if (files != null && fileIndex < files.size) {
                    return files[fileIndex++]
                }
                if (!rootVisited) {
                    rootVisited = true
                    return root
                }
                onLeave?.invoke(root)
                return null
            }
        }

        /** Yields a single file once. */
        private inner class SingleFileState(rootFile: File) : WalkState(rootFile) {
            private var visited = false

            override fun nextFile(): File? {
                if (visited) {
                    return null
                }
                visited = true
                return root
            }
        }

        /** Yields the directory itself first and its contents after it. */
        private inner class TopDownDirectoryState(rootDir: File) : DirectoryState(rootDir) {
            private var rootVisited = false
            private var fileList: Array<File>? = null
            private var fileIndex = 0

            override fun nextFile(): File? {
                // A false answer from onEnter ends the state with neither the root nor an onLeave
                // call.
                if (!rootVisited) {
                    if (onEnter != null && !onEnter.invoke(root)) {
                        return null
                    }
                    rootVisited = true
                    return root
                }
                val files = fileList
                if (files != null && fileIndex >= files.size) {
                    onLeave?.invoke(root)
                    return null
                }
                // The listing happens only when the file after the directory is requested. An
                // empty or failed listing runs onLeave at once; a failed one calls onFail first.
                if (fileList == null) {
                    fileList = root.listFiles()
                    if (fileList == null) {
                        onFail?.invoke(root, AccessDeniedException(file = root, reason = "Cannot list files in a directory"))
                    }
                    val listed = fileList
                    if (listed != null && listed.isNotEmpty()) {
                        return listed[fileIndex++]
                    }
                    onLeave?.invoke(root)
                    return null
                }
                return fileList!![fileIndex++]
            }
        }
    }
}
