/*
 * Gathers static helpers for unrelated jobs: wrapping a Context in theme overlays, writing
 * length-prefixed fields into a Parcel, peeking WAV chunk headers, parsing font-family XML,
 * running ADB transfers and installs, hashing a device id, Opus timing, choosing an MP4 MIME type
 * and dispatching coroutine exceptions. Two statics hold shared state. adbConnector is created
 * lazily by getInstance, and connectAndGetStatus must set its session before uploadFile,
 * downloadFile or an ADB-mode installApk can use it. deviceId is the cache behind getDeviceId. The
 * typed Parcel writers, writeBundle through writeParcelableList, each bracket their payload with
 * beginObjectHeader and finishObjectHeader, and parseFontFamily relies on skipSubtree and
 * loadFontCertificates.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;
import android.webkit.WebView;

import com.google.android.gms.ads.internal.util.client.zzr;
import com.google.android.gms.internal.ads.zzat;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.spi.AbstractInterruptibleChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.ECParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.DiagnosticCoroutineContextException;
import kotlinx.coroutines.internal.ExceptionSuccessfullyProcessed;

import mobi.koni.appstofiretv.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AppUtils {
    /**
     * Index 0 is the platform theme attribute and index 1 the app's own; createOverlay reads both
     * in that order and prefers index 0.
     */
    public static final int[] themeAttrs = {
        android.R.attr.theme,
        R.attr.theme
    };
    public static final int[] themeOverlayAttrs = {R.attr.materialThemeOverlay};
    /**
     * Created on the first getInstance call; its session field is set by connectAndGetStatus and
     * then used by the upload, download and install helpers.
     */
    public static AdbConnector adbConnector;
    /**
     * Filled by the first getDeviceId call and returned unchanged by every later call.
     */
    public static String deviceId;

    public static Context wrapWithStyle(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // Passes no extra overlay attributes, so only materialThemeOverlay and the view's theme
        // attributes can apply.
        return wrapWithStyles(context, attributeSet, defStyleAttr, defStyleRes, new int[0]);
    }

    /**
     * Returns context itself when no overlay is set or it already carries that overlay, so
     * wrappers don't stack on every call.
     */
    public static Context wrapWithStyles(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, int[] overlayAttrs) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, themeOverlayAttrs, defStyleAttr, defStyleRes);
        // Zero means neither the attribute set nor the default style chain supplies an overlay.
        int themeResId = attributes.getResourceId(0, 0);
        attributes.recycle();
        return (themeResId == 0 || (context instanceof ThemeContextWrapper && ((ThemeContextWrapper) context).themeResId == themeResId)) ? context : createOverlay(context, attributeSet, defStyleAttr, defStyleRes, overlayAttrs, themeResId);
    }

    /**
     * Applies the extra overlays in overlayAttrs order, then the view's theme attribute last;
     * applyStyle with force=true lets later styles override earlier ones.
     */
    private static Context createOverlay(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, int[] overlayAttrs, int themeResId) {
        ThemeContextWrapper themeContextWrapper = new ThemeContextWrapper(context, themeResId);
        int length = overlayAttrs.length;
        int[] overlayResIds = new int[length];
        // Skips the styled-attributes lookup when no extra overlay attributes were asked for;
        // overlayResIds is then empty and the loop below does nothing.
        if (overlayAttrs.length > 0) {
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, overlayAttrs, defStyleAttr, defStyleRes);
            for (int i = 0; i < overlayAttrs.length; i++) {
                overlayResIds[i] = attributes.getResourceId(i, 0);
            }
            attributes.recycle();
        }
        for (int i = 0; i < length; i++) {
            int overlayResId = overlayResIds[i];
            // An extra attribute left unset resolves to 0 and is skipped rather than applied.
            if (overlayResId != 0) {
                themeContextWrapper.getTheme().applyStyle(overlayResId, true);
            }
        }
        // Looked up with no default style attribute or resource, unlike the two lookups above.
        TypedArray themeAttributes = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int resourceId = themeAttributes.getResourceId(0, 0);
        int appThemeResId = themeAttributes.getResourceId(1, 0);
        themeAttributes.recycle();
        // The platform theme attribute wins, and the app theme attribute is used only when the
        // platform one is unset.
        if (resourceId == 0) {
            resourceId = appThemeResId;
        }
        if (resourceId != 0) {
            themeContextWrapper.getTheme().applyStyle(resourceId, true);
        }
        return themeContextWrapper;
    }

    /**
     * Loads the module by name with DynamiteLoader.loadPolicy; any exception from loading is
     * rethrown wrapped in zzr, so callers see one exception type.
     */
    public static DynamiteLoader loadAdsDynamiteModule(Context context) {
        try {
            return DynamiteLoader.load(context, DynamiteLoader.loadPolicy, "com.google.android.gms.ads.dynamite");
        } catch (Exception e) {
            throw new zzr(e);
        }
    }

    /**
     * Strips leading zero bytes but keeps at least one, then prepends a single zero byte when the
     * top bit of what remains is set, so the result reads as a non-negative big-endian
     * two's-complement number. For {0,0,0x80,1} start stops at 2 and the result is {0,0x80,1}; for
     * {0,0} start reaches 2, is pulled back to 1 and the result is {0}. The input needs at least
     * one byte.
     */
    public static byte[] toTwosComplementBytes(byte[] bytes) {
        int signByte = 0;
        int start = 0;
        while (true) {
            int length = bytes.length;
            if (start >= length || bytes[start] != 0) {
                // Every byte was zero, so the last one is kept and zero is encoded as a single 0
                // byte.
                if (start == length) {
                    start = length - 1;
                }
                if ((bytes[start] & 128) == 128) {
                    signByte = 1;
                }
                int count = length - start;
                byte[] result = new byte[count + signByte];
                System.arraycopy(bytes, start, result, signByte, count);
                return result;
            }
            start++;
        }
    }

    /**
     * Advances past chunks until one with id chunkId is peeked, which is returned and left
     * unconsumed.
     */
    public static WavChunkHeader skipToWavChunk(int chunkId, ExtractorInput extractorInput, ParsableByteArray parsableByteArray) throws IOException {
        WavChunkHeader chunk = WavChunkHeader.peek(extractorInput, parsableByteArray);
        while (chunk.id != chunkId) {
            WarningLog.w("WavHeaderReader", "Ignoring unknown WAV chunk: " + chunk.id);
            // The chunk was only peeked, so the skip covers its 8-byte header as well as its body;
            // a size of 5 gives 13, which the padding step below raises to 14.
            long bytesToSkip = chunk.size + 8;
            // chunks are padded to an even size
            if ((chunk.size & 1L) != 0L) {
                bytesToSkip++;
            }
            // skipFully takes an int, so anything larger is refused with the exception built by
            // zzat.b instead of being truncated by the cast.
            if (bytesToSkip <= Integer.MAX_VALUE) {
                extractorInput.skipFully((int) bytesToSkip, false);
                chunk = WavChunkHeader.peek(extractorInput, parsableByteArray);
            } else {
                throw zzat.b("Chunk is too large (~2GB+) to skip; id: " + chunk.id);
            }
        }
        return chunk;
    }

    /**
     * Peeks only: the first chunk header's id must be one of two accepted container ids, and the 4
     * bytes after it must equal one accepted form type; anything else returns false.
     */
    public static boolean isWavHeader(ExtractorInput extractorInput) throws IOException {
       ParsableByteArray parsableByteArray = new ParsableByteArray(8);
       int containerId = WavChunkHeader.peek(extractorInput, parsableByteArray).id;
       if (containerId != 1380533830 && containerId != 1380333108) {
           return false;
       }
       // Copies the 4 bytes that follow the chunk header into the start of the same 8-byte buffer.
       extractorInput.peekFully(parsableByteArray.data, 0, 4, false);
       // Rewinds the buffer so readInt decodes the 4 bytes just copied to its start.
       parsableByteArray.setPosition(0);
       int formType = parsableByteArray.readInt();
       if (formType == 1463899717) {
           return true;
       }
       WarningLog.w("WavHeaderReader", "Unsupported form type: " + formType);
       return false;
    }

    /**
     * Does nothing when context or mechanism is null or mechanism is blank. The callback reaches a
     * handler only when the named mechanism is registered, reports itself enabled and the factory
     * returns a handler; in every other case this method never invokes it. Any exception is logged
     * with the mechanism name and swallowed.
     */
    public static void attestWithMechanism(Context context, String mechanism, AttestationCallback attestationCallback) {
        try {
            if (!(context == null || mechanism == null || mechanism.trim().isEmpty())) {
                // Runs before the static mechanisms map is read; its return value is not used.
                AttestationRegistry.getInstance(context);
                boolean enabled = false;
                AttestationMechanism attestationMechanism = (AttestationMechanism) AttestationRegistry.mechanisms.get(mechanism);
                if (attestationMechanism != null) {
                    enabled = attestationMechanism.isEnabled();
                }
                if (enabled) {
                    AttestationHandler attestationHandler = AttestationFactory.createHandler(context, mechanism);
                    if (attestationHandler != null) {
                        attestationHandler.attest(attestationCallback);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error("Error during attestation with mechanism: " + mechanism, e);
        }
    }

    /**
     * Packs a short field header into one int, with size in the upper 16 bits and field id i in
     * the lower 16; id 3 with size 4 gives 0x00040003.
     */
    public static void writeHeader(Parcel parcel, int i, int size) {
        parcel.writeInt(size << 16 | i);
    }

    /**
     * Writes a header whose upper 16 bits are all ones, then a 0 placeholder for the payload
     * length, and returns the position right after that placeholder. The caller writes the payload
     * and passes this position to finishObjectHeader. i must stay below 65536, since its bits are
     * ORed into the same int.
     */
    public static int beginObjectHeader(Parcel parcel, int i) {
        parcel.writeInt(-65536 | i);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void finishObjectHeader(Parcel parcel, int i) {
        int dataPosition = parcel.dataPosition();
        // The length placeholder occupies the 4 bytes just before the payload start.
        parcel.setDataPosition(i - 4);
        // A payload starting at 108 and ending at 140 stores 32 at position 104; the write
        // position is then restored so later fields append after the payload.
        parcel.writeInt(dataPosition - i);
        parcel.setDataPosition(dataPosition);
    }

    /**
     * This and each write helper below write nothing at all for a null value, not even a header;
     * otherwise the payload sits between beginObjectHeader and finishObjectHeader.
     */
    public static void writeBundle(Parcel parcel, int i, Bundle bundle) {
        if (bundle != null) {
            int beginObjectHeader = beginObjectHeader(parcel, i);
            parcel.writeBundle(bundle);
            finishObjectHeader(parcel, beginObjectHeader);
        }
    }

    public static void writeByteArray(Parcel parcel, int i, byte[] bArr) {
        if (bArr != null) {
            int beginObjectHeader = beginObjectHeader(parcel, i);
            parcel.writeByteArray(bArr);
            finishObjectHeader(parcel, beginObjectHeader);
        }
    }

    /**
     * The element count comes first, then each inner array in order.
     */
    public static void writeByteArrayArray(Parcel parcel, int i, byte[][] bArr) {
        if (bArr != null) {
            int beginObjectHeader = beginObjectHeader(parcel, i);
            int length = bArr.length;
            parcel.writeInt(length);
            for (byte[] bArr2 : bArr) {
                parcel.writeByteArray(bArr2);
            }
            finishObjectHeader(parcel, beginObjectHeader);
        }
    }

    public static void writeStrongBinder(Parcel parcel, int i, IBinder iBinder) {
        if (iBinder != null) {
            int beginObjectHeader = beginObjectHeader(parcel, i);
            parcel.writeStrongBinder(iBinder);
            finishObjectHeader(parcel, beginObjectHeader);
        }
    }

    public static void writeIntArray(Parcel parcel, int i, int[] iArr) {
        if (iArr != null) {
            int beginObjectHeader = beginObjectHeader(parcel, i);
            parcel.writeIntArray(iArr);
            finishObjectHeader(parcel, beginObjectHeader);
        }
    }

    /**
     * Elements are unboxed as Integer, so the list must hold only non-null Integers.
     */
    public static void writeIntList(Parcel parcel, int i, ArrayList arrayList) {
        if (arrayList != null) {
            int beginObjectHeader = beginObjectHeader(parcel, i);
            int size = arrayList.size();
            parcel.writeInt(size);
            for (int i2 = 0; i2 < size; i2++) {
                parcel.writeInt(((Integer) arrayList.get(i2)).intValue());
            }
            finishObjectHeader(parcel, beginObjectHeader);
        }
    }

    public static void writeParcelable(Parcel parcel, int i, Parcelable parcelable, int i2) {
        if (parcelable != null) {
            int beginObjectHeader = beginObjectHeader(parcel, i);
            parcelable.writeToParcel(parcel, i2);
            finishObjectHeader(parcel, beginObjectHeader);
        }
    }

    public static void writeString(Parcel parcel, int i, String str) {
        if (str != null) {
            int beginObjectHeader = beginObjectHeader(parcel, i);
            parcel.writeString(str);
            finishObjectHeader(parcel, beginObjectHeader);
        }
    }

    public static void writeStringArray(Parcel parcel, int i, String[] strArr) {
        if (strArr != null) {
            int beginObjectHeader = beginObjectHeader(parcel, i);
            parcel.writeStringArray(strArr);
            finishObjectHeader(parcel, beginObjectHeader);
        }
    }

    public static void writeStringList(Parcel parcel, int i, List list) {
        if (list != null) {
            int beginObjectHeader = beginObjectHeader(parcel, i);
            parcel.writeStringList(list);
            finishObjectHeader(parcel, beginObjectHeader);
        }
    }

    /**
     * After the count, each element is preceded by one int: 0 for null, otherwise the element's
     * payload byte length.
     */
    public static void writeParcelableArray(Parcel parcel, int i, Parcelable[] parcelableArr, int i2) {
        if (parcelableArr != null) {
            int beginObjectHeader = beginObjectHeader(parcel, i);
            int length = parcelableArr.length;
            parcel.writeInt(length);
            for (Parcelable parcelable : parcelableArr) {
                if (parcelable == null) {
                    parcel.writeInt(0);
                } else {
                    int dataPosition = parcel.dataPosition();
                    // The 1 is a placeholder; once the element is written, the code returns here
                    // and overwrites it with the element's byte length.
                    parcel.writeInt(1);
                    int dataPosition2 = parcel.dataPosition();
                    parcelable.writeToParcel(parcel, i2);
                    int dataPosition3 = parcel.dataPosition();
                    parcel.setDataPosition(dataPosition);
                    parcel.writeInt(dataPosition3 - dataPosition2);
                    parcel.setDataPosition(dataPosition3);
                }
            }
            finishObjectHeader(parcel, beginObjectHeader);
        }
    }

    /**
     * Same layout as writeParcelableArray, but every element is written with flags 0.
     */
    public static void writeParcelableList(Parcel parcel, int i, List list) {
        if (list != null) {
            int beginObjectHeader = beginObjectHeader(parcel, i);
            int size = list.size();
            parcel.writeInt(size);
            for (int i2 = 0; i2 < size; i2++) {
                Parcelable parcelable = (Parcelable) list.get(i2);
                if (parcelable == null) {
                    parcel.writeInt(0);
                } else {
                    int dataPosition = parcel.dataPosition();
                    parcel.writeInt(1);
                    int dataPosition2 = parcel.dataPosition();
                    parcelable.writeToParcel(parcel, 0);
                    int dataPosition3 = parcel.dataPosition();
                    parcel.setDataPosition(dataPosition);
                    parcel.writeInt(dataPosition3 - dataPosition2);
                    parcel.setDataPosition(dataPosition3);
                }
            }
            finishObjectHeader(parcel, beginObjectHeader);
        }
    }

    /**
     * Gives the parameters of the NIST curve that curveType names.
     */
    public static ECParameterSpec getCurveSpec(CurveType curveType) throws NoSuchAlgorithmException {
        if (curveType == CurveType.NIST_P256) {
            return CurveParams.p256;
        }
        if (curveType == CurveType.NIST_P384) {
            return CurveParams.p384;
        }
        if (curveType == CurveType.NIST_P521) {
            return CurveParams.p521;
        }
        // Every other CurveType value ends here with a NoSuchAlgorithmException naming it.
        throw new NoSuchAlgorithmException("curve not implemented:" + curveType.toString());
    }

    /**
     * Returns a one-element list holding either the result of session.connect() or an error line
     * naming the host.
     */
    public static ArrayList connectAndGetStatus(String host, String port) {
        AdbConnector adb = AppUtils.getInstance();
        ArrayList output = new ArrayList();
        try {
            AdbSession session = new AdbSession();
            session.port = port;
            session.host = host;
            // The session is stored on the shared connector before connecting, so on failure the
            // catch block can find it, close its channel and clear it.
            adb.session = session;
            output.add(session.connect());
        } catch (IllegalStateException e) {
            output.add("Not connected to " + host + ". Error: " + e.getMessage());
            AdbSession session = adb.session;
            if (session != null) {
                AbstractInterruptibleChannel channel = session.channel;
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            adb.session = null;
        }
        return output;
    }

    /**
     * Needs a session set by a successful connectAndGetStatus. Returns one line: a success
     * message, or the response's output lines joined with newlines; an IOException gives its
     * message, or an empty string when it has none.
     */
    public static ArrayList uploadFile(InstallRequest request) {
        AdbConnector adb = AppUtils.getInstance();
        ArrayList output = new ArrayList();
        try {
            AdbResponse resp = adb.session.push(request);
            output.add(resp.success ? "Upload successful" : String.join("\n", resp.output));
        } catch (IOException e) {
            output.add(e.getMessage() != null ? e.getMessage() : "");
        }
        return output;
    }

    /**
     * Same result shape as uploadFile, except that an IOException without a message adds null to
     * the list.
     */
    public static ArrayList downloadFile(InstallRequest request) {
        AdbConnector adb = AppUtils.getInstance();
        ArrayList output = new ArrayList();
        try {
            AdbResponse resp = adb.session.pull(request);
            output.add(resp.success ? "Download successful" : String.join("\n", resp.output));
        } catch (IOException e) {
            output.add(e.getMessage());
        }
        return output;
    }

    /**
     * With useAdbMode the local request.file is installed through the session; otherwise pm
     * install runs on the device against request.remotePath, so the file must already be there.
     * The -r, -d and -g flags allow replacing, downgrading and granting runtime permissions. Shell
     * mode returns runShell's list as is.
     */
    public static ArrayList installApk(InstallRequest request, boolean useAdbMode) {
        AdbConnector adb = AppUtils.getInstance();
        ArrayList output = new ArrayList();
        if (useAdbMode) {
            try {
                AdbResponse resp = adb.session.install(request.file);
                output.add(resp.success ? "Install successful" : String.join("\n", resp.output));
            } catch (IOException e) {
                output.add(e.getMessage() != null ? e.getMessage() : "");
            }
        } else {
            output = adb.runShell("pm install -rdg " + request.remotePath);
        }
        return output;
    }

    /**
     * Reads one font-family element. When authority, provider package and query are all set it
     * returns a FontFamilyFiles built from certificate sets; otherwise it collects each font child
     * into a FontFamilyEntry and returns null when there are none.
     */
    public static FontFamily parseFontFamily(XmlResourceParser parser, Resources resources) throws IOException, XmlPullParserException {
        int redirectedResourceId;
        List<List<byte[]>> certBytes;

        // Skips anything before the first start tag; reaching the end of the document first
        // throws.
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                break;
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No start tag found");
            }
        }

        // Throws XmlPullParserException unless the current tag is font-family.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        if (parser.getName().equals("font-family")) {
            TypedArray typedArray = resources.obtainAttributes(Xml.asAttributeSet(parser), FontAttributes.familyAttrs);

            String authority = typedArray.getString(0);
            String providerPkg = typedArray.getString(5);
            String providerQ = typedArray.getString(6);
            String fallbackQ = typedArray.getString(2);
            // Certificate resource id; 0 means none, which loadFontCertificates turns into an
            // empty list.
            redirectedResourceId = typedArray.getResourceId(1, 0);
            // Style defaults to 1 and weight to 500 when unset.
            int style = typedArray.getInteger(3, 1);
            int weight = typedArray.getInteger(4, 500);
            String variedSettings = typedArray.getString(7);
            typedArray.recycle();

            if (authority != null && providerPkg != null && providerQ != null) {
                while (parser.next() != XmlPullParser.END_TAG) {
                    skipSubtree(parser);
                }

                // The main and fallback sets share these same certificate lists.
                certBytes = loadFontCertificates(resources, redirectedResourceId);

                FontCertificateSet fallbackSet = null;
                // A fallback set exists only when a fallback query is given; otherwise
                // FontFamilyFiles receives null for it.
                if (fallbackQ != null) {
                    fallbackSet = new FontCertificateSet(authority, providerPkg, fallbackQ, certBytes);
                }

                FontCertificateSet mainSet = new FontCertificateSet(authority, providerPkg, providerQ, certBytes);
                return new FontFamilyFiles(mainSet, fallbackSet, style, weight, variedSettings);
            } else {
                ArrayList<FontFileEntry> fontFiles = new ArrayList<>();

                while (parser.next() != XmlPullParser.END_TAG) {
                    // Text and other non-start events between fonts are ignored.
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    } else if (parser.getName().equals("font")) {
                        TypedArray fontAttrs = resources.obtainAttributes(Xml.asAttributeSet(parser), FontAttributes.fontAttrs);

                        // Each font value has two attribute indices, and the first is used when it
                        // has a value, otherwise the second; weight prefers 8 over 1 and defaults
                        // to 400.
                        int weightIndex = fontAttrs.hasValue(8) ? 8 : 1;
                        int weightVal = fontAttrs.getInt(weightIndex, 400);
                        int italicIndex = fontAttrs.hasValue(6) ? 6 : 2;
                        // Only the value 1 means italic; unset reads as 0.
                        boolean italic = (1 == fontAttrs.getInt(italicIndex, 0));

                        int ttcIndexIndex = fontAttrs.hasValue(9) ? 9 : 3;
                        int ttcIndexVal = fontAttrs.getInt(ttcIndexIndex, 0);

                        int variationIndex = fontAttrs.hasValue(7) ? 7 : 4;
                        String variationSettings = fontAttrs.getString(variationIndex);

                        // Resource id and file path come from the same attribute; the id is 0 when
                        // that attribute is not a reference.
                        int resIndex = fontAttrs.hasValue(5) ? 5 : 0;
                        int resId = fontAttrs.getResourceId(resIndex, 0);
                        String filePath = fontAttrs.getString(resIndex);

                        fontAttrs.recycle();

                        while (parser.next() != XmlPullParser.END_TAG) {
                            skipSubtree(parser);
                        }

                        fontFiles.add(new FontFileEntry(filePath, weightVal, italic, variationSettings, ttcIndexVal, resId));
                    } else {
                        // Non-font children are skipped whole, including anything nested in them.
                        skipSubtree(parser);
                    }
                }

                // A family with no font children yields null rather than an empty entry.
                return fontFiles.isEmpty() ? null : new FontFamilyEntry(fontFiles.toArray(new FontFileEntry[0]));
            }
        } else {
            skipSubtree(parser);
            return null;
        }
    }

    /**
     * Returns an empty list for resource id 0 or an empty array. When the first item is a
     * reference, each nonzero reference names a string array that becomes one list; otherwise
     * resId itself is one string array and gives a single list. Strings are Base64-decoded with
     * default flags, and only the first item's type picks the branch.
     */
    public static List<List<byte[]>> loadFontCertificates(Resources res, int resId) {
        if (resId == 0) {
            return Collections.emptyList();
        }

        TypedArray typedArray = res.obtainTypedArray(resId);
        // The finally recycles the array on every path, the early empty return included.
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }

            ArrayList<List<byte[]>> result = new ArrayList<>();
            if (typedArray.getType(0) == TypedValue.TYPE_REFERENCE) {
                for (int i = 0; i < typedArray.length(); i++) {
                    int certResId = typedArray.getResourceId(i, 0);
                    if (certResId != 0) {
                        String[] certStrings = res.getStringArray(certResId);
                        ArrayList<byte[]> certBytesList = new ArrayList<>();
                        for (String certString : certStrings) {
                            certBytesList.add(Base64.decode(certString, Base64.DEFAULT));
                        }
                        result.add(certBytesList);
                    }
                }
            } else {
                String[] certStrings = res.getStringArray(resId);
                ArrayList<byte[]> certBytesList = new ArrayList<>();
                for (String certString : certStrings) {
                    certBytesList.add(Base64.decode(certString, Base64.DEFAULT));
                }
                result.add(certBytesList);
            }
            return result;
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Expects the parser on a start tag and consumes events up to its matching end tag; for
     * <a><b/></a> started at a, depth goes 1, 2, 1, 0 and stops after a's end tag.
     */
    public static void skipSubtree(XmlResourceParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                depth++;
            } else if (eventType == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    /**
     * Finds the class loader of the WebView implementation and invokes the static
     * createWebViewProviderFactory of SupportLibReflectionUtil through it, returning the result as
     * an InvocationHandler. Before API 28 the loader comes from the object returned by WebView's
     * non-public static getFactory, reached by reflection; a failure there is reported and yields
     * null. Reflection failures in the final lookup propagate.
     */
    public static InvocationHandler getWebViewProviderFactory() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        ClassLoader webViewClassLoader;
        if (Build.VERSION.SDK_INT >= 28) {
            webViewClassLoader = WebView.getWebViewClassLoader();
        } else {
            Object factory;
            try {
                Method getFactory = WebView.class.getDeclaredMethod("getFactory");
                getFactory.setAccessible(true);
                factory = getFactory.invoke(null);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                ExceptionReporter.report(e);
                return null;
            }
            webViewClassLoader = factory.getClass().getClassLoader();
        }
        // false defers the class's static initialization until the method is invoked.
        return (InvocationHandler) Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false,
                webViewClassLoader).getDeclaredMethod("createWebViewProviderFactory").invoke(null);
    }

    /**
     * Creates the shared connector on the first call and returns that same instance afterwards.
     */
    public static AdbConnector getInstance() {
        AdbConnector adb = adbConnector;
        AdbConnector result;
        if (adb != null) {
            result = adb;
        } else {
            adbConnector = new AdbConnector((byte) 1);
            result = adbConnector;
        }
        return result;
    }

    /**
     * Hands the exception to every registered handler in turn. A handler throwing
     * ExceptionSuccessfullyProcessed ends processing at once; any other throwable goes to the
     * current thread's uncaught-exception handler and the loop continues. After all handlers, the
     * exception itself is also sent to that uncaught handler.
     */
    public static final void handleCoroutineException(CoroutineContext context, Throwable exception) {
        for (ExceptionHandlerService handler : (List<ExceptionHandlerService>) CoroutineExceptionHandlers.handlers) {
            try {
                // makes the checked marker exception catchable below
                if (false) {
                    throw (ExceptionSuccessfullyProcessed) null;
                }
                handler.handleException(exception);
            } catch (ExceptionSuccessfullyProcessed processed) {
                return;
            } catch (Throwable handlerError) {
                Throwable reported;
                // A handler that rethrows the original exception has it reported as is; a
                // different error is wrapped, with the original attached as suppressed.
                if (exception == handlerError) {
                    reported = exception;
                } else {
                    reported = new RuntimeException("Exception while trying to handle coroutine exception", handlerError);
                    ThrowableUtils.addSuppressed(reported, exception);
                }
                Thread thread = Thread.currentThread();
                thread.getUncaughtExceptionHandler().uncaughtException(thread, reported);
            }
        }
        try {
            // Attaches a diagnostic exception built from the coroutine context; failures while
            // attaching are ignored so the exception is still delivered below.
            ThrowableUtils.addSuppressed(exception, new DiagnosticCoroutineContextException(context));
        } catch (Throwable ignored) {
        }
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }

    /**
     * Synchronized, so the lookup and caching run once; later calls return the cached string. The
     * ANDROID_ID setting is used, or the literal "emulator" when it is missing, the resolver is
     * null or MiscUtils.isEmulator() returns true. The value is MD5-hashed and formatted as
     * uppercase hex.
     */
    public static synchronized String getDeviceId(Context context) {
        String androidId = deviceId;
        if (androidId == null) {
            ContentResolver resolver = context.getContentResolver();
            String rawId;
            if (resolver == null) {
                rawId = null;
            } else {
                rawId = Settings.Secure.getString(resolver, "android_id");
            }

            androidId = rawId;
            if (androidId == null || MiscUtils.isEmulator()) {
                androidId = "emulator";
            }

            String hashed = "";
            // Up to three tries when MD5 is unavailable; if all fail, or BigInteger throws
            // ArithmeticException, hashed keeps "" and that is cached.
            for (int attempt = 0; attempt < 3; attempt++) {
                try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(androidId.getBytes());
                    // Signum 1 keeps the number non-negative and %032X zero-pads, so a digest
                    // whose first byte is 0 still gives 32 digits.
                    hashed = String.format("%032X", new BigInteger(1, md.digest()));
                    break;
                } catch (NoSuchAlgorithmException e) {
                    // try again
                } catch (ArithmeticException e) {
                    break;
                }
            }
            androidId = hashed;
            deviceId = androidId;
        }
        return androidId;
    }

    public static final byte[] headerPrefixBytes = {0,0,0,0,0x10,0,-0x80,0,0,-86,0,56,-101,113};
    public static final byte[] headerSuffixBytes = {0,0,0x21,7,-45,0x11,-122,0x44,-56,-63,-54,0,0,0};
    public static final CodecSpecA codecSpecA = new CodecSpecA((byte) 15);
    public static final CodecSpecB codecSpecB = new CodecSpecB((byte) 18);

    /**
     * Returns the Opus packet duration in microseconds from its TOC byte: the top five bits pick
     * the per-frame duration and the low two bits the frame count, which for code 3 comes from the
     * low six bits of the second byte. For 0xF8 the config is 31, giving 2500 << 3 = 20000 per
     * frame, and code 0 means one frame, so 20000.
     */
    public static long getOpusPacketDuration(byte packetByte1, byte packetByte2) {
        int audioFrameDuration;
        int firstByte = packetByte1 & 0xff;
        int secondByte = packetByte2 & 0xff;
        int frameCountCode = packetByte1 & 3;
        int numberOfFrames;
        switch (frameCountCode) {
            case 0: numberOfFrames = 1; break;
            case 1:
            case 2: numberOfFrames = 2; break;
            default: numberOfFrames = secondByte & 63; break;
        }

        int topFiveBits = firstByte >> 3;
        int bottomTwoBits = topFiveBits & 3;
        // Configs 16 to 31 give 2.5, 5, 10 or 20 ms per frame from their low two bits.
        if (topFiveBits >= 16) {
            audioFrameDuration = 2500 << bottomTwoBits;
        } else if (topFiveBits >= 12) {
            audioFrameDuration = 10000 << (topFiveBits & 1);
        } else {
            // Configs 0 to 11 give 10, 20, 40 or 60 ms; 60000 is written out because 10000 << 3
            // would be 80000.
            audioFrameDuration = (bottomTwoBits == 3) ? 60000 : (10000 << bottomTwoBits);
        }

        return (long)numberOfFrames * audioFrameDuration;
    }

    /**
     * Returns three packets: the codec-specific data unchanged, then two 8-byte native-order
     * longs. The first long converts the pre-skip sample count, read little-endian from bytes 10
     * and 11, to nanoseconds at 48000 samples per second, so 312 samples give 312 * 1000000000 /
     * 48000 = 6500000. The input must be at least 12 bytes long.
     */
    public static ArrayList buildOpusHeaderPackets(byte[] codecSpecificData) {
        int preSkipSamples = (codecSpecificData[11] & 0xff) << 8 | (codecSpecificData[10] & 0xff);
        ArrayList packets = new ArrayList(3);
        packets.add(codecSpecificData);
        packets.add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong((preSkipSamples * 1000000000L) / 48000L).array());
        packets.add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(80000000L).array());
        return packets;
    }

    /**
     * No record is made when eventContext is null; otherwise all names are recorded with one
     * elapsedRealtime timestamp.
     */
    public static void logEvent(EventLogger eventLogger, EventContext eventContext, String... eventNames) {
        if (eventContext == null) return;
        eventLogger.record(eventContext, SystemClock.elapsedRealtime(), eventNames);
    }

    /**
     * Any video track returns video/mp4 at once. Otherwise audio wins over images, so audio plus a
     * HEIC image gives audio/mp4; a HEIC or AVIF image alone gives image/heif or image/avif, the
     * later one winning; other tracks give application/mp4.
     */
    public static String resolveMp4MimeType(ArrayList list) {
        boolean audioFound = false;
        String imageMime = null;
        Iterator it = list.iterator();

        while (it.hasNext()) {
            MediaItem item = (MediaItem) it.next();
            String mime = item.track.format.sampleMimeType;
            if (MimeTypes.isVideo(mime)) {
                return "video/mp4";
            }
            if (MimeTypes.isAudio(mime)) {
                audioFound = true;
            } else if (MimeTypes.isImage(mime)) {
                if (Objects.equals(mime, "image/heic")) {
                    imageMime = "image/heif";
                } else if (Objects.equals(mime, "image/avif")) {
                    imageMime = "image/avif";
                }
            }
        }

        if (audioFound) return "audio/mp4";
        return imageMime != null ? imageMime : "application/mp4";
    }
}
