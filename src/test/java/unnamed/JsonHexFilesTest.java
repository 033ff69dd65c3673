/*
 * Exercises the JSON, hex, file and small arithmetic helpers of AdbJsonUtil and MiscUtils under
 * Robolectric, so Android classes such as JsonReader, Bundle and DisplayMetrics behave as they do
 * on a device. Each test builds its input inline, calls one helper and checks the exact output, or
 * the exception type or message for rejected input. The temporary folder is the only shared state,
 * and JUnit recreates it for every test, so the tests do not depend on their order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonHexFilesTest {
    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so the nested paths
     * and the blocking file in the file test leave nothing behind.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void jsonStreamsReadAndWriteNestedValues() throws Exception {
        // Streamed numbers come back as doubles, so the integer 5 in the text is read as 5.0 and
        // is compared against a Double.
        JSONObject read = AdbJsonUtil.readJsonObject(new JsonReader(new StringReader("{\"a\":[1,\"x\",true,{\"b\":{}}],\"n\":5}")));
        assertEquals(5.0, read.get("n"));
        // org.json prints the stored double 1.0 as 1 here, while the JsonWriter output below keeps
        // 1.0 and 5.0.
        assertEquals("[1,\"x\",true,{\"b\":{}}]", read.getJSONArray("a").toString());
        assertEquals(1.0, read.getJSONArray("a").get(0));

        StringWriter out = new StringWriter();
        AdbJsonUtil.writeJsonObject(new JsonWriter(out), read);
        assertEquals("{\"a\":[1.0,\"x\",true,{\"b\":{}}],\"n\":5.0}", out.toString());

        // A JSON null inside an array is rejected, and the message names the token.
        try {
            AdbJsonUtil.readJsonArray(new JsonReader(new StringReader("[null]")));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("unexpected json token: NULL", e.getMessage());
        }
        try {
            // On the write side the same null surfaces as an IOException whose message is the
            // toString of the wrapped JSONException.
            AdbJsonUtil.writeJsonArray(new JsonWriter(new StringWriter()), new JSONArray().put(JSONObject.NULL));
            fail();
        } catch (IOException e) {
            assertEquals("org.json.JSONException: unable to write field: null", e.getMessage());
        }
    }

    @Test
    public void jsonListsAndNestedObjects() throws Exception {
        // Non-string elements are turned into their text, so the number 7 becomes "7".
        assertEquals(Arrays.asList("a", "7"), AdbJsonUtil.readStringList(new JsonReader(new StringReader("[\"a\", 7]"))));
        ArrayList existing = new ArrayList(Arrays.asList("z"));
        // The given list is appended to and returned: "z" stays first and 1 is added as "1". With
        // both arguments null an empty list comes back.
        assertEquals(Arrays.asList("z", "1", "b"), AdbJsonUtil.jsonArrayToList(new JSONArray("[1,\"b\"]"), existing));
        assertEquals(Arrays.asList(), AdbJsonUtil.jsonArrayToList(null, null));

        JSONObject root = new JSONObject("{\"a\":{\"b\":{\"c\":1}},\"s\":\"text\"}");
        // Only a and b are descended, so the result is root.a.b, which still holds key c. A path
        // whose first key is absent yields null.
        assertEquals("{\"c\":1}", AdbJsonUtil.getNestedJsonObject(root, new String[]{"a", "b", "c"}).toString());
        assertNull(AdbJsonUtil.getNestedJsonObject(root, new String[]{"x", "y", "z"}));
        // An object already stored under the key is returned as the same instance.
        assertSame(root.getJSONObject("a"), AdbJsonUtil.getOrCreateJsonObject("a", root));
        // Key s holds a string, so a new object replaces it in root, and the returned instance is
        // the one now stored there.
        JSONObject created = AdbJsonUtil.getOrCreateJsonObject("s", root);
        assertSame(created, root.get("s"));
    }

    @Test
    public void jsonToBundleKeepsTypedValuesAndDropsTheRest() throws Exception {
        // Arrays get one element type for the whole array: in nums, 1 becomes 1.0 and the
        // non-number "a" becomes NaN.
        Bundle bundle = AdbJsonUtil.jsonToBundle(new JSONObject(
                "{\"b\":true,\"d\":1.5,\"i\":3,\"s\":\"x\",\"o\":{\"k\":\"v\"},\"nums\":[1,\"a\"],\"strs\":[null,\"a\"],"
                        + "\"bools\":[true,false],\"objs\":[{\"k\":1},2],\"empty\":[],\"nulls\":[null],\"nul\":null}"));
        assertTrue(bundle.getBoolean("b"));
        assertEquals(1.5, bundle.getDouble("d"), 0);
        assertEquals(3, bundle.getInt("i"));
        assertEquals("x", bundle.getString("s"));
        assertEquals("v", bundle.getBundle("o").getString("k"));
        assertEquals(1.0, bundle.getDoubleArray("nums")[0], 0);
        assertTrue(Double.isNaN(bundle.getDoubleArray("nums")[1]));
        // A leading null does not stop strs from becoming a String array, and the null keeps its
        // slot.
        assertArrayEquals(new String[]{null, "a"}, bundle.getStringArray("strs"));
        assertArrayEquals(new boolean[]{true, false}, bundle.getBooleanArray("bools"));
        // Object elements become nested Bundles in a Parcelable array, and the non-object 2 leaves
        // a null slot.
        assertEquals(1, ((Bundle) bundle.getParcelableArray("objs")[0]).getInt("k"));
        assertNull(bundle.getParcelableArray("objs")[1]);
        // An empty array, an array holding only null, and a plain null value are all left out
        // instead of being stored.
        assertFalse(bundle.containsKey("empty"));
        assertFalse(bundle.containsKey("nulls"));
        assertFalse(bundle.containsKey("nul"));
        assertNull(AdbJsonUtil.jsonToBundle(null));
    }

    @Test
    public void toJsonStringWritesWrappersMapsAndLists() throws Exception {
        // LinkedHashMap keeps insertion order, so the expected text can list w before l.
        Map map = new LinkedHashMap();
        map.put("w", new JsonWrapper(new JSONObject("{\"k\":1}")));
        map.put("l", Arrays.asList(1, "two", null, new Object()));
        map.put(3, "skipped");
        StringWriter out = new StringWriter();
        // The non-string key 3 is skipped, a JsonWrapper is written as its JSON object, and list
        // elements that are null or of an unknown type are both written as null.
        AdbJsonUtil.writeJsonValue(new JsonWriter(out), map);
        assertEquals("{\"w\":{\"k\":1},\"l\":[1,\"two\",null,null]}", out.toString());
        assertEquals("{\"k\":1}", AdbJsonUtil.toJsonString(new JsonWrapper(new JSONObject("{\"k\":1}"))));
        // A null input gives a null result, not the text "null".
        assertNull(AdbJsonUtil.toJsonString(null));
    }

    @Test
    public void hexParsingAndPrinting() {
        // Hex digits are accepted in either case: "0aFF" yields 0x0a and 0xff, and 0xff is stored
        // as the signed byte -1.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, AdbJsonUtil.parseHexStrict("0aFF"));
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, AdbJsonUtil.parseHex("0aff"));
        // An odd digit count ("abc") and non-hex characters ("zz") each throw
        // IllegalArgumentException.
        for (String bad : new String[]{"abc", "zz"}) {
            try {
                AdbJsonUtil.parseHexStrict(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        // The lenient parser still rejects an odd digit count.
        try {
            AdbJsonUtil.parseHex("abc");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The output is lowercase with two digits per byte, so 0x0a keeps its leading zero.
        assertEquals("0aff", MiscUtils.toHexString(new byte[]{0x0a, (byte) 0xff}));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MiscUtils.sha1Hex("abc"));
        // Quote, apostrophe, backslash and newline get backslash escapes. Bytes outside printable
        // ASCII become three octal digits, so 0xff = 255 gives \377 and 1 gives \001. The letter a
        // passes through unchanged.
        assertEquals("\\\"\\'\\\\\\n\\377\\001a", AdbJsonUtil.escapeByteString(new ByteSequence(new byte[]{'"', '\'', '\\', '\n', (byte) 0xff, 1, 'a'})));
    }

    @Test
    public void filesAreReplacedReadAndClosed() throws Exception {
        File file = new File(temp.getRoot(), "deep/dir/data.txt");
        // Creates the missing deep/dir chain so the writes below can open the file.
        AdbJsonUtil.ensureParentDirectory(file);
        AdbJsonUtil.writeBytesToFile(file, "first, longer".getBytes());
        // After a shorter second write the file holds exactly "second", so no tail of the first
        // content survives.
        AdbJsonUtil.writeBytesToFile(file, "second".getBytes());
        assertEquals("second", MiscUtils.readStream(new FileInputStream(file)));

        // A regular file used as a parent makes directory creation fail, and this is reported as
        // an IOException whose message has a fixed prefix.
        File blocker = temp.newFile("blocker");
        try {
            AdbJsonUtil.ensureParentDirectory(new File(blocker, "child.txt"));
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Unable to create parent directories of "));
        }
        // The array element lets the lambda record that close ran. The IOException it throws must
        // be swallowed, and a null closeable must also be accepted.
        boolean[] closed = {false};
        MiscUtils.closeQuietly(() -> {
            closed[0] = true;
            throw new IOException("ignored");
        }, "closing");
        assertTrue(closed[0]);
        MiscUtils.closeQuietly(null, "nothing");
    }

    @Test
    public void smallValueHelpers() {
        // With mutable set to false, mergeMaps builds a new map holding both entries, while frozen
        // keeps its single entry.
        ProtoMap frozen = new ProtoMap();
        frozen.put("a", 1);
        frozen.mutable = false;
        ProtoMap other = new ProtoMap();
        other.put("b", 2);
        ProtoMap merged = MiscUtils.mergeMaps(frozen, other);
        assertEquals("{a=1, b=2}", merged.toString());
        assertEquals(1, frozen.size());
        // With an empty second map the first map is returned as is, and merging into the earlier
        // result returns that same instance.
        assertSame(frozen, MiscUtils.mergeMaps(frozen, new ProtoMap()));
        assertSame(merged, MiscUtils.mergeMaps(merged, other));

        // A null value maps to the shared ABSENT instance instead of a wrapper around null.
        assertSame(OptionalValue.ABSENT, MiscUtils.optionalOf(null));
        assertEquals("x", MiscUtils.optionalOf("x").value);
        // The quotient is rounded toward positive infinity: 7/2 = 3.5 gives 4, and -7/2 = -3.5
        // gives -3.
        assertEquals(4, MiscUtils.ceilDiv(7, 2));
        assertEquals(-3, MiscUtils.ceilDiv(-7, 2));
        // 8 = 2^3 gives 3. 6 is not a power of two, so it throws ArithmeticException.
        assertEquals(3, MiscUtils.log2Ceiling(8));
        try {
            MiscUtils.log2Ceiling(6);
            fail();
        } catch (ArithmeticException expected) {
        }
        // The upper-case name Clip.M4P counts as a match, while a .txt name does not.
        assertTrue(MiscUtils.endsWithAny("Clip.M4P", MiscUtils.VIDEO_EXTENSIONS));
        assertFalse(MiscUtils.endsWithAny("notes.txt", MiscUtils.VIDEO_EXTENSIONS));
        // The substring test ignores case, and null text yields false instead of throwing.
        assertTrue(AdbJsonUtil.containsAnyIgnoreCase("Device OFFLINE", Arrays.asList("offline")));
        assertFalse(AdbJsonUtil.containsAnyIgnoreCase(null, Arrays.asList("x")));

        // A real segment unwraps to itself. The CLOSED marker counts as missing, and unwrapping it
        // throws IllegalStateException.
        ListSegment segment = new ListSegment(1);
        assertSame(segment, AdbJsonUtil.unwrapSegment(segment));
        assertTrue(AdbJsonUtil.isMissingSegment(SegmentMarkers.CLOSED));
        try {
            AdbJsonUtil.unwrapSegment(SegmentMarkers.CLOSED);
            fail();
        } catch (IllegalStateException expected) {
        }
        // Density 2 halves the pixel count: 300 px / 2 = 150.
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 2f;
        assertEquals(150, AdbJsonUtil.pxToDp(300, metrics));
        // An attribute that resolves to a resource in the application theme yields a positive id,
        // while textColor yields -1 here.
        assertTrue(AdbJsonUtil.resolveResourceId(RuntimeEnvironment.getApplication(), android.R.attr.activityOpenEnterAnimation) > 0);
        assertEquals(-1, AdbJsonUtil.resolveResourceId(RuntimeEnvironment.getApplication(), android.R.attr.textColor));
    }
}
