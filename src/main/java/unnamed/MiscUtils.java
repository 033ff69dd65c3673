/*
 * Static helpers of several kinds. Future combinators register a result task as a listener on an
 * input future and return that task at once. Other helpers cover integer rounding math, hex and
 * SHA-1 encoding, Android resource and device checks, scraping tag text and location headers, and
 * rewriting SEI payload type bytes in place inside video samples. The helpers keep no state of
 * their own apart from the constants and the public sharedHolder field. The NAL walk relies on
 * findNalStart to find each three-byte start code, and getBooleanResource relies on getResourceId
 * to choose the package.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.internal.ads.zzhfk;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class MiscUtils {

    public static SharedHolder sharedHolder;

    /**
     * Lowercase digits indexed by a 4-bit value; toHexString looks up each nibble here, so its
     * output is always lowercase.
     */
    public static final char[] HEX_DIGITS = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
            'd', 'e', 'f'};

    /**
     * Suffixes are lowercase with a leading dot, matching endsWithAny, which lowercases the name
     * before comparing. .3gp and .m4p appear in both the audio and the video lists, so such a name
     * matches both.
     */
    public static final String[] APP_BUNDLE_EXTENSIONS = new String[] {".apk", ".aab"};
    public static final String[] PDF_EXTENSIONS = new String[] {".pdf"};
    public static final String[] TEXT_EXTENSIONS = new String[] {".txt", ".log", ".html", ".htm"};
    public static final String[] IMAGE_EXTENSIONS = new String[] {".jpg", ".jpeg", ".png", ".gif"};
    public static final String[] AUDIO_EXTENSIONS = new String[] {".mp3", ".mpeg3", ".aiff", ".webm", ".3gp", ".m4a", ".m4p", ".wav", ".wma",
            ".aac"};
    public static final String[] VIDEO_EXTENSIONS = new String[] {".mkv", ".flv", ".ogg", ".avi", ".mpeg", ".mpg", ".mov", ".3gp", ".wmv", ".mp4",
            ".m4p", ".m4v"};

    public static final Object LOCK = new Object();
    public static final TaggedCallback CALLBACK = new TaggedCallback((byte) 13);
    public static final TaggedFunction FUNCTION = new TaggedFunction((byte) 26);
    public static final TaggedTask TASK = new TaggedTask((byte) 27);

    public MiscUtils(UiUtils ui) {}

    /**
     * Returns a future that runs {@code fallback} when {@code input} fails with an exception of type
     * {@code exceptionType}.
     */
    public static CatchingTask addCallbackAndWrap(ObservableFuture input,
                                                  Class exceptionType, ValueFunction fallback, Executor executor) {
        // output is both the returned future and the listener on input, so it runs once input
        // calls its listeners. Before registration the executor is wrapped together with output by
        // EmulatorCheck.wrapExecutor. The task is returned without waiting.
        CatchingTask output = new CatchingTask(input, exceptionType, fallback);
        input.addListener(output, EmulatorCheck.wrapExecutor(executor, output));
        return output;
    }

    /**
     * Returns a future that runs the asynchronous {@code fallback} when {@code input} fails with an
     * exception of type {@code exceptionType}.
     */
    public static AsyncCatchingTask addFallbackAndWrap(
            ObservableFuture input, Class exceptionType, AsyncValueFunction fallback, Executor executor) {
        AsyncCatchingTask output = new AsyncCatchingTask(input, exceptionType, fallback);
        input.addListener(output, EmulatorCheck.wrapExecutor(executor, output));
        return output;
    }

    /**
     * An input that is already done is returned as is, and no timer is scheduled. Otherwise result
     * delegates to input, and fire is set off both by the scheduled deadline and by input's
     * completion through ImmediateExecutor. fire reaches result through fire.task.
     */
    public static ObservableFuture withTimeout(ObservableFuture input, long time, TimeUnit unit,
                                               ScheduledExecutorService scheduler) {
        if (input.isDone()) {
            return input;
        }
        TimeoutTask result = new TimeoutTask();
        result.delegate = input;
        TimeoutFire fire = new TimeoutFire();
        fire.task = result;
        // The timer handle is stored on result before fire is registered on input, so both links
        // exist by the time input can set off fire.
        result.timer = scheduler.schedule(fire, time, unit);
        input.addListener(fire, ImmediateExecutor.INSTANCE);
        return result;
    }

    /**
     * Like addFallbackAndWrap but with no exception type: AsyncTransformTask receives only the
     * input and the fallback, and it is registered on input the same way.
     */
    public static AsyncTransformTask catchingAsync(
            ObservableFuture input,
            AsyncValueFunction fallback,
            Executor executor) {
        AsyncTransformTask output = new AsyncTransformTask(input, fallback);
        input.addListener(output, EmulatorCheck.wrapExecutor(executor, output));
        return output;
    }

    /**
     * Builds a TransformTask that applies function to input's result. It is registered as input's
     * listener on the wrapped executor and returned right away.
     */
    public static TransformTask transform(ObservableFuture input, ValueFunction function, Executor executor) {
        TransformTask output = new TransformTask(input, function);
        input.addListener(output, EmulatorCheck.wrapExecutor(executor, output));
        return output;
    }

    public static CombinedListTask allAsList(
            ArrayList input) {
        return new CombinedListTask(
                ImmutableSequence.copyOf(input), true);
    }

    public static CombinerBuilder successfulAsList(
            Iterable futures) {
        // getClass() throws NullPointerException on a null argument before any work. The next line
        // also requires a Collection, because any other Iterable fails the cast with
        // ClassCastException.
        futures.getClass();
        ImmutableSequence list = ImmutableSequence.copyOf((Collection) futures);
        return new CombinerBuilder(true, list, (byte) 10);
    }

    /**
     * A future that is already done is returned itself. Otherwise output wraps it as delegate and
     * is registered as its listener through ImmediateExecutor.
     */
    public static ObservableFuture nonCancellationPropagating(ObservableFuture future) {
        if (future.isDone()) {
            return future;
        }
        NonCancellingTask output = new NonCancellingTask();
        output.delegate = future;
        future.addListener(output, ImmediateExecutor.INSTANCE);
        return output;
    }

    public static void addCallback(
            ObservableFuture future, ResultCallback callback, Executor executor) {
        // Nothing is returned. callback is reached through a CallbackRunner that holds both the
        // future and the callback, run on executor when the future calls its listeners.
        future.addListener(new CallbackRunner(future, callback, (byte) 0), executor);
    }

    /**
     * Only a future that is already done is read, so the get does not wait. For a pending future
     * the formatted message goes to Checks.illegalState, and null is returned if that call comes
     * back.
     */
    public static Object getDoneUnchecked(Future future) throws ExecutionException {
        if (future.isDone()) {
            return BlockingGet.getUninterruptibly(future);
        }

        Checks.illegalState(TextFormat.format("Future was expected to be done: %s", future));
        return null;
    }

    /**
     * An ExecutionException is rethrown unchecked. An Error cause becomes a WrappedError, and
     * every other cause is wrapped in zzhfk, so callers need not handle a checked exception.
     */
    public static Object getUnchecked(PendingResult future) {
        try {
            return BlockingGet.getUninterruptibly(future);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw new WrappedError((Error) e.getCause());
            }
            throw new zzhfk(e.getCause());
        }
    }

    // Returns the device's total memory in bytes
    public static synchronized long getTotalMemory(Context context) {
        // Calls run one at a time because the static synchronized method locks MiscUtils.class. A
        // fresh MemoryInfo is filled by the ActivityManager on every call, and only its totalMem
        // is returned.
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    /**
     * A null closeable is ignored. An IOException from close is logged under a fixed tag with
     * message and is not rethrown.
     */
    public static void closeQuietly(Closeable closeable, String message) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                Log.e("FirebaseCrashlytics", message, ioe);
            }
        }
    }
    /**
     * Orientations 0 and 1 both produce a LayoutOrientationHelper for adSize. Any other value is
     * reported through Checks.illegalArgument, and null is returned if that call comes back.
     */
    public static MiscUtils createForOrientation(
            UiUtils adSize, int orientation) {
        if (orientation != 0) {
            if (orientation == 1) {
                return new LayoutOrientationHelper(adSize);
            }

            Checks.illegalArgument("invalid orientation");
            return null;
        }

        return new LayoutOrientationHelper(adSize);
    }

    /**
     * Returns a / b rounded toward positive infinity. mode is fixed to CEILING, so only that
     * switch case is taken. Example: 7 / 2 gives div 3, rem 1 and signum 1, so the result is 4.
     * For -7 / 2, div is -3, rem is -1 and signum is -1, so the result stays -3, the ceiling of
     * -3.5.
     */
    public static int ceilDiv(int a, int b) {
        RoundingMode mode = RoundingMode.CEILING;

        // A zero divisor throws before dividing, with the same message that integer division would
        // give.
        if (b == 0) {
            throw new ArithmeticException("/ by zero");
        }
        int div = a / b;
        int rem = a - b * div; // equal to a % b

        // An exact division needs no rounding, whatever the mode.
        if (rem == 0) {
            return div;
        }
        // signum is 1 when a and b have the same sign and -1 otherwise. The arithmetic shift
        // spreads the XOR's sign bit into 0 or -1, and ORing with 1 gives 1 or -1.
        int signum = 1 | ((a ^ b) >> 31);
        boolean increment;
        switch (mode) {
            case UNNECESSARY:

                if (rem != 0) {
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                }
                increment = false;
                break;
            case DOWN:
                increment = false;
                break;
            case UP:
                increment = true;
                break;
            // div is truncated toward zero, so a positive true quotient is raised by 1. A negative
            // quotient is already at its ceiling.
            case CEILING:
                increment = signum > 0;
                break;
            case FLOOR:
                increment = signum < 0;
                break;
            case HALF_EVEN:
            case HALF_DOWN:
            case HALF_UP:
                int absRem = Math.abs(rem);
                int cmpRemToHalfDivisor = absRem - (Math.abs(b) - absRem);



                if (cmpRemToHalfDivisor == 0) {
                    increment = false;

                } else {
                    increment = cmpRemToHalfDivisor > 0;

                }
                break;
            default:
                throw new AssertionError();
        }
        return increment ? div + signum : div;

    }

    /**
     * When b is empty, a is returned unchanged. Otherwise an immutable a is replaced first by
     * mutableCopy(). A mutable a receives b's entries in place, so the caller's map itself
     * changes. Both arguments must be ProtoMap instances, or the casts throw ClassCastException.
     */
    public static final ProtoMap mergeMaps(Object a, Object b) {
        ProtoMap copy = (ProtoMap) a;
        AbstractMap other = (ProtoMap) b;
        if (!other.isEmpty()) {
            if (!copy.mutable) copy = copy.mutableCopy();

            copy.ensureMutable();
            if (!other.isEmpty()) {
                copy.putAll(other);
            }
        }
        return copy;
    }

    /**
     * A null throwable fails at getClass() with NullPointerException. Otherwise the returned task
     * already holds the exception when the caller gets it.
     */
    public static SettableTask immediateFailure(Throwable throwable) {
        throwable.getClass();
        SettableTask future = new SettableTask();
        future.setException(throwable);
        return future;
    }

    /**
     * Reads the packet at startOfPacket and returns a 33-bit clock value from it. The 4-byte
     * header must have bit 0x800000 clear, its 13-bit field at bits 8 to 20 equal to pcrPid, and
     * bit 0x20 set. The next byte must be at least 7, at least seven bytes must remain, and the
     * following flags byte must have 0x10 set.
     */
    public static long findPresentationTime(ParsableByteArray packet, int startOfPacket, int pcrPid) {
        packet.setPosition(startOfPacket);
        // At least 5 bytes are needed for the 4-byte header plus the length byte read after it.
        if (packet.bytesLeft() >= 5) {
            int header = packet.readInt();
            if (((0x800000 & header) == 0) && ((header >> 8 & 0x1FFF) == pcrPid)) {
                if ((header & 0x20) != 0) {
                    if ((packet.readUnsignedByte() >= 7) && (packet.bytesLeft() >= 7) && (
                            (packet.readUnsignedByte() & 0x10) == 16)) {
                        byte[] arrayOfByte = new byte[6];

                        packet.readBytes(arrayOfByte, 0, 6);

                        // Only the first 33 bits of the six bytes are used: four full bytes fill
                        // bits 32 to 1, and the top bit of the fifth byte becomes bit 0. For
                        // example, bytes 00 00 00 01 80 yield 2 + 1 = 3.
                        return (arrayOfByte[0] & 0xFFL) << 25 | (arrayOfByte[1] & 0xFFL) << 17 | (arrayOfByte[2] & 0xFFL) << 9
                                | (arrayOfByte[3] & 0xFFL) << 1 | (arrayOfByte[4] & 0xFFL) >> 7;
                    }
                }
            }
        }
        // Returned whenever any check above fails.
        return -9223372036854775807L;
    }

    // Walks the NAL units of the sample; in SEI units (type 39) the type byte of each payload of type 4
    // is overwritten with 0xFE unless the payload is kept.
    public static void processNalUnits(
             ByteBuffer sampleBuffer, boolean isEncrypted) {
        // The walk runs from the buffer's position to its limit. Only absolute get and put are
        // used, so position and limit are left unchanged.
        int offset = sampleBuffer.position();
        int limit = sampleBuffer.limit();

        // Fewer than four bytes cannot hold a three-byte start code plus a header byte, so the
        // sample is left alone.
        if (limit - offset < 4) {
            return;
        }

        while (offset < limit) {
            // Find next NAL prefix
            int nalPrefixIndex =
                    findNalStart(sampleBuffer, offset, limit);
            if (nalPrefixIndex == limit) {
                return;
            }
            offset = nalPrefixIndex + 3; // NAL prefix + NAL header

            if (offset >= limit) {
                return;
            }
            int nalHeader = sampleBuffer.get(offset);
            // The unit type is the six bits below the top bit of the header byte. For example,
            // header byte 0x4E gives (0x4E & 0x7E) >> 1 = 39.
            int nalUnitType = (nalHeader & 0x7E) >> 1;

            // The walk ends at the first unit of type 31 or lower, so only units of type 32 and
            // above that come before it are examined.
            if (nalUnitType <= 31) {
                return;
            }

            if (nalUnitType == 39) {
                // The SEI body starts two bytes past the three-byte start code, after the two-byte
                // NAL header.
                int offsetSei = nalPrefixIndex + 5;
                // The SEI messages end at the next NAL prefix
                offset = findNalStart(sampleBuffer, offsetSei, limit);
                // zeroCount carries the run of zero bytes across the type, size and payload reads.
                // A 3 that follows zeros from an earlier field is therefore still recognized.
                int zeroCount = 0;
                // Parse all SEI messages
                while (offsetSei < offset) {
                    int value = 0;
                    int payloadTypePos;

                    // Payload type bytes are summed: each 255 adds and continues, and the first
                    // other byte ends the type. Any 255 already pushes the sum past 4, so only a
                    // lone type byte 4 records payloadTypePos. For example, bytes 04 0A give type
                    // 4 with its position kept, then size 10.
                    while (true) {
                        // Read payload type, skipping emulation prevention bytes
                        if (offsetSei >= offset) {
                            payloadTypePos = -1;
                            break;
                        }

                        int next = offsetSei + 1;
                        int b = sampleBuffer.get(offsetSei) & 255;
                        skip: {
                            // detect emulated byte
                            if (b == 3) {
                                if (zeroCount >= 2) {
                                    zeroCount = 0;
                                    break skip;
                                }
                            }
                            if (b == 0) {
                                zeroCount++;
                            } else {
                                zeroCount = 0;
                            }
                            value += b;
                            if (b != 255) {
                                if (value == 4) {
                                    payloadTypePos = offsetSei;
                                } else {
                                    payloadTypePos = -1;
                                }
                                offsetSei = next;
                                break;
                            }
                        }
                        offsetSei = next;
                    }
                    // If the SEI data ends right after the type, a recorded type-4 byte is still
                    // overwritten, with no payload left to check.
                    if (offsetSei >= offset) {
                        if (payloadTypePos != -1) {
                            sampleBuffer.put(payloadTypePos, (byte) -2);
                        }
                        break;
                    }

                    // The size is read the same way as the type: 255 bytes add and continue, and
                    // emulation bytes are skipped. offsetSei ends on the first payload byte.
                    int size = 0;
                    int next;
                    for (; offsetSei < offset; offsetSei = next) {
                        // Read payload size, skipping emulation prevention bytes
                        next = offsetSei + 1;
                        int b = sampleBuffer.get(offsetSei) & 255;
                        // detect emulated byte
                        if (b == 3) {
                            if (zeroCount >= 2) {
                                zeroCount = 0;
                                continue;
                            }
                        }
                        if (b == 0) {
                            zeroCount++;
                        } else {
                            zeroCount = 0;
                        }
                        size += b;
                        if (b != 255) {
                            offsetSei = next;
                            break;
                        }
                    }
                    // Without encryption every type-4 payload is marked. For encrypted samples
                    // SeiPayloadFilter.keepPayload decides, and it sees the payload range clipped
                    // to the end of the SEI data.
                    if (payloadTypePos != -1 && (!isEncrypted
                            || !SeiPayloadFilter.keepPayload(sampleBuffer, offsetSei, Math.min(offsetSei + size, offset)))) {
                        sampleBuffer.put(payloadTypePos, (byte) -2);
                    }
                    // Skip the payload
                    int skipNext;
                    // Skips size payload bytes without counting emulation prevention bytes. The
                    // i-- stops a skipped 3 from counting toward size, and zeroCount keeps being
                    // updated so the next field sees the current zero run.
                    for (int i = 0; i < size && offsetSei < offset; i++, offsetSei = skipNext) {
                        skipNext = offsetSei + 1;
                        int b = sampleBuffer.get(offsetSei) & 255;
                        if (b == 3) {
                            if (zeroCount >= 2) {
                                i--;
                            }
                        } else if (b == 0) {
                            zeroCount++;
                            continue;
                        }
                        zeroCount = 0;
                    }
                }
            }
        }
    }

    // Find next NAL prefix. If not found return index after last byte
    public static int findNalStart(ByteBuffer sampleBuffer, int offset, int limit) {
        int numCount = 0;
        for (int i = offset; i < limit; i++) {
            int b = sampleBuffer.get(i) & 255;
            // Two or more zeros followed by 1 form a start code, and i - 2 points at the last two
            // zeros. So 00 00 00 01 at indexes 10 to 13 returns 11, and callers skip three bytes
            // from there.
            if (numCount >= 2 && b == 1) {
                return i - 2;
            }
            if (b == 0) {
                numCount++;
            } else {
                numCount = 0;
            }
        }
        return limit;
    }

    // Returns the text between the end of the tag containing tagName and the next '<'
    public static String extractString(String xml, String tagName) {
        try {
            if (xml.contains(tagName)) {
                // Both searches start from the first occurrence of tagName, which may be anywhere
                // in the text. For <name>Box</name> and name, the tag is found at 1, '>' at 5 and
                // '<' at 9, giving Box.
                return xml.substring(xml.indexOf('>', xml.indexOf(tagName)) + 1, xml.indexOf('<', xml.indexOf(tagName)));
            }
            return "";
        } catch (Exception ex) {
            ErrorLogger.log("DiscoverFireTv", "Error extractString. paramString1=" + xml + " / paramString2=" + tagName, ex);
            return "";
        }
    }

    /**
     * A bool resource named s wins. Otherwise a string resource of that name is parsed with
     * Boolean.parseBoolean, where only "true" in any letter case gives true. b is returned for a
     * null context or null resources, or when neither lookup finds an id above 0.
     */
    public static boolean getBooleanResource(final Context context,
                                              final String s, final boolean b) {
        if (context != null) {
            final Resources resources = context.getResources();
            if (resources != null) {
                final int resourceId2;
                if ((resourceId2 = getResourceId(context, s, "bool")) > 0) {
                    return resources.getBoolean(resourceId2);
                }
                final int resourceId3;
                if ((resourceId3 = getResourceId(context, s, "string")) > 0) {
                    return Boolean.parseBoolean(context.getString(resourceId3));
                }
            }
        }
        return b;
    }

    /**
     * Bit 0x1 marks an emulator, 0x2 a positive isRooted result, and 0x4 a debugger that is
     * connected or awaited. For example, a rooted device with a debugger attached gives 0x6.
     */
    public static int getDeviceFlags() {
        int flags = 0;
        if (isEmulator()) {
            flags = 0x1;
        }
        if (isRooted()) {
            flags |= 0x2;
        }
        if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
            flags |= 0x4;
        }
        return flags;
    }

    /**
     * Searches for "location:" in any letter case, then takes the text up to the next carriage
     * return and trims it. A response whose second line is Location: /desc.xml followed by a
     * carriage return gives /desc.xml. Only a match after index 0 is used. If no carriage return
     * follows, the substring fails, the error is logged, and an empty string is returned.
     */
    public static String getLocation(final String s) {
        if (s.trim().isEmpty()) {
            return "";
        }
        try {
            int indexOfLocation = s.toLowerCase(Locale.US).indexOf("location:");
            if (indexOfLocation > 0) {
                indexOfLocation += "location:".length();
                return s.substring(indexOfLocation, s.indexOf('\r', indexOfLocation)).trim();
            }
            return "";
        } catch (Exception ex) {
            ErrorLogger.log("DiscoverFireTv", "Error getLocation. paramString=" + s, ex);
        }
        return "";
    }

    /**
     * source must be non-null, since getClass throws otherwise. A source whose config reports
     * direct is returned itself, and any other is wrapped in a DirectBufferSource.
     */
    public static final BufferSource ensureDirect(BufferSource source) {
        source.getClass();
        if (source.config().isDirect()) {
            return source;
        }
        return new DirectBufferSource(source);
    }

    /**
     * Looks the name up in the package that owns the application icon. It falls back to the app's
     * own package when there is no icon, when the icon's package cannot be resolved, or when that
     * package is android. getIdentifier yields 0 when nothing matches, which callers test with >
     * 0.
     */
    public static int getResourceId(Context context, String name, String type) {
        int resId;
        Resources resources = context.getResources();

        int icon = context.getApplicationContext().getApplicationInfo().icon;
        String iconPackageName = null;

        if (icon > 0) {
            try {
                iconPackageName = context.getResources().getResourcePackageName(icon);
                if ("android".equals(iconPackageName)) {
                    iconPackageName = context.getPackageName();
                }
            } catch (Resources.NotFoundException e) {
                iconPackageName = context.getPackageName();
            }
        } else {
            iconPackageName = context.getPackageName();
        }

        resId = resources.getIdentifier(name, type, iconPackageName);
        return resId;
    }

    /**
     * Each byte becomes two lowercase digits, high nibble first. Masking with 0xFF keeps negative
     * bytes positive, so {0x0F, -1} gives 0fff. An empty array gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        char[] result = new char[bytes.length << 1];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0x000000FF;
            result[i << 1] = HEX_DIGITS[b >>> 4];
            result[(i << 1) + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(result);

    }

    /**
     * True when the build product contains sdk or the hardware name contains goldfish or ranchu;
     * false otherwise.
     */
    public static boolean isEmulator() {
        if (Build.PRODUCT.contains("sdk") || Build.HARDWARE.contains("goldfish")) {
            return true; // Device is an emulator
        }
        return Build.HARDWARE.contains("ranchu");
    }

    /**
     * The name is lowercased with the default locale before comparing, so Song.MP3 matches
     * AUDIO_EXTENSIONS. Suffixes must already be lowercase to match, and an empty suffix array
     * gives false.
     */
    public static boolean endsWithAny(String name, String[] suffixes) {
        String lowerCase = name.toLowerCase();
        for (String suffix : suffixes) {
            if (lowerCase.endsWith(suffix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The test-keys tag and the su binary count only on non-emulators, while the Superuser.apk
     * file counts on any device. An emulator can therefore still be reported as rooted.
     */
    public static boolean isRooted() {
        // Check if the device is an emulator
        boolean isEmulator = isEmulator();

        // Check for test-keys in the build tags
        String buildTags = Build.TAGS;

        if (!isEmulator && buildTags != null && buildTags.contains("test-keys")) {
            return true;   // Likely a custom ROM or rooted
        }

        // Check for a common root management app
        if (new File("/system/app/Superuser.apk").exists()) {
            return true;
        }

        // Check for the 'su' binary (only on non-emulators)
        File suBinary = new File("/system/xbin/su");
        if (!isEmulator && suBinary.exists()) {
            return true;  // Rooted device with su binary
        }

        // If none of the checks pass, it's not a rooted device
        return false;
    }
    /**
     * mode is fixed to UNNECESSARY, so only the first case runs: x must be a positive power of
     * two, and its exact base-2 log is returned. For x = 8 there are 28 leading zeros and 8 & 7 is
     * 0, so the result is 31 - 28 = 3. For x = 6, 6 & 5 is 4 and ArithmeticException is thrown.
     * Zero and negative x throw IllegalArgumentException first.
     */
    public static int log2Ceiling(int x) {
        RoundingMode mode = RoundingMode.UNNECESSARY;

        if (x <= 0)
            throw new IllegalArgumentException("x (" + x + ") must be > 0");
        int leadingZeros = Integer.numberOfLeadingZeros(x);
        int cmp = -1257966797 >>> leadingZeros;
        int logFloor = 31 - leadingZeros;
        boolean increment;
        switch (mode) {
            case UNNECESSARY:
                // x & (x - 1) clears the lowest set bit, so the result is 0 exactly when x has a
                // single bit set.
                increment = (x & (x - 1)) == 0;

                if (!(increment)) {
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                }
                increment = false;
                break;
            case DOWN:
            case FLOOR:
                increment = false;
                break;
            case UP:
            case CEILING:
                return 32 - Integer.numberOfLeadingZeros(x - 1);



            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:

                increment = cmp < x;

                break;
            default:
                throw new AssertionError();
        }
        return increment ? logFloor + 1 : logFloor;
    }
    /**
     * The string is encoded with the platform default charset before hashing, so for non-ASCII
     * text the result depends on that charset. The 20-byte digest becomes 40 lowercase hex
     * characters. If SHA-1 is unavailable, the failure is logged and an empty string is returned.
     */
    public static String sha1Hex(String string) {
        byte[] bytes = string.getBytes();
        MessageDigest crypt;
        try {
            crypt = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            Log.e("FirebaseCrashlytics", "Could not create hashing algorithm: SHA-1, returning empty string.", e);

            return "";
        }
        crypt.update(bytes);
        return toHexString(crypt.digest());
    }

    /**
     * The delimiter \A matches only at the start of input, so one next() call returns the whole
     * stream. An empty stream gives an empty string. Closing the Scanner at the end of the try
     * also closes is.
     */
    public static String readStream(FileInputStream is) {
        try (Scanner s = new Scanner(is).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
    /**
     * null maps to the shared OptionalValue.ABSENT instance; any other value gets a new wrapper.
     */
    public static OptionalValue optionalOf(Object value) {
        if (value == null) {
            return OptionalValue.ABSENT;
        }
        return new OptionalValue(value);
    }
    /**
     * Does nothing unless AdFlags.DEBUG_LOGGING is true and the global
     * development_settings_enabled setting is non-zero, with a missing setting counting as 0. A
     * failure reading the setting is logged and ends the call. The enabled state is read under
     * DebugLogState.LOCK. Only when that state is false is an enablement request started, and its
     * future is handed to WarningLog.watch on AdExecutors.BACKGROUND.
     */
    public static void updateAdDebugLogging(Context context) {
        if ((Boolean) AdFlags.DEBUG_LOGGING.get()) {
            boolean isDevSettingsEnabled;
            try {
                isDevSettingsEnabled = Settings.Global.getInt(context.getContentResolver(),
                        "development_settings_enabled", 0) != 0;
            } catch (Exception settingNotFoundException) {
                AdLog.error("Fail to determine debug setting.", settingNotFoundException);
                return;
            }

            if (isDevSettingsEnabled) {
                boolean alreadyEnabled;
                synchronized (DebugLogState.LOCK) {
                    alreadyEnabled = DebugLogState.enabled;
                }
                if (!alreadyEnabled) {

                    ObservableFuture update = new DebugSettingsClient(context).requestEnablement();

                    AdLog.debug("Updating ad debug logging enablement.");

                    WarningLog.watch(update, "AdDebugLogUpdater.updateEnablement",
                            AdExecutors.BACKGROUND);
                }
            }
        }
    }
    /**
     * The task is created empty and then given an AsyncTaskRunner that refers back to it. It is
     * returned right after being handed to the executor.
     */
    public static RunnableTask submitAsync(
            AsyncProducer callable, TaskExecutor executor) {
        RunnableTask task = new RunnableTask();
        task.task = new AsyncTaskRunner(task, callable);
        executor.execute(task);
        return task;
    }

    /**
     * The callable is wrapped in a RunnableTask that is both executed and returned, so the caller
     * holds the same object the executor runs.
     */
    public static RunnableTask submitCallable(
            Callable callable, Executor executor) {
        RunnableTask task = new RunnableTask(callable);
        executor.execute(task);
        return task;
    }

    public MiscUtils() {}
}
