/*
 * Checks how VideoMetaData picks a URL and header by resolution from a list of VideoURL entries.
 * It also covers the VideoResolution conversions between enum, byte and name, and Version
 * comparison.
 */
package com.evlerio.airkan.common.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlerio.airkan.common.Version;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoMetaDataTest {

    static VideoURL url(int resolution, String url, String header) {
        VideoURL vu = new VideoURL();
        vu.resolution = (byte) resolution;
        vu.url = url;
        vu.header = header;
        return vu;
    }

    @Test
    public void choosesUrlAndHeaderByResolution() {
        // The entries are listed as 1, 3, 2, so picking 3 shows the choice goes by highest
        // resolution, not by list position.
        VideoMetaData vmd = new VideoMetaData(new VideoBasicInfo(),
                Arrays.asList(url(1, "sd", "hsd"), url(3, "shd", "hshd"), url(2, "hd", "hhd")));
        // auto (4) matches no entry: the highest resolution is chosen
        assertEquals("shd", vmd.getURL());
        assertEquals(3, vmd.getResolution());
        assertEquals("hshd", vmd.getHeader());
        // After setResolution(2), getURL and getHeader both follow the entry with resolution 2.
        vmd.setResolution((byte) 2);
        assertEquals("hd", vmd.getURL());
        assertEquals("hhd", vmd.getHeader());
        // No entry has resolution 4, so the direct lookup gives null.
        assertNull(vmd.getUrlByResolution((byte) 4));
    }

    @Test
    public void basicInfoUrlWinsAndEmptyListGivesNull() {
        VideoBasicInfo vbi = new VideoBasicInfo();
        vbi.url = "direct";
        vbi.header = "h";
        VideoMetaData vmd = new VideoMetaData(vbi, Arrays.asList(url(1, "sd", "hsd")));
        // A url in the VideoBasicInfo is used ahead of the list's entries, and so is its header.
        assertEquals("direct", vmd.getURL());
        assertEquals("h", vmd.getHeader());

        VideoMetaData empty = new VideoMetaData(new VideoBasicInfo());
        assertNull(empty.getURL());
        assertNull(empty.getHeader());
        // With no entries, URL and header are null and calcResolution gives 1.
        assertEquals(1, empty.calcResolution());
    }

    @Test
    public void resolutionConversions() {
        for (VideoResolution.Resolution r : VideoResolution.Resolution.values()) {
            byte b = VideoResolution.enumResolutionToByte(r);
            // Each enum's byte is its ordinal plus one, so the first constant maps to 1 and
            // converts back; its name converts to the same byte.
            assertEquals(r.ordinal() + 1, b);
            assertEquals(r, VideoResolution.byteResolutionToEnum(b));
            assertEquals(b, VideoResolution.stringToByteResolution(r.name()));
        }
        // An out-of-range byte such as 9 falls back to AUTO_SELECT.
        assertEquals(VideoResolution.Resolution.AUTO_SELECT, VideoResolution.byteResolutionToEnum((byte) 9));
        // Name lookup ignores case, so high_definition gives 4.
        assertEquals(4, VideoResolution.stringToByteResolution("high_definition"));
    }

    @Test
    public void versionCompare() {
        Version v1 = new Version();
        Version v2 = new Version(0x01000001, "1.1");
        // The default Version is 0x01000000. greater and equal compare only the number, so a
        // different text still counts as equal, and a null argument gives false.
        assertEquals(0x01000000, v1.getVersion());
        assertTrue(v2.greater(v1));
        assertFalse(v1.greater(v2));
        assertFalse(v1.greater(null));
        assertTrue(v1.equal(new Version(0x01000000, "other text")));
        assertFalse(v1.equal(v2));
        assertFalse(v1.equal(null));
    }
}
