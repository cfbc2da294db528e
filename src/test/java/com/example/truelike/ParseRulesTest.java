/*
 * Robolectric tests for the rules that read the camera's replies. They cover ParseXml's
 * single-value readers, its Cmd/Status pairing, its nvt and mstar file-list readers, and
 * HttpUtils.mstarConvertValue2Json for key=value lines. f() wraps a body in an XML declaration and
 * a Function root, the shape the nvt readers take.
 */
package com.example.truelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.truelike.util.HttpUtils;
import com.example.truelike.vo.SDCardFileEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import x1.Studio.Xml.ParseXml;

/** The rules the camera's replies are read by: ParseXml's readers and parse, and mstar key=value lines. */
@RunWith(RobolectricTestRunner.class)
public class ParseRulesTest {

    private final ParseXml xml = new ParseXml();

    private static String f(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Function>" + body + "</Function>";
    }

    @Test
    public void nvtRepliesGiveTheValueOnlyAfterStatusZero() {
        // The String text is returned only when a Status of 0 comes before it. A failing status,
        // the wrong order or empty input give an empty string.
        assertEquals("V1.2", xml.readStringXmlOutString(f("<Cmd>3012</Cmd><Status>0</Status><String>V1.2</String>")));
        assertEquals("", xml.readStringXmlOutString(f("<Cmd>3012</Cmd><Status>-1</Status><String>V1.2</String>")));
        assertEquals("", xml.readStringXmlOutString(f("<String>V1.2</String><Status>0</Status>")));
        assertEquals("", xml.readStringXmlOutString(""));

        // readStringXmlOut gives Value when Status is 0 and otherwise the status itself, here 6 or
        // -11; input that is not XML gives -1.
        assertEquals(5, xml.readStringXmlOut(f("<Status>0</Status><Value>5</Value>")));
        assertEquals(6, xml.readStringXmlOut(f("<Cmd>3020</Cmd><Status>6</Status>")));
        assertEquals(-11, xml.readStringXmlOut(f("<Status>-11</Status><Value>5</Value>")));
        assertEquals(-1, xml.readStringXmlOut("not xml"));

        // The long reader keeps values past the int range, here 2^33; a document cut off after its
        // opening tag gives -1.
        assertEquals(8589934592L, (long) xml.readStringXmlOutLong(f("<Status>0</Status><Value>8589934592</Value>")));
        assertEquals(-1L, (long) xml.readStringXmlOutLong("<Function>"));
    }

    @Test
    public void statusListPairsEachStatusWithTheCmdBeforeIt() {
        // A Status that comes before any Cmd is stored under -1, and a second Status for the same
        // Cmd replaces the first. So 2007 ends with 1, and there are three keys.
        Map<Integer, Integer> map = ParseXml.parse(
                f("<Status>9</Status><Cmd>2002</Cmd><Status>1</Status><Cmd>2007</Cmd><Status>0</Status><Status>1</Status>"));
        assertEquals(3, map.size());
        assertEquals(9, (int) map.get(-1));
        assertEquals(1, (int) map.get(2002));
        assertEquals(1, (int) map.get(2007));

        // A Status that is not a number ends the parse: only the pair before it is kept, and 2004,
        // after it, is lost too.
        map = ParseXml.parse(f("<Cmd>2002</Cmd><Status>2</Status><Cmd>2003</Cmd><Status>x</Status><Cmd>2004</Cmd><Status>1</Status>"));
        assertEquals(1, map.size());
        assertEquals(2, (int) map.get(2002));
    }

    @Test
    public void nvtFileListIsSortedByExtensionNewestFirst() {
        // MOV and MP4 go to videoList, JPG to imageList and WAV to audioList. A file with an empty
        // ATTR is left out, so only two videos remain, C.MOV ahead of A.MP4.
        String list = "<LIST>" + file("A.MP4", "32") + file("B.JPG", "32") + file("C.MOV", "32") + file("D.WAV", "32")
                + file("E.MP4", "") + "</LIST>";
        Map<String, ArrayList<SDCardFileEntity>> map = xml.readDownLoadFileFromXml(list);
        assertEquals("C.MOV", map.get("videoList").get(0).getName());
        // The path is FPATH as sent, and the timecode stays the TIMECODE text.
        assertEquals("A:\\CARDV\\A.MP4", map.get("videoList").get(1).getPath());
        assertEquals(2, map.get("videoList").size());
        assertEquals("B.JPG", map.get("imageList").get(0).getName());
        assertEquals("D.WAV", map.get("audioList").get(0).getName());
        assertEquals("1436476374", map.get("videoList").get(0).getTimecode());

        // A non-numeric ATTR makes the whole result an empty map.
        assertTrue(xml.readDownLoadFileFromXml("<LIST>" + file("A.MP4", "x") + "</LIST>").isEmpty());
    }

    /**
     * Every entry shares the same size, timecode and time, so only the name and ATTR differ.
     */
    private static String file(String name, String attr) {
        return "<ALLFile><File><NAME>" + name + "</NAME><FPATH>A:\\CARDV\\" + name + "</FPATH><SIZE>10</SIZE>"
                + "<TIMECODE>1436476374</TIMECODE><TIME>2015/07/09 21:12:54</TIME><ATTR>" + attr + "</ATTR></File></ALLFile>";
    }

    @Test
    public void mstarFileListKeepsTheFullPathAndTheTimeAsEpochSeconds() throws Exception {
        String dir = "<DCIM><file><name>/SD/Normal/a.MP4</name><size>10</size><time>2024-01-02 03:04:05</time></file>"
                + "<file><name>/SD/Photo/b.JPG</name><size>20</size><time>2024-01-02 03:04:06</time></file>"
                + "<file><name>/SD/Normal/c.MOV</name><size>30</size><time>2024-01-02 03:04:07</time></file>"
                + "<amount>3</amount></DCIM>";
        // mstar names are full paths: getName keeps the last segment and getPath the whole. The
        // latest time comes first, so c.MOV precedes a.MP4.
        Map<String, ArrayList<SDCardFileEntity>> map = xml.readMstarDownLoadFileFromXml(dir);
        ArrayList<SDCardFileEntity> videos = map.get("videoList");
        assertEquals(2, videos.size());
        assertEquals("c.MOV", videos.get(0).getName());
        assertEquals("/SD/Normal/a.MP4", videos.get(1).getPath());
        // The time text is read in the default time zone and stored as epoch seconds.
        long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 03:04:05").getTime() / 1000;
        assertEquals(String.valueOf(t), videos.get(1).getTimecode());
        assertEquals("b.JPG", map.get("imageList").get(0).getName());
        assertTrue(map.get("audioList").isEmpty());

        // A file without a time makes the whole result empty.
        assertTrue(xml.readMstarDownLoadFileFromXml("<DCIM><file><name>/SD/a.MP4</name><size>1</size></file></DCIM>").isEmpty());
    }

    @Test
    public void mstarLinesBecomeKeysWithOkAsResult() throws Exception {
        // The line OK becomes result ok, and FWversion is read under g_key_FWVersion. A line with
        // an empty value and a line with two equals signs are both dropped. A repeated key keeps
        // its last value, which leaves three keys.
        JSONObject o = HttpUtils.mstarConvertValue2Json("OK\nCamera.Menu.FWversion=V2\nTotal=\na=b=c\nk=1\nk=2\n");
        assertEquals("ok", o.getString(HttpUtils.g_key_result));
        assertEquals("V2", o.getString(HttpUtils.g_key_FWVersion));
        assertEquals("2", o.getString("k"));
        assertEquals(3, o.length());

        // OK followed by \r\n adds no result key; a result=OK pair keeps its text as sent; empty
        // input gives an empty object.
        assertFalse(HttpUtils.mstarConvertValue2Json("OK\r\n").has(HttpUtils.g_key_result));
        assertEquals("OK", HttpUtils.mstarConvertValue2Json("result=OK").getString(HttpUtils.g_key_result));
        assertEquals(0, HttpUtils.mstarConvertValue2Json("").length());
    }
}
