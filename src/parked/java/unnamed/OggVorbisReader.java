/*
 * Reads Vorbis header data from Ogg packets for its parent reader. readHeaders is called packet by
 * packet: the first packet creates setup and the output format, a packet whose first byte masks to
 * 3 replaces setup and builds the seek map, and the first packet starting with 0xFF ends header
 * reading and hands the seek map over. readSampleCount returns a per-packet count for such packets
 * and -1 otherwise; reset(true) clears both fields so headers are read again.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzacu;
import com.google.android.gms.internal.ads.zzacv;
import com.google.android.gms.internal.ads.zzacx;
import com.google.android.gms.internal.ads.zzacy;
import com.google.android.gms.internal.ads.zzdy;

import java.util.Arrays;

public final class OggVorbisReader extends OggStreamReader {
    @Nullable
    public zzacy setup;
    @Nullable
    public SeekTableMap seeker;

    @Override
    public final void reset(boolean headerData) {
        super.reset(headerData);
        if (headerData) {
            setup = null;
            seeker = null;
        }
    }

    @Override
    public final long readSampleCount(zzdy packet) {
        byte[] data = packet.n();
        if (isAudioPacket(data)) {
            // Upper four bits of the third byte; e.g. 0x6A gives 6.
            int mode = (data[2] & 0xFF) >> 4;
            int packetLen;
            if (mode == 6 || mode == 7) {
                // Only modes 6 and 7 call m(4) and N() on the packet before zzacu.a reads it; l(0)
                // is called afterwards in every case.
                packet.m(4);
                packet.N();
            }
            packetLen = zzacu.a(packet, mode);
            packet.l(0);
            return (long) packetLen;
        } else {
            return -1;
        }
    }

    @Override
    public final boolean readHeaders(zzdy packet, long position, ReaderSetup holder) {
        byte[] data = packet.n();
        if (this.setup == null) {
            this.setup = new zzacy(data, 17);
            // The format is built from the bytes between index 9 and packet.u().
            holder.format = this.setup.c(Arrays.copyOfRange(data, 9, packet.u()), null);
            return true;
        } else if ((data[0] & 0x7f) == 3) {
            zzacx seekTable = zzacv.b(packet);
            this.setup = this.setup.f(seekTable);
            this.seeker = new SeekTableMap(this.setup, seekTable);
            return true;
        } else if (!isAudioPacket(data)) {
            // Any other packet not starting with 0xFF is accepted and skipped.
            return true;
        } else {
            SeekTableMap currentSeeker = this.seeker;
            // Without a seek map, the holder's seeker is left as it was.
            if (currentSeeker != null) {
                currentSeeker.setStartPosition(position);
                holder.seeker = currentSeeker;
            }
            // Fails fast when no format was read from the headers
            holder.format.getClass();
            // false signals that headers are complete at this first audio packet.
            return false;
        }
    }

    public static boolean isAudioPacket(byte[] data) {
        return data[0] == (byte) -1;
    }
}
