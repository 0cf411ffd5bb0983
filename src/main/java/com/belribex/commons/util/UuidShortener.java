package com.belribex.commons.util;

import java.util.UUID;

public final class UuidShortener {
    /**
     * Returns the given UUID in a shortened form built with {@link NumberEncoder}.
     *
     * @param uuid the uuid to shorten
     * @return A UUID-equivalent string key in shortened form
     */
    public static String toShortString(UUID uuid) {
        // Chunks of 32, 16, 16, 16 and 48 bits cover all 128 bits in order. Signed shifts
        // sign-extend, but each mask keeps only that chunk's bits. A null uuid throws.
        StringBuffer sb = new StringBuffer();
        //A leading marker bit keeps leading 0s; substring(1) drops its digit again
        sb.append(NumberEncoder.encode(0x100000000L | ((uuid.getMostSignificantBits() >> 32) & 0xFFFFFFFFL), NumberEncoder.ALPHABET).substring(1));
        sb.append(NumberEncoder.encode(0x10000L | ((uuid.getMostSignificantBits() >> 16) & 0xFFFF), NumberEncoder.ALPHABET).substring(1));
        //Version handling
        sb.append(NumberEncoder.encode(0x10000L | (uuid.getMostSignificantBits() & 0xFFFF), NumberEncoder.ALPHABET).substring(1));
        //Variant Handling
        sb.append(NumberEncoder.encode(0x10000L | ((uuid.getLeastSignificantBits() >> 48) & 0xFFFF), NumberEncoder.ALPHABET).substring(1));
        //Node
        sb.append(NumberEncoder.encode(0x1000000000000L | (uuid.getLeastSignificantBits() & 0xFFFFFFFFFFFFL), NumberEncoder.ALPHABET).substring(1));

        return sb.toString();
    }
}
