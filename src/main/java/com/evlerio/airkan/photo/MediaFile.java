package com.evlerio.airkan.photo;

/**
 * Media kind of a file, decided from its name's extension, case ignored. A side-by-side 3D video
 * (Constant.FORMAT_XMFSBS) is a video file whose name, before the extension, ends in "_sbs", such
 * as "movie_sbs.mp4".
 */
public class MediaFile {
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "m4v", "3gp", "mkv", "avi", "mov", "wmv", "flv", "ts", "webm"};
    private static final String XMFSBS_MARK = "_sbs";

    public static boolean isImageFileType(String fileName) {
        return hasExtension(fileName, IMAGE_EXTENSIONS);
    }

    public static boolean isGIF(String fileName) {
        return "gif".equals(getExtension(fileName));
    }

    public static boolean isVideoFileType(String fileName) {
        return hasExtension(fileName, VIDEO_EXTENSIONS);
    }

    public static boolean isXMFSBSFileType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return isVideoFileType(fileName)
                && fileName.substring(0, dot).toLowerCase().endsWith(XMFSBS_MARK);
    }

    private static boolean hasExtension(String fileName, String[] extensions) {
        String extension = getExtension(fileName);
        for (String e : extensions) {
            if (e.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    private static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return fileName.substring(dot + 1).toLowerCase();
    }
}
