/*
 * Pairs writeHeader on a MsgPacker with writeBody on a MsgUnpacker, and both may throw
 * IOException.
 */
package unnamed;

import java.io.IOException;

public interface ValueWriter
{
	void writeHeader(MsgPacker packer)
			throws IOException;

	void writeBody(MsgUnpacker unpacker)
			throws IOException;
}
