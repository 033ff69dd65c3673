/*
 * Runs platform-facing helpers under Robolectric: theme wrapping, font XML parsing,
 * length-prefixed Parcel fields, system bar hiding, device identification, curve parameters,
 * coroutine exception routing, crash event persistence, and several service facades.
 * RecordingHandler collects in a static list what the coroutine exception path hands to platform
 * handlers, and setUp clears that list before each test. Several tests change process-wide state
 * (SDK_INT, the thread's uncaught handler, AppUtils.deviceId, DebugLogState, AdFlags) and set it
 * explicitly before the assertions that depend on it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowInsetsController;

import com.google.android.gms.ads.internal.util.client.zzr;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.DispatchException;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.DiagnosticCoroutineContextException;
import kotlinx.coroutines.internal.ExceptionSuccessfullyProcessed;

import mobi.koni.appstofiretv.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /** The platform handler registered for ServiceLoader in the test resources. */
    public static final class RecordingHandler implements ExceptionHandlerService {
        /**
         * Static because the instance is created by the loader rather than by the test, so this
         * list is the only way the test can see what arrived.
         */
        static final List<Throwable> handled = new ArrayList<>();

        @Override
        public void handleException(Throwable exception) {
            handled.add(exception);
            // A "processed" message makes the handler throw ExceptionSuccessfullyProcessed, which
            // ends the chain before the thread's uncaught handler is reached.
            if ("processed".equals(exception.getMessage())) {
                PlatformTest.<RuntimeException>sneaky(ExceptionSuccessfullyProcessed.INSTANCE);
            }
        }
    }

    /**
     * The cast to the type variable is erased, so any Throwable, checked or not, can be thrown
     * from a method that declares no checked exception.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> void sneaky(Throwable t) throws T {
        throw (T) t;
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static list outlives each test, so it is cleared to keep index 0 as this test's
        // first exception.
        RecordingHandler.handled.clear();
    }

    @Test
    public void themeOverlayIsAppliedOnce() {
        Context themed = new ContextThemeWrapper(app, R.style.OverlaidTheme);
        // Wrapping adds the overlay theme once, and colorAccent then resolves to the overlay's
        // 0xFF00897B.
        Context wrapped = AppUtils.wrapWithStyle(themed, null, 0, 0);
        assertEquals(R.style.ThemeOverlay, ((ThemeContextWrapper) wrapped).themeResId);
        TypedValue accent = new TypedValue();
        wrapped.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        assertEquals(0xFF00897B, accent.data);
        // An already wrapped context is returned as is, and so is the plain AppTheme context.
        assertSame(wrapped, AppUtils.wrapWithStyle(wrapped, null, 0, 0));
        Context plain = new ContextThemeWrapper(app, R.style.AppTheme);
        assertSame(plain, AppUtils.wrapWithStyles(plain, null, 0, 0, new int[]{android.R.attr.theme}));
    }

    @Test
    public void fontFamiliesParseInProviderAndFileForms() throws Exception {
        Resources res = app.getResources();
        // The provider form fills a request with authority, query and a list of certificate byte
        // arrays; this XML yields no fallback request.
        FontFamilyFiles provider = (FontFamilyFiles) AppUtils.parseFontFamily(res.getXml(R.font.provider_font), res);
        assertEquals("com.example.fonts", provider.request.providerAuthority);
        assertEquals("name=Sans", provider.request.query);
        assertNull(provider.fallbackRequest);
        assertArrayEquals(new byte[]{1, 2, 3}, provider.request.certificates.get(0).get(0));

        // The file form gives one entry per font element, with weight, italic flag and font
        // resource id.
        FontFamilyEntry files = (FontFamilyEntry) AppUtils.parseFontFamily(res.getXml(R.font.local_font), res);
        assertEquals(1, files.entries.length);
        assertEquals(700, files.entries[0].weight);
        assertTrue(files.entries[0].italic);
        assertEquals(R.font.dejavu_sans_mono, files.entries[0].resourceId);
        // Resource id 0 yields an empty certificate list rather than an exception.
        assertTrue(AppUtils.loadFontCertificates(res, 0).isEmpty());
    }

    @Test
    public void safeParcelFieldsCarryIdAndLength() {
        Parcel parcel = Parcel.obtain();
        // writeHeader packs 5 into the low 16 bits and 4 into the high 16 bits: 4 << 16 | 5.
        AppUtils.writeHeader(parcel, 5, 4);
        // A field header with 0xFFFF in its high half means the length is in the next int, so
        // 0xFFFF0002 is field 2 followed by its byte length.
        AppUtils.writeString(parcel, 2, "abc");
        // A null string writes nothing, so the next int read is the list field's header.
        AppUtils.writeString(parcel, 3, null);
        AppUtils.writeParcelableList(parcel, 4, Arrays.asList(null, new android.os.Bundle()));
        parcel.setDataPosition(0);
        assertEquals(4 << 16 | 5, parcel.readInt());
        assertEquals(0xFFFF0002, parcel.readInt());
        int length = parcel.readInt();
        int start = parcel.dataPosition();
        assertEquals("abc", parcel.readString());
        assertEquals(length, parcel.dataPosition() - start);
        assertEquals(0xFFFF0004, parcel.readInt());
        // Skips the list length. Then come the element count 2, a 0 for the null element, and the
        // Bundle's own length prefix.
        parcel.readInt();
        assertEquals(2, parcel.readInt());
        assertEquals(0, parcel.readInt());
        int bundleLength = parcel.readInt();
        // The Bundle's length prefix covers exactly the rest of the parcel.
        assertEquals(parcel.dataSize(), parcel.dataPosition() + bundleLength);
        parcel.recycle();
    }

    @Test
    public void windowAndResourceHelpers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At the default SDK level the window's insets controller is used, and the bars reappear
        // transiently on a swipe.
        AdbJsonUtil.hideSystemBars(activity.getWindow());
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, activity.getWindow().getInsetsController().getSystemBarsBehavior());
        Activity legacy = Robolectric.buildActivity(Activity.class).setup().get();
        // Lowering SDK_INT to 29 sends the call down the flag-based path. It is set back to 35
        // right after, before any other code runs.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        AdbJsonUtil.hideSystemBars(legacy.getWindow());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        // below API 30 the status and navigation bars are hidden through the visibility flags
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                legacy.getWindow().getDecorView().getSystemUiVisibility() & 6);
        // The name and type lookup returns the generated id. A name that exists but is a string
        // gives false, and a missing name gives the default true.
        assertEquals(R.string.app_name, MiscUtils.getResourceId(app, "app_name", "string"));
        assertFalse(MiscUtils.getBooleanResource(app, "app_name", true));
        assertTrue(MiscUtils.getBooleanResource(app, "missing", true));
    }

    @Test
    public void deviceFacts() throws Exception {
        // Clearing the cached id forces a fresh computation. After that the id stays cached, so
        // changing android_id to other leaves the result alone until the cache is cleared again.
        AppUtils.deviceId = null;
        Settings.Secure.putString(app.getContentResolver(), "android_id", "abc");
        assertEquals("900150983CD24FB0D6963F7D28E17F72", AppUtils.getDeviceId(app));
        Settings.Secure.putString(app.getContentResolver(), "android_id", "other");
        assertEquals("900150983CD24FB0D6963F7D28E17F72", AppUtils.getDeviceId(app));

        // test-keys tags give flag 2. Once the hardware is goldfish the result is 1, not 1 | 2.
        ShadowBuild.setTags("test-keys");
        assertEquals(2, MiscUtils.getDeviceFlags());
        ShadowBuild.setHardware("goldfish");
        assertEquals(1, MiscUtils.getDeviceFlags());
        assertFalse(MiscUtils.isRooted());
        AppUtils.deviceId = null;
        assertEquals("B3EEABB8EE11C2BE770B684D95219ECB", AppUtils.getDeviceId(app));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB, read back unchanged from the shadowed memory info.
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3L << 30, MiscUtils.getTotalMemory(app));
    }

    @Test
    public void cryptoHelpers() throws Exception {
        // Field sizes in bits tell the curves apart: 256 for P-256 and 521 for P-521.
        assertEquals(256, AppUtils.getCurveSpec(CurveType.NIST_P256).getCurve().getField().getFieldSize());
        assertEquals(521, AppUtils.getCurveSpec(CurveType.NIST_P521).getCurve().getField().getFieldSize());
        // Leading zero bytes are dropped, but one is kept before 0x80, whose top bit would
        // otherwise read as negative. An all-zero input shrinks to a single 0.
        assertArrayEquals(new byte[]{0, (byte) 0x80}, AppUtils.toTwosComplementBytes(new byte[]{0, 0, (byte) 0x80}));
        assertArrayEquals(new byte[]{0}, AppUtils.toTwosComplementBytes(new byte[]{0, 0}));
        try {
            // The provider factory class cannot be loaded in this runtime, so the call throws
            // ClassNotFoundException.
            AppUtils.getWebViewProviderFactory();
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }

    @Test
    public void coroutineExceptionsReachTheHandlers() {
        List<Throwable> fromContext = new ArrayList<>();
        IllegalStateException cause = new IllegalStateException("boom");
        // A handler in the context receives the DispatchException's cause, not the wrapper.
        AdbJsonUtil.handleCoroutineException(CoroutineExceptionHandlerKt.CoroutineExceptionHandler((context, t) -> {
            fromContext.add(t);
            return Unit.INSTANCE;
        }), new DispatchException(cause, Dispatchers.getDefault(), EmptyCoroutineContext.INSTANCE));
        assertEquals(Arrays.asList(cause), fromContext);

        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, t) -> uncaught.add(t));
        try {
            // When the context handler itself throws, a new exception with a fixed message and the
            // original as suppressed goes to the thread's uncaught handler, and that same object
            // reaches the platform handlers.
            AdbJsonUtil.handleCoroutineException(CoroutineExceptionHandlerKt.CoroutineExceptionHandler((context, t) -> {
                throw new IllegalArgumentException("handler failed");
            }), cause);
            assertEquals("Exception while trying to handle coroutine exception", uncaught.get(0).getMessage());
            assertSame(cause, uncaught.get(0).getSuppressed()[0]);
            assertSame(uncaught.get(0), RecordingHandler.handled.get(0));

            Throwable processed = new RuntimeException("processed");
            // RecordingHandler throws ExceptionSuccessfullyProcessed here, so the uncaught list
            // still holds one item.
            AppUtils.handleCoroutineException(EmptyCoroutineContext.INSTANCE, processed);
            assertEquals(1, uncaught.size());
            // With no context handler, the original exception itself reaches the thread handler,
            // after a DiagnosticCoroutineContextException has been attached to it as suppressed.
            AppUtils.handleCoroutineException(EmptyCoroutineContext.INSTANCE, cause);
            assertSame(cause, uncaught.get(1));
            assertTrue(cause.getSuppressed()[0] instanceof DiagnosticCoroutineContextException);
        } finally {
            // Restores the previous handler so later code on this thread is not routed into the
            // local list.
            Thread.currentThread().setUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void crashReportTaskPersistsTheEventForItsSession() throws Exception {
        File root = temp.newFolder("crashes");
        NonFatalEvent event = new NonFatalEvent(1234, new IllegalStateException("bad state"));
        // run is called directly, so the event is persisted on the test thread before the file is
        // read.
        new CrashReportTask(new ReportController(new CrashPersistence(root)), event, new ReportSession("s1"), true).run();
        // Each line is the timestamp, a tab, the throwable's toString and a newline, stored in a
        // folder named after the session under the root.
        assertEquals("1234\tjava.lang.IllegalStateException: bad state\n",
                new String(Files.readAllBytes(new File(root, "s1/non-fatal-events").toPath())));
    }

    @Test
    public void serviceStandInsAnswerAsTheirServicesWouldHere() {
        List<String> heard = new ArrayList<>();
        // With a context, the names reach the logger joined in order. With a null context the
        // logger is never called.
        AppUtils.logEvent((context, time, names) -> heard.add(String.join(",", names)), new EventContext() {
        }, "a", "b");
        AppUtils.logEvent((context, time, names) -> heard.add("never"), null, "c");
        // The registered mechanism answers false with its detail text, and an unknown mechanism
        // calls back nothing.
        AppUtils.attestWithMechanism(app, AttestationRegistry.STAND_IN, (attested, detail) -> heard.add(attested + " " + detail));
        AppUtils.attestWithMechanism(app, "unknown", (attested, detail) -> heard.add("never"));
        assertEquals(Arrays.asList("a,b", "false not attested by stand-in"), heard);
        try {
            // Loading fails here with zzr, whose cause names the module package.
            AppUtils.loadAdsDynamiteModule(app);
            fail();
        } catch (zzr e) {
            assertTrue(e.getCause().getMessage().contains("com.google.android.gms.ads.dynamite"));
        }
    }

    @Test
    public void adDebugLoggingIsRequestedOnlyWithDeveloperSettings() {
        // Without developer settings the flag stays off. With them enabled, AdFlags.DEBUG_LOGGING
        // decides whether debug logging is turned on.
        DebugLogState.enabled = false;
        MiscUtils.updateAdDebugLogging(app);
        assertFalse(DebugLogState.enabled);
        Settings.Global.putInt(app.getContentResolver(), "development_settings_enabled", 1);
        AdFlags.DEBUG_LOGGING.set(false);
        MiscUtils.updateAdDebugLogging(app);
        assertFalse(DebugLogState.enabled);
        AdFlags.DEBUG_LOGGING.set(true);
        MiscUtils.updateAdDebugLogging(app);
        assertTrue(DebugLogState.enabled);
    }

    @Test
    public void statesAndLayoutHelpers() {
        UiUtils ui = new UiUtils();
        // 0 and 1 are the two accepted orientations; 2 throws IllegalArgumentException.
        assertTrue(MiscUtils.createForOrientation(ui, 0) instanceof LayoutOrientationHelper);
        assertTrue(MiscUtils.createForOrientation(ui, 1) instanceof LayoutOrientationHelper);
        try {
            MiscUtils.createForOrientation(ui, 2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // clone copies count, so changing the copy leaves the original at 1.
        CloneableState state = new CloneableState();
        state.count = 1;
        CloneableState copy = state.clone();
        copy.count = 2;
        assertEquals(1, state.count);
        ResettableState resettable = new ResettableState();
        // reset clears the current state, after which describe returns an empty string.
        resettable.currentState = new StateValue("playing");
        assertEquals("playing", resettable.describe());
        resettable.reset();
        assertEquals("", resettable.describe());
    }
}
