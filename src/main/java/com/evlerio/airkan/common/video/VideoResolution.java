/*
 * Converts between the Resolution enum, the byte codes in Constant and the enum names as strings,
 * mapping anything unrecognised to auto select.
 */
package com.evlerio.airkan.common.video;

import com.evlerio.airkan.common.Constant;

/**
 * 视频画质
 */
public class VideoResolution {

    public enum Resolution {
        STANDARD_DEFINITION, HIGH_DEFINITION, SUPER_HIGH_DEFINITION, AUTO_SELECT,
    }

    /**
     * A null argument makes the switch throw NullPointerException.
     */
    static public byte enumResolutionToByte(Resolution resolution) {

        switch (resolution) {
            case STANDARD_DEFINITION:
                return Constant.VIDEO_RESLOLUTION_SD;
            case HIGH_DEFINITION:
                return Constant.VIDEO_RESLOLUTION_HD;
            case SUPER_HIGH_DEFINITION:
                return Constant.VIDEO_RESLOLUTION_SHD;
            case AUTO_SELECT:
                return Constant.VIDEO_RESLOLUTION_AUTO;
            default:
                break;
        }

        // Reached only if the switch matches no case.
        return Constant.VIDEO_RESLOLUTION_AUTO;
    }

    /**
     * Any byte other than the four known codes returns AUTO_SELECT.
     */
    static public Resolution byteResolutionToEnum(byte resolution) {
        if (Constant.VIDEO_RESLOLUTION_SD == resolution) {
            return Resolution.STANDARD_DEFINITION;
        } else if (Constant.VIDEO_RESLOLUTION_HD == resolution) {
            return Resolution.HIGH_DEFINITION;
        } else if (Constant.VIDEO_RESLOLUTION_SHD == resolution) {
            return Resolution.SUPER_HIGH_DEFINITION;
        } else if (Constant.VIDEO_RESLOLUTION_AUTO == resolution) {
            return Resolution.AUTO_SELECT;
        }

        return Resolution.AUTO_SELECT;
    }

    /**
     * Matches the exact, case-sensitive enum constant name: "HIGH_DEFINITION" gives the HD code,
     * while "hd" gives auto. A null str throws NullPointerException.
     */
    static public byte stringToByteResolution(String str) {
        if (str.equals(Resolution.STANDARD_DEFINITION.name())) {
            return Constant.VIDEO_RESLOLUTION_SD;
        } else if (str.equals(Resolution.HIGH_DEFINITION.name())) {
            return Constant.VIDEO_RESLOLUTION_HD;
        } else if (str.equals(Resolution.SUPER_HIGH_DEFINITION.name())) {
            return Constant.VIDEO_RESLOLUTION_SHD;
        } else if (str.equals(Resolution.AUTO_SELECT.name())) {
            return Constant.VIDEO_RESLOLUTION_AUTO;
        }

        return Constant.VIDEO_RESLOLUTION_AUTO;
    }
}
