/*
 * Static helpers that convert between streaming JSON (JsonReader/JsonWriter) and org.json trees,
 * turn a JSONObject into a Bundle, parse hex and escape bytes, judge the text of adb command
 * output and show the matching dialog, build ADB sync WRTE packets, route coroutine exceptions and
 * hide the system bars. The JSON readers recurse into each other for nested arrays and objects, as
 * do the writers, and writeJsonValue hands JsonWrapper contents to writeJsonObject. Output judging
 * rests on containsAnyIgnoreCase: isAdbError applies it to a fixed list of error markers, and
 * handleAdbResult, isBuildVersionResult and showCommandResult all call isAdbError. The reading
 * helpers rethrow failures unchecked through sneakyThrow, while the writers turn JSONException
 * into IOException.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.DispatchException;

import mobi.koni.appstofiretv.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the helpers without an instance.
 */
public abstract class AdbJsonUtil implements CommonHelper {
    public static final int NONE = 0;
    public static final ValueTriple emptyResult = new ValueTriple(null, null, null, (byte) 6);
    /**
     * Lower-case hexadecimal digits indexed by nibble value, so HEX_DIGITS[10] is 'a'.
     */
    public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static final CodecSpecA defaultBuffer = new CodecSpecA((byte) 16);
    public static final CodecSpecB defaultPacket = new CodecSpecB((byte) 19);
    public static ValueTriple sharedSentinel;
    public static Boolean lastFlag;

    /**
     * Consumes one whole array from the reader, recursing through readJsonObject and itself for
     * nested values. Numbers are always read as double, so an integer 5 in the input is stored as
     * 5.0. A JSON null token is not among the handled kinds and reaches the failure branch.
     */
    public static JSONArray readJsonArray(JsonReader reader) {
        try {
            JSONArray jSONArray = new JSONArray();
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken peek = reader.peek();
                if (JsonToken.BEGIN_ARRAY.equals(peek)) {
                    jSONArray.put(readJsonArray(reader));
                } else if (JsonToken.BEGIN_OBJECT.equals(peek)) {
                    jSONArray.put(readJsonObject(reader));
                } else if (JsonToken.BOOLEAN.equals(peek)) {
                    jSONArray.put(reader.nextBoolean());
                } else if (JsonToken.NUMBER.equals(peek)) {
                    jSONArray.put(reader.nextDouble());
                } else if (JsonToken.STRING.equals(peek)) {
                    jSONArray.put(reader.nextString());
                } else {
                    Checks.failState("unexpected json token: " + peek);
                    return null;
                }
            }
            reader.endArray();
            return jSONArray;
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword only lets the compiler treat
            // this path as ending, and the original exception, such as an IOException from the
            // reader, propagates unchanged and undeclared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Object counterpart of readJsonArray with the same value handling, so the two recurse into
     * each other for any nesting depth.
     */
    public static JSONObject readJsonObject(JsonReader reader) {
        try {
            JSONObject jSONObject = new JSONObject();
            reader.beginObject();
            while (reader.hasNext()) {
                // The name must be consumed first so that peek reports the token of the value
                // rather than the name.
                String name = reader.nextName();
                JsonToken peek = reader.peek();
                if (JsonToken.BEGIN_ARRAY.equals(peek)) {
                    jSONObject.put(name, readJsonArray(reader));
                } else if (JsonToken.BEGIN_OBJECT.equals(peek)) {
                    jSONObject.put(name, readJsonObject(reader));
                } else if (JsonToken.BOOLEAN.equals(peek)) {
                    jSONObject.put(name, reader.nextBoolean());
                } else if (JsonToken.NUMBER.equals(peek)) {
                    jSONObject.put(name, reader.nextDouble());
                } else if (JsonToken.STRING.equals(peek)) {
                    jSONObject.put(name, reader.nextString());
                } else {
                    Checks.failState("unexpected json token: " + peek);
                    return null;
                }
            }
            reader.endObject();
            return jSONObject;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Walks every path element except the last, which the caller is left to read as the leaf key:
     * for {"a","b","c"} it returns the object at a.b. optJSONObject yields null when a key is
     * missing or holds a non-object, and the next check then returns null; a path of length 0 or 1
     * returns the input unchanged.
     */
    public static JSONObject getNestedJsonObject(JSONObject jSONObject, String[] path) {
        int i = 0;
        while (i < path.length - 1) {
            if (jSONObject == null) {
                return null;
            }
            jSONObject = jSONObject.optJSONObject(path[i]);
            i++;
        }
        return jSONObject;
    }

    /**
     * Divides by the display density and rounds to the nearest whole dp, e.g. 300 px at density
     * 2.0 gives 150 and 301 px gives 151, since 150.5 rounds up.
     */
    public static long pxToDp(double px, DisplayMetrics displayMetrics) {
        return Math.round(px / displayMetrics.density);
    }

    /**
     * Writes the elements in index order by their runtime type, recursing through writeJsonObject
     * and itself for nested values.
     */
    public static void writeJsonArray(JsonWriter jsonWriter, JSONArray jSONArray) throws IOException {
        try {
            jsonWriter.beginArray();
            for (int i = 0; i < jSONArray.length(); i++) {
                Object obj = jSONArray.get(i);
                if (obj instanceof String) {
                    jsonWriter.value((String) obj);
                } else if (obj instanceof Number) {
                    jsonWriter.value((Number) obj);
                } else if (obj instanceof Boolean) {
                    jsonWriter.value(((Boolean) obj).booleanValue());
                } else if (obj instanceof JSONObject) {
                    writeJsonObject(jsonWriter, (JSONObject) obj);
                } else if (obj instanceof JSONArray) {
                    writeJsonArray(jsonWriter, (JSONArray) obj);
                } else {
                    // JSONObject.NULL and other unsupported values reach this branch and abort the
                    // whole write as an IOException.
                    throw new JSONException("unable to write field: " + obj);
                }
            }
            jsonWriter.endArray();
        } catch (JSONException e) {
            // Wrapping keeps the declared failure type to IOException, so callers handle one
            // exception type.
            throw new IOException(e);
        }
    }

    /**
     * Appends each element as a string to the supplied list, or to a new list when none is given;
     * a null array returns the list as it was. getString failures are rethrown unchecked.
     */
    public static List jsonArrayToList(JSONArray jSONArray, ArrayList arrayList) {
        try {
            if (arrayList == null) {
                arrayList = new ArrayList();
            }
            if (jSONArray != null) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    arrayList.add(jSONArray.getString(i));
                }
            }
            return arrayList;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes each key in the order JSONObject.keys() returns them, naming the field before its
     * value; nested writers receive the writer with the name already set, so they emit the value
     * in place.
     */
    public static void writeJsonObject(JsonWriter jsonWriter, JSONObject jSONObject) throws IOException {
        try {
            jsonWriter.beginObject();
            Iterator<String> itKeys = jSONObject.keys();
            while (itKeys.hasNext()) {
                String next = itKeys.next();
                Object obj = jSONObject.get(next);
                if (obj instanceof String) {
                    jsonWriter.name(next).value((String) obj);
                } else if (obj instanceof Number) {
                    jsonWriter.name(next).value((Number) obj);
                } else if (obj instanceof Boolean) {
                    jsonWriter.name(next).value(((Boolean) obj).booleanValue());
                } else if (obj instanceof JSONObject) {
                    writeJsonObject(jsonWriter.name(next), (JSONObject) obj);
                } else if (obj instanceof JSONArray) {
                    writeJsonArray(jsonWriter.name(next), (JSONArray) obj);
                } else {
                    throw new JSONException("unable to write field: " + obj);
                }
            }
            jsonWriter.endObject();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * getJSONObject throws when the key is missing or holds something other than an object; in
     * both cases a new empty object is stored under the key, replacing any non-object value, and
     * returned so the caller can fill it in place.
     */
    public static JSONObject getOrCreateJsonObject(String key, JSONObject jSONObject) throws JSONException {
        try {
            return jSONObject.getJSONObject(key);
        } catch (JSONException unused) {
            JSONObject jSONObject2 = new JSONObject();
            jSONObject.put(key, jSONObject2);
            return jSONObject2;
        }
    }

    public static void writeBytesToFile(File file, byte[] bytes) throws IOException {
        // getClass on a null file throws NullPointerException before any stream is opened.
        file.getClass();
        // Whether the file is appended to or truncated depends on whether WriteOptions.DEFAULT
        // contains APPEND; try-with-resources closes the stream even when the write throws.
        try (OutputStream outputStream = new FileOutputStream(file, WriteOptions.DEFAULT.contains(WriteOption.APPEND))) {
            outputStream.write(bytes);
        }
    }

    public static void ensureParentDirectory(File file) throws IOException {
        file.getClass();
        // The canonical form resolves a relative name such as "out.txt" to a full path, whose
        // parent would otherwise be null.
        File parentFile = file.getCanonicalFile().getParentFile();
        if (parentFile != null) {
            // mkdirs also returns false when the directory already exists, so success is judged by
            // isDirectory afterwards instead of by its return value.
            parentFile.mkdirs();
            if (!parentFile.isDirectory()) {
                ReflectionLog.reportIoFailure("Unable to create parent directories of " + String.valueOf(file));
            }
        }
    }

    /**
     * Decodes two characters per byte, high nibble first, accepting both letter cases: "0aF3"
     * gives {0x0a, 0xf3}, the second stored as the signed byte -13. An odd length or any non-hex
     * character takes the failure branch; an empty string gives an empty array.
     */
    public static byte[] parseHexStrict(String str) {
        if ((str.length() & 1) != 0) {
            Checks.failArgument("Expected a string of even length");
            return null;
        }
        int length = str.length() >> 1;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i << 1;
            int high = Character.digit(str.charAt(pos), 16);
            int low = Character.digit(str.charAt(pos + 1), 16);
            // Character.digit returns -1 for a character that is not a hex digit.
            if (high == -1 || low == -1) {
                Checks.failArgument("input is not hexadecimal");
                return null;
            }
            bytes[i] = (byte) ((high << 4) + low);
        }
        return bytes;
    }

    public static void logError(String message, Exception e) {
        Log.e("OMIDLIB", message, e);
    }

    /**
     * Collects every element of one array as a string; JsonReader.nextString also accepts numbers,
     * returning their text, while any other token throws and is rethrown unchecked.
     */
    public static ArrayList readStringList(JsonReader jsonReader) {
        try {
            ArrayList arrayList = new ArrayList();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                arrayList.add(jsonReader.nextString());
            }
            jsonReader.endArray();
            return arrayList;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Copies each key by the runtime type of its value; a JSONObject.NULL value is not null and so
     * lands in the unsupported branch with a warning. Only Boolean, Double, Integer and Long
     * numbers are kept, and other Number types are also reported as unsupported. Nested objects
     * become nested Bundles through recursion.
     */
    public static Bundle jsonToBundle(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        Iterator<String> itKeys = jSONObject.keys();
        Bundle bundle = new Bundle();
        while (itKeys.hasNext()) {
            String key = itKeys.next();
            Object obj = jSONObject.opt(key);
            if (obj == null) {
                continue;
            }
            if (obj instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) obj);
            } else if (obj instanceof Double) {
                bundle.putDouble(key, (Double) obj);
            } else if (obj instanceof Integer) {
                bundle.putInt(key, (Integer) obj);
            } else if (obj instanceof Long) {
                bundle.putLong(key, (Long) obj);
            } else if (obj instanceof String) {
                bundle.putString(key, (String) obj);
            } else if (obj instanceof JSONArray) {
                JSONArray jSONArray = (JSONArray) obj;
                // An empty array is skipped without a warning, so the key is absent from the
                // Bundle.
                if (jSONArray.length() == 0) {
                    continue;
                }
                int length = jSONArray.length();
                // The first non-null element decides the array type
                Object first = null;
                for (int i = 0; first == null && i < length; i++) {
                    if (!jSONArray.isNull(i)) {
                        first = jSONArray.opt(i);
                    }
                }
                if (first == null) {
                    SdkLog.warn("Expected JSONArray with at least 1 non-null element for key:" + key);
                    continue;
                }
                // Later elements are converted to the type of the first non-null one through the
                // opt getters: with [null, 3, "x"] the first is 3, giving double[]{NaN, 3.0, NaN},
                // since optDouble yields NaN for null and non-numeric values. Boolean arrays get
                // false for such elements, while string and Bundle arrays keep null.
                if (first instanceof JSONObject) {
                    Bundle[] bundles = new Bundle[length];
                    for (int i = 0; i < length; i++) {
                        // An element that is not an object makes optJSONObject return null, and
                        // jsonToBundle(null) then returns null as well.
                        bundles[i] = !jSONArray.isNull(i) ? jsonToBundle(jSONArray.optJSONObject(i)) : null;
                    }
                    bundle.putParcelableArray(key, bundles);
                } else if (first instanceof Number) {
                    double[] doubles = new double[jSONArray.length()];
                    for (int i = 0; i < length; i++) {
                        doubles[i] = jSONArray.optDouble(i);
                    }
                    bundle.putDoubleArray(key, doubles);
                } else if (first instanceof CharSequence) {
                    String[] strings = new String[length];
                    for (int i = 0; i < length; i++) {
                        strings[i] = !jSONArray.isNull(i) ? jSONArray.optString(i) : null;
                    }
                    bundle.putStringArray(key, strings);
                } else if (first instanceof Boolean) {
                    boolean[] booleans = new boolean[length];
                    for (int i = 0; i < length; i++) {
                        booleans[i] = jSONArray.optBoolean(i);
                    }
                    bundle.putBooleanArray(key, booleans);
                } else {
                    String message = "JSONArray with unsupported type " + first.getClass().getCanonicalName() + " for key:" + key;
                    SdkLog.warn(message);
                }
            } else if (obj instanceof JSONObject) {
                bundle.putBundle(key, jsonToBundle((JSONObject) obj));
            } else {
                SdkLog.warn("Unsupported type for key:" + key);
            }
        }
        return bundle;
    }

    /**
     * Returns null for a null wrapper and for any write failure, so callers never receive partial
     * text.
     */
    public static String toJsonString(JsonWrapper jsonWrapper) {
        if (jsonWrapper == null) {
            return null;
        }
        StringWriter stringWriter = new StringWriter();
        try {
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            writeJsonValue(jsonWriter, jsonWrapper);
            // JsonWriter.close throws if the document is incomplete, which lands in the same
            // catch.
            jsonWriter.close();
        } catch (IOException e) {
            SdkLog.error("Error when writing JSON.", e);
            return null;
        }
        return stringWriter.toString();
    }

    /**
     * Writes any supported value recursively: null, Number, Boolean and String directly,
     * JsonWrapper through writeJsonObject, Map as an object and List as an array.
     */
    public static void writeJsonValue(JsonWriter jsonWriter, Object obj) throws IOException {
        if (obj == null) {
            jsonWriter.nullValue();
            return;
        }
        if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
            return;
        }
        if (obj instanceof Boolean) {
            jsonWriter.value(((Boolean) obj).booleanValue());
            return;
        }
        if (obj instanceof String) {
            jsonWriter.value((String) obj);
            return;
        }
        if (obj instanceof JsonWrapper) {
            writeJsonObject(jsonWriter, ((JsonWrapper) obj).json);
            return;
        }
        if (obj instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                Object key = entry.getKey();
                // Entries whose key is not a String are skipped silently, so the object can have
                // fewer fields than the map.
                if (key instanceof String) {
                    Object value = entry.getValue();
                    writeJsonValue(jsonWriter.name((String) key), value);
                }
            }
            jsonWriter.endObject();
            return;
        }
        if (obj instanceof List) {
            jsonWriter.beginArray();
            Iterator it = ((List) obj).iterator();
            while (it.hasNext()) {
                writeJsonValue(jsonWriter, it.next());
            }
            jsonWriter.endArray();
            return;
        }
        // Any other type is written as JSON null instead of failing.
        jsonWriter.nullValue();
    }

    /**
     * Like parseHexStrict but with no digit check: a character that is not hex counts as -1, so
     * "zz" gives (-1 << 4) + (-1) = -17. Only the odd-length case takes the failure branch.
     */
    public static byte[] parseHex(String str) {
        int length = str.length();
        if ((length & 1) != 0) {
            Checks.failArgument("String must be of even-length");
            return null;
        }
        byte[] bytes = new byte[length >> 1];
        for (int i = 0; i < length; i += 2) {
            int high = Character.digit(str.charAt(i), 16) << 4;
            bytes[i / 2] = (byte) (Character.digit(str.charAt(i + 1), 16) + high);
        }
        return bytes;
    }

    /**
     * Lower-cases both sides and tests substring containment, returning on the first match; null
     * text gives false, as does an empty list. Every list element is cast to String.
     */
    public static boolean containsAnyIgnoreCase(String str, List list) {
        if (str == null) {
            return false;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            if (str.toLowerCase().contains(((String) it.next()).toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matching is case-insensitive substring search, so "INVALID" also matches "invalid" and the
     * "null" marker matches any output containing those four letters.
     */
    public static boolean isAdbError(String outputString) {
        return containsAnyIgnoreCase(outputString, Arrays.asList("failed", "error:", "is out of date", "device offline", "cannot stat ", "device not found", "unable to ", "INVALID", "NO_MATCHING", "unexpected error", "ERROR runShell:", "Broken pipe", "Connection reset by peer", "Not connected to", "Not received expected CNXN response", "null", "NoRouteToHostException", "interrupted", "Must specify output file", "[usage: ", "Open sync did not create a remote id", "Need a connection with empty remote id"));
    }

    /**
     * Checks the text of the output list, rendered by toString as "[line1, line2]". Authorization
     * and permission markers are tested first and take precedence over the general error markers.
     * Returns true whenever either kind of problem is found, whether or not a dialog is shown;
     * dialogs appear only while the adapter manager reports bound.
     */
    public static boolean handleAdbResult(AdapterManager boundAdapterManager, Activity activity, List list) {
        if (containsAnyIgnoreCase(list.toString(), Arrays.asList("device unauthorized", "ConnectionException:", "Permission denied"))) {
            if (boundAdapterManager.isBound()) {
                DialogUtils.dismissProgress(activity, null, "AdbResultUtil");
                String message = activity.getString(R.string.unauthorizedDevice) + "\n\nOriginal " + list.toString();
                try {
                    // The alert is posted to the UI thread only when the activity is not reported
                    // inactive; any exception while posting is logged instead of propagated.
                    if (!ActivityChecks.isInactive(activity)) {
                        activity.runOnUiThread(new ShowAlertRunnable(activity, message, (byte) 0));
                    }
                } catch (Exception e) {
                    AppLog.logException("AlertDialogUtil", "Exception at showAlertDialogRunOnUiThread with Strings", e);
                }
            }
            return true;
        }
        if (!isAdbError(list.toString())) {
            return false;
        }
        if (boundAdapterManager.isBound()) {
            DialogUtils.dismissProgress(activity, null, "AdbResultUtil");
            DialogUtils.showMessage(activity, activity.getString(R.string.error), list.toString());
        }
        return true;
    }

    /**
     * Builds a C-style escaped form of the bytes: the double quote, single quote and backslash
     * (34, 39 and 92) are backslash-escaped, the control bytes 7 to 13 get their letter escapes,
     * printable ASCII 32 to 126 is copied, and everything else becomes a three-digit octal escape.
     */
    public static String escapeByteString(ByteSequence byteSequence) {
        StringBuilder sb = new StringBuilder(byteSequence.size());
        for (int i = 0; i < byteSequence.size(); i++) {
            byte b = byteSequence.byteAt(i);
            if (b != 34) {
                if (b != 39) {
                    if (b != 92) {
                        switch (b) {
                            case 7:
                                sb.append("\\a");
                                break;
                            case 8:
                                sb.append("\\b");
                                break;
                            case 9:
                                sb.append("\\t");
                                break;
                            case 10:
                                sb.append("\\n");
                                break;
                            case 11:
                                sb.append("\\v");
                                break;
                            case 12:
                                sb.append("\\f");
                                break;
                            case 13:
                                sb.append("\\r");
                                break;
                            default:
                                // Bytes are signed, so 0x80 to 0xFF arrive as negative values and
                                // fall under b < 32.
                                if (b < 32 || b > 126) {
                                    // Octal escape for non-printable bytes
                                    sb.append('\\');
                                    // The three groups take bits 7-6, 5-3 and 2-0, and adding 48
                                    // turns each into its ASCII digit; with b = -1 (0xFF) they
                                    // give 3, 7, 7, so the output is "\377", and a zero byte gives
                                    // "\000".
                                    sb.append((char) (((b >>> 6) & 3) + 48));
                                    sb.append((char) (((b >>> 3) & 7) + 48));
                                    sb.append((char) ((b & 7) + 48));
                                } else {
                                    sb.append((char) b);
                                }
                                break;
                        }
                    } else {
                        sb.append("\\\\");
                    }
                } else {
                    sb.append("\\'");
                }
            } else {
                sb.append("\\\"");
            }
        }
        return sb.toString();
    }

    /**
     * True only when the command is BUILD_VERSION_FIREOS, there is at least one output line, the
     * first line is shorter than 7 characters and no error marker appears; a first line of 6
     * characters passes, one of 7 does not.
     */
    public static boolean isBuildVersionResult(AdbCommand command, List output) {
        return !(output == null || output.isEmpty() || AdbCommand.BUILD_VERSION_FIREOS != command || ((String) output.get(0)).length() >= 7 || isAdbError(output.toString()));
    }

    /**
     * "[]" is how an empty list prints through toString, so both forms count as empty.
     */
    public static boolean isEmptyOutput(String str) {
        return str.isEmpty() || str.equals("[]");
    }

    /**
     * Shows a dialog for the outcome and returns true for success. Null or "null" output returns
     * false without a dialog; a socket-connected notice shows an info dialog and returns true.
     * Empty output or output containing any success marker falls through to the success dialog at
     * the end.
     */
    public static boolean showCommandResult(Activity activity, String outputString, AdbCommand command, String... deviceAddress) {
        if (outputString == null || "null".equals(outputString)) {
            return false;
        }
        if (outputString.contains("Socket connected to")) {
            DialogUtils.showMessageRes(activity, R.string.info, R.string.connectedTryAgain);
            return true;
        }
        if (!outputString.isEmpty() && !containsAnyIgnoreCase(outputString, Arrays.asList("Success", "Download successful", "Transferring", "OKAY...", "DONE...", "List of devices", "building file list", "bytes in", "Events injected:", "Starting: Intent", "build.version.name", "build.version.sdk", "Socket connected to", "Starting: Intent "))) {
            // Commands for which empty output means success
            boolean emptyIsSuccess = Arrays.asList(AdbCommand.START, AdbCommand.STOP_RUNNING_TASK, AdbCommand.DELETE, AdbCommand.DEVELOPER_TOOLS, AdbCommand.KEYCODE_SLEEP, AdbCommand.KEYCODE_WAKEUP, AdbCommand.REBOOT, AdbCommand.RENAME, AdbCommand.SCREENSHOT).contains(command) && isEmptyOutput(outputString);
            // Screen recording and reboot also succeed when the shell was interrupted
            boolean interruptedIsSuccess = (AdbCommand.SCREENRECORD == command || AdbCommand.REBOOT == command) && (outputString.equals("[ERROR runShell: interrupted]") || isEmptyOutput(outputString));
            // Inside this block the output is not empty, so isEmptyOutput in the two flags above
            // holds only for the literal "[]".
            if (!emptyIsSuccess && !interruptedIsSuccess) {
                if (!isAdbError(outputString)) {
                    // Output with no error marker is shown as plain information and returns false;
                    // only a "[]" listing from PACKAGES or LIST_DIR is treated as an error
                    // instead.
                    if ((AdbCommand.PACKAGES != command && AdbCommand.LIST_DIR != command) || !isEmptyOutput(outputString)) {
                        // toPairArray pads the varargs, so index 0 exists even when no address was
                        // passed; a "[]" output is shown as an empty body.
                        DialogUtils.showMessage(activity, activity.getString(R.string.info), toPairArray(deviceAddress)[0] + "\n" + ("[]".equals(outputString) ? "" : outputString));
                        return false;
                    }
                }
                String title = activity.getString(R.string.error);
                String failure = "";
                String details = "";
                // Error text depends on the command
                switch (command) {
                    case CONNECT:
                    case LIST_DIR:
                    case PACKAGES:
                    case DISCONNECT:
                    case DEVICES:
                    case RUNNING_TASKS:
                        // List-type commands add a hint to reload the list in front of the
                        // connection failure text.
                        String reloadHint = command == AdbCommand.LIST_DIR || command == AdbCommand.PACKAGES ? activity.getString(R.string.pleaseReloadList) + "\n\n" : "";
                        // The raw output is appended only when it adds something: not for an empty
                        // "[]" and not when it already holds the connection failure text.
                        if (!"[]".equals(outputString) && !outputString.contains(activity.getString(R.string.failedConnectFireTV))) {
                            details = ":\n\n" + outputString;
                        }
                        outputString = reloadHint + activity.getString(R.string.failedConnectFireTV) + details;
                        break;
                    case STOP_RUNNING_TASK:
                        failure = activity.getString(R.string.runningTasksFailedToStop);
                        outputString = failure + "\n\n" + outputString;
                        break;
                    case UNINSTALL:
                        failure = activity.getString(R.string.uninstallFailed);
                        outputString = failure + ":\n\n" + outputString;
                        break;
                    case INSTALL:
                        failure = activity.getString(R.string.installFailed);
                        outputString = failure + ":\n\n" + outputString;
                        break;
                    case UPLOAD_FILE:
                    case UPLOAD_FOLDER:
                        failure = activity.getString(R.string.uploadFailed);
                        outputString = failure + ":\n\n" + outputString;
                        break;
                    case DOWNLOAD_FILE:
                    case DOWNLOAD_FOLDER:
                        if (outputString.contains("does not exist")) {
                            failure = activity.getString(R.string.downloadFailedFileNotFound);
                        } else {
                            failure = activity.getString(R.string.downloadFailed);
                        }
                        outputString = failure + ":\n\n" + outputString;
                        break;
                    case DELETE:
                        failure = activity.getString(R.string.deleteFailed);
                        outputString = failure + ":\n\n" + outputString;
                        break;
                    case RENAME:
                        failure = activity.getString(R.string.renameFailed);
                        outputString = failure + ":\n\n" + outputString;
                        break;
                    case SCREENSHOT:
                        failure = activity.getString(R.string.screenshotNotSaved);
                        outputString = failure + ":\n\n" + outputString;
                        break;
                    case SCREENRECORD:
                        failure = activity.getString(R.string.screenrecordNotSaved);
                        outputString = failure + ":\n\n" + outputString;
                        break;
                    // A shell command keeps the raw output as the whole message body.
                    case SHELL:
                        break;
                    default:
                        failure = activity.getString(R.string.error);
                        outputString = failure + ":\n\n" + outputString;
                        break;
                }
                DialogUtils.showMessage(activity, title, outputString);
                return false;
            }
        }
        // Both padded address values are passed; missing ones are empty strings.
        DialogUtils.showMessage(activity, activity.getString(R.string.successful), DialogUtils.buildSuccessMessage(activity, command, toPairArray(deviceAddress)[0], toPairArray(deviceAddress)[1]));
        return true;
    }

    /**
     * Looks up the attribute in the platform Animation_Activity style and returns its resource id,
     * or -1 when the style does not define it. The TypedArray must be recycled once read, so the
     * id is copied out first.
     */
    public static int resolveResourceId(Context context, int attr) {
        TypedArray attributes = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int resourceId = attributes.getResourceId(0, -1);
        attributes.recycle();
        return resourceId;
    }

    /**
     * Always returns exactly two entries: extra values are ignored and missing ones are "", so
     * {"a"} gives {"a", ""} and an empty array gives {"", ""}.
     */
    public static String[] toPairArray(String[] values) {
        String[] pair = {"", ""};
        if (values.length > 0) {
            pair[0] = values[0];
        }
        if (values.length > 1) {
            pair[1] = values[1];
        }
        return pair;
    }

    /**
     * A DispatchException is unwrapped to its cause first. The context's CoroutineExceptionHandler
     * is used when present; otherwise, or when the handler itself throws, the throwable goes to
     * AppUtils.handleCoroutineException.
     */
    public static final void handleCoroutineException(CoroutineContext coroutineContext, Throwable throwable) {
        if (throwable instanceof DispatchException) {
            throwable = ((DispatchException) throwable).getCause();
        }
        try {
            CoroutineExceptionHandler exceptionHandler = (CoroutineExceptionHandler) coroutineContext.get(CoroutineExceptionHandler.Key);
            if (exceptionHandler != null) {
                exceptionHandler.handleException(coroutineContext, throwable);
                return;
            }
        } catch (Throwable handlerError) {
            // A handler that rethrows the same throwable passes it on as is; a different failure
            // is wrapped with the original attached as suppressed, so neither is lost.
            if (throwable != handlerError) {
                RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", handlerError);
                ThrowableUtils.addSuppressed(runtimeException, throwable);
                throwable = runtimeException;
            }
            AppUtils.handleCoroutineException(coroutineContext, throwable);
            return;
        }
        AppUtils.handleCoroutineException(coroutineContext, throwable);
    }

    public static final boolean isMissingSegment(Object segment) {
        // Identity comparison against the CLOSED marker.
        return segment == SegmentMarkers.CLOSED;
    }

    public static final ListSegment unwrapSegment(Object segment) {
        // Any value other than the CLOSED marker is cast to ListSegment; the marker takes the
        // failure branch.
        if (segment != SegmentMarkers.CLOSED) {
            return (ListSegment) segment;
        }
        Checks.failState("Does not contain segment");
        return null;
    }

    public static void hideSystemBars(Window window) {
        // Newer APIs are checked first: level 35 and above, then 30 to 34, and older devices use
        // the legacy visibility flags below.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 35) {
            SystemBarsCompat.hideOnApi35(window);
            return;
        }
        if (sdk >= 30) {
            SystemBarsCompat.hideOnApi30(window);
            return;
        }
        View decorView = window.getDecorView();
        // ORed with the current flags so that other visibility bits already set are kept. The
        // layout flags (0x700) keep the content in place; 0x6 hides the navigation and status bars.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x706);
    }

    // ADB WRTE message carrying a sync request with the given id and path
    public static AdbMessage createStringPacket(int command, String data) {
        // Payload layout is the 4-byte command id and the 4-byte data length, both little-endian,
        // then the data bytes in the platform default charset; the length counts bytes, not
        // characters, so "ab" gives a 10-byte payload.
        int length = data.getBytes().length;
        AdbMessage message = new AdbMessage((byte) 0);
        message.command = AdbMessage.WRTE;
        ByteBuffer buffer = ByteBuffer.allocate(length + 8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(command).putInt(length).put(data.getBytes());
        // The buffer is sized exactly, so array() returns the full payload; flip only resets the
        // position and does not change what array() returns.
        buffer.flip();
        message.setPayload(buffer.array());
        return message;
    }

    // ADB WRTE message with a sync DATA header
    public static AdbMessage createDataPacket(int overrideLength) {
        // The body is empty, so the payload is just the 8-byte header: the SYNC_DATA id and a
        // length field.
        int length = "".getBytes().length;
        AdbMessage message = new AdbMessage((byte) 0);
        message.command = AdbMessage.WRTE;
        ByteBuffer buffer = ByteBuffer.allocate(length + 8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        byte[] bytes = "".getBytes();
        // -1 writes the real body length, 0; any other value is written as given, e.g. 4096 writes
        // 4096 although no bytes follow in this message.
        int headerLength = overrideLength == -1 ? length : overrideLength;
        buffer.putInt(AdbSession.SYNC_DATA).putInt(headerLength).put(bytes);
        buffer.flip();
        message.setPayload(buffer.array());
        return message;
    }

    // ADB WRTE message with a sync DONE header
    public static AdbMessage createDonePacket(int overrideLength) {
        // Same 8-byte layout as createDataPacket, with the SYNC_DONE id and the same -1 rule for
        // the length field.
        int length = "".getBytes().length;
        AdbMessage message = new AdbMessage((byte) 0);
        message.command = AdbMessage.WRTE;
        ByteBuffer buffer = ByteBuffer.allocate(length + 8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        byte[] bytes = "".getBytes();
        int headerLength = overrideLength == -1 ? length : overrideLength;
        buffer.putInt(AdbSession.SYNC_DONE).putInt(headerLength).put(bytes);
        buffer.flip();
        message.setPayload(buffer.array());
        return message;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at runtime and the throwable is thrown as it is;
        // the compiler infers T as RuntimeException at each call, so callers need no throws
        // clause. The method never returns normally.
        throw (T) thrown;
    }
}
