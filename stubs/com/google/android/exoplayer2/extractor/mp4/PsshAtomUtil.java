// Stand-in for ExoPlayer 2.6.1 (not served by any registry): builds and reads ISO BMFF 'pssh' boxes.
package com.google.android.exoplayer2.extractor.mp4;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class PsshAtomUtil {

    private static final int TYPE_PSSH = 0x70737368; // "pssh"

    private PsshAtomUtil() {
    }

    /**
     * A version 0 box: size, "pssh", version and flags, system id, data size, data.
     */
    public static byte[] buildPsshAtom(UUID systemId, byte[] data) {
        int dataLength = data != null ? data.length : 0;
        ByteBuffer atom = ByteBuffer.allocate(32 + dataLength);
        atom.putInt(32 + dataLength);
        atom.putInt(TYPE_PSSH);
        atom.putInt(0);
        atom.putLong(systemId.getMostSignificantBits());
        atom.putLong(systemId.getLeastSignificantBits());
        atom.putInt(dataLength);
        if (dataLength != 0) {
            atom.put(data);
        }
        return atom.array();
    }

    /**
     * The data of a version 0 or 1 box for the given system, or null when the box is malformed or
     * belongs to another system.
     */
    public static byte[] parseSchemeSpecificData(byte[] atom, UUID uuid) {
        if (atom == null || atom.length < 32) {
            return null;
        }
        ByteBuffer box = ByteBuffer.wrap(atom);
        int size = box.getInt();
        if (size != atom.length || box.getInt() != TYPE_PSSH) {
            return null;
        }
        int version = box.get() & 0xFF;
        box.position(box.position() + 3);
        if (version > 1) {
            return null;
        }
        UUID systemId = new UUID(box.getLong(), box.getLong());
        if (!systemId.equals(uuid)) {
            return null;
        }
        if (version == 1) {
            int keyIdCount = box.getInt();
            if (keyIdCount < 0 || box.remaining() < keyIdCount * 16L + 4) {
                return null;
            }
            box.position(box.position() + keyIdCount * 16);
        }
        int dataSize = box.getInt();
        if (dataSize != box.remaining()) {
            return null;
        }
        byte[] data = new byte[dataSize];
        box.get(data);
        return data;
    }
}
