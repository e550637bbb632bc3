/*
 * A Version read from a stream as an int count followed by that many ints.
 */
package unnamed

import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

class Version2(vararg numbers: Int) : Version(*numbers) {

	companion object {
		val VERSION_1_0_7 = Version2(1, 0, 7)
		val EMPTY = Version2()

		@Throws(IOException::class)
		fun readVersion(stream: InputStream): Version2 {
			val dataStream = DataInputStream(stream)
			val versionSize = dataStream.readInt()

			// A count of zero or less gives an empty range and a version with no numbers.
			val numbers = (1..versionSize).map {
				dataStream.readInt()
			}

			return Version2(*numbers.toIntArray())
		}
	}

	fun isCompatibleWithCurrent(): Boolean {
		return this.isCompatibleWith(VERSION_1_0_7)
	}
}
