package com.evlerio.airkan.common.video;

/**
 * 视频画质
 */
public class VideoResolution {

    public enum Resolution {
        STANDARD_DEFINITION, HIGH_DEFINITION, SUPER_HIGH_DEFINITION, AUTO_SELECT,
    }

    /**
     * Maps 1 to 4 in declaration order, matching the byte values used by VideoMetaData. A null
     * argument throws, because a switch on a null enum does.
     */
    static public byte enumResolutionToByte(Resolution resolution) {

        switch (resolution) {
            case STANDARD_DEFINITION:
                return 1;
            case HIGH_DEFINITION:
                return 2;
            case SUPER_HIGH_DEFINITION:
                return 3;
            case AUTO_SELECT:
                return 4;
            default:
                break;
        }

        return 4;
    }

    /**
     * Any byte outside 1 to 4 becomes AUTO_SELECT, so converting to the enum and back turns it
     * into 4.
     */
    static public Resolution byteResolutionToEnum(byte resolution) {
        if (1 == resolution) {
            return Resolution.STANDARD_DEFINITION;
        } else if (2 == resolution) {
            return Resolution.HIGH_DEFINITION;
        } else if (3 == resolution) {
            return Resolution.SUPER_HIGH_DEFINITION;
        } else if (4 == resolution) {
            return Resolution.AUTO_SELECT;
        }

        return Resolution.AUTO_SELECT;
    }

    /**
     * Only exact, case-sensitive enum names match, and anything else gives 4. A null str throws.
     */
    static public byte stringToByteResolution(String str) {
        if (str.equals(Resolution.STANDARD_DEFINITION.name())) {
            return 1;
        } else if (str.equals(Resolution.HIGH_DEFINITION.name())) {
            return 2;
        } else if (str.equals(Resolution.SUPER_HIGH_DEFINITION.name())) {
            return 3;
        } else if (str.equals(Resolution.AUTO_SELECT.name())) {
            return 4;
        }

        return 4;
    }
}
