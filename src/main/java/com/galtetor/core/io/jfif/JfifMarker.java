/*
 * Lists the JPEG marker codes that stand alone without a length field; JfifValidator compares
 * against EOI, and isStandalone checks a code by linear scan.
 */
package com.galtetor.core.io.jfif;

public enum JfifMarker {

    SOI(0xd8),
    EOI(0xd9),
    TEM(0x01),
    RST0(0xd0),
    RST1(0xd1),
    RST2(0xd2),
    RST3(0xd3),
    RST4(0xd4),
    RST5(0xd5),
    RST6(0xd6),
    RST7(0xd7);

    int marker;

    JfifMarker(int code) {
        marker = code;
    }

    public static boolean isStandalone(int code) {
        for (JfifMarker mark : JfifMarker.values()) {
            if (mark.marker == code) {
                return true;
            }
        }
        return false;
    }

}
