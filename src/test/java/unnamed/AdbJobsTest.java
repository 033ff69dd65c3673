package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInAdbDaemon;

@RunWith(RobolectricTestRunner.class)
public class AdbJobsTest {
    /**
     * Each test gets its own folder, deleted afterwards, holding both the daemon's files and the
     * local source files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StandInAdbDaemon device;

    @Before
    public void startDevice() throws Exception {
        // The daemon is given a "device" subfolder; later checks read the files it wrote under
        // device.folder.
        device = new StandInAdbDaemon(temp.newFolder("device"));
        // The connector is static, so a value left by an earlier test would otherwise still be
        // there for this one.
        AppUtils.adbConnector = null;
    }

    @After
    public void stopDevice() throws Exception {
        // Runs after every test, whether it passed or failed.
        device.close();
    }

    private ArrayList connect() throws Exception {
        return AppUtils.connectAndGetStatus("127.0.0.1", String.valueOf(device.port()));
    }

    /**
     * Writes the content to a new file of that name in the temp root, to serve as an upload or
     * install source.
     */
    private File localFile(String name, byte[] content) throws Exception {
        File file = new File(temp.getRoot(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Returns the newest dialog's title and message, or null if none was shown.
     */
    private static String[] latestDialog() {
        // Idling first runs any dialog still queued for the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Resetting here means the next call sees only dialogs shown after this one, so a null
        // result really means none.
        ShadowAlertDialog.reset();
        if (dialog == null) {
            return null;
        }
        // A dialog with no title gives null in the first slot.
        CharSequence title = shadowOf(dialog).getTitle();
        return new String[]{title == null ? null : title.toString(), shadowOf(dialog).getMessage().toString()};
    }

    /**
     * The first connect must add exactly one key line to the device's adb_keys. A second connect
     * must leave that file unchanged, so the key is sent only once.
     */
    @Test
    public void connectSendsTheAppKeyOnceThenSigns() throws Exception {
        assertEquals("[Socket connected to 127.0.0.1:" + device.port() + "]", connect().toString());
        File keys = new File(device.folder, "data/misc/adb/adb_keys");
        List<String> allowed = Files.readAllLines(keys.toPath());
        assertEquals(1, allowed.size());
        assertEquals("[Socket connected to 127.0.0.1:" + device.port() + "]", connect().toString());
        assertEquals(allowed, Files.readAllLines(keys.toPath()));
    }

    @Test
    public void connectFailureReportsAndClearsTheSession() throws Exception {
        // Binding to port 0 and then closing yields a port with nothing listening, so the connect
        // is refused.
        ServerSocketChannel closed = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        int port = ((InetSocketAddress) closed.getLocalAddress()).getPort();
        closed.close();
        ArrayList output = AppUtils.connectAndGetStatus("127.0.0.1", String.valueOf(port));
        assertTrue(output.get(0).toString().startsWith("Not connected to 127.0.0.1. Error: "));
        // A failed connect must leave no session behind.
        assertNull(AppUtils.getInstance().session);
        // A host name that cannot be resolved fails with the same prefix.
        assertTrue(AppUtils.connectAndGetStatus("nosuchtv", "5555").get(0).toString().startsWith("Not connected to nosuchtv. Error: "));
        // A non-numeric port fails while it is parsed, and Integer.parseInt's message becomes the
        // error text.
        assertEquals("[Not connected to 127.0.0.1. Error: For input string: \"tv\"]", AppUtils.connectAndGetStatus("127.0.0.1", "tv").toString());

        // A peer that answers the handshake with anything but CNXN.
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0))) {
            // Reads the client's first message and replies OKAY; exceptions are swallowed because
            // only the client's result is checked.
            Thread peer = new Thread(() -> {
                try (SocketChannel connection = server.accept()) {
                    AdbMessage.readFrom(connection);
                    AdbMessage.create(AdbMessage.OKAY, 0, 0, new byte[0]).writeTo(connection);
                } catch (Exception ignored) {
                }
            });
            peer.start();
            output = AppUtils.connectAndGetStatus("127.0.0.1", String.valueOf(((InetSocketAddress) server.getLocalAddress()).getPort()));
            // Joining makes sure the peer has finished before the server socket is closed.
            peer.join();
        }
        assertEquals("[Not connected to 127.0.0.1. Error: Not received expected CNXN response]", output.toString());
        assertTrue(AdbJsonUtil.isAdbError(output.toString()));
    }

    /**
     * A fixed seed keeps these 150,000 bytes the same on every run, and any change in transfer
     * shows as a byte mismatch.
     */
    @Test
    public void uploadedFileDownloadsUnchanged() throws Exception {
        byte[] content = new byte[150_000];
        new Random(7).nextBytes(content);
        connect();
        assertEquals("[Upload successful]", AppUtils.uploadFile(new InstallRequest(localFile("movie.bin", content), "/sdcard/movie.bin")).toString());
        // The pushed file appears under device.folder at the remote path without its leading
        // slash.
        assertArrayEquals(content, Files.readAllBytes(new File(device.folder, "sdcard/movie.bin").toPath()));

        File copy = new File(temp.getRoot(), "copy.bin");
        assertEquals("[Download successful]", AppUtils.downloadFile(new InstallRequest(copy, "/sdcard/movie.bin")).toString());
        assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
    }

    /**
     * Each kind of failed transfer must return the device's error line as a one-element list.
     */
    @Test
    public void failedTransfersGiveTheDeviceError() throws Exception {
        connect();
        File copy = new File(temp.getRoot(), "none.bin");
        String missing = AppUtils.downloadFile(new InstallRequest(copy, "/sdcard/none.bin")).toString();
        assertEquals("[adb: error: remote object '/sdcard/none.bin' does not exist]", missing);
        // A failed download must not leave a local file behind.
        assertFalse(copy.exists());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Returns false for the failure and shows a dialog that explains the missing file and then
        // gives the raw output.
        assertFalse(AdbJsonUtil.showCommandResult(activity, missing, AdbCommand.DOWNLOAD_FILE, "/sdcard/none.bin"));
        assertEquals("Download failed, the file was not found:\n\n" + missing, latestDialog()[1]);

        new File(device.folder, "sdcard/folder").mkdirs();
        // Downloading a directory fails with the open error.
        assertEquals("[open failed: Is a directory]", AppUtils.downloadFile(new InstallRequest(copy, "/sdcard/folder")).toString());
        File local = localFile("b.txt", new byte[]{2});
        String refused = AppUtils.uploadFile(new InstallRequest(local, "/sdcard/folder")).toString();
        // Uploading onto an existing directory is refused, and the error names both the local path
        // and the remote path.
        assertEquals("[adb: error: failed to copy '" + local + "' to '/sdcard/folder': remote couldn't create file: Is a directory]", refused);
        File gone = new File(temp.getRoot(), "gone.txt");
        String noLocal = AppUtils.uploadFile(new InstallRequest(gone, "/sdcard/gone.txt")).toString();
        // A missing local file gives a cannot-stat error naming the local path.
        assertEquals("[adb: error: cannot stat '" + gone + "': No such file or directory]", noLocal);
        // Both upload failures get the same "Error" dialog: "Upload failed:" followed by the raw
        // output.
        for (String output : new String[]{refused, noLocal}) {
            assertFalse(AdbJsonUtil.showCommandResult(activity, output, AdbCommand.UPLOAD_FILE, local.getPath()));
            assertArrayEquals(new String[]{"Error", "Upload failed:\n\n" + output}, latestDialog());
        }
        // The session stays usable after a failed transfer.
        assertEquals("[Upload successful]", AppUtils.uploadFile(new InstallRequest(localFile("a.txt", new byte[]{1, 9}), "/sdcard/a.txt")).toString());
        // The two bytes must arrive exactly as written.
        assertArrayEquals(new byte[]{1, 9}, Files.readAllBytes(new File(device.folder, "sdcard/a.txt").toPath()));
    }

    /**
     * With true, the APK is first pushed to /data/local/tmp, which the next line checks, and then
     * installed.
     */
    @Test
    public void installPushesAndInstallsInAdbModeOrRunsPmInstall() throws Exception {
        connect();
        File apk = localFile("app.apk", new byte[]{'P', 'K', 3, 4, 20, 0});
        assertEquals("[Install successful]", AppUtils.installApk(new InstallRequest(apk, null), true).toString());
        assertTrue(new File(device.folder, "data/local/tmp/app.apk").isFile());
        // Content that is not an APK is reported as INSTALL_FAILED_INVALID_APK, inside the output
        // list's brackets.
        assertEquals("[Failure [INSTALL_FAILED_INVALID_APK]]", AppUtils.installApk(new InstallRequest(localFile("bad.apk", new byte[]{1, 2, 3, 4, 5}), null), true).toString());

        // With false and only a remote path, the file already pushed is installed through pm
        // install, which prints Success.
        assertEquals("[Success]", AppUtils.installApk(new InstallRequest(null, "/data/local/tmp/app.apk"), false).toString());
    }

    @Test
    public void runShellGivesOutputLinesOrOneErrorLine() throws Exception {
        connect();
        // Each line of shell output becomes one list element.
        assertEquals("[hi, there]", AppUtils.getInstance().runShell("echo hi; echo there").toString());
        // Dropping the session makes runShell return a single "ERROR runShell: " line instead of
        // throwing.
        AppUtils.getInstance().session = null;
        ArrayList output = AppUtils.getInstance().runShell("echo hi");
        assertEquals(1, output.size());
        assertTrue(output.get(0).toString().startsWith("ERROR runShell: "));
        assertTrue(AdbJsonUtil.isAdbError(output.toString()));
    }

    @Test
    public void syncPacketsCarryIdLengthAndData() {
        // The packet is a WRTE message whose payload holds the sync id, then the length, both
        // little-endian, and then the bytes: 4 + 4 + 4 = 12 bytes here.
        AdbMessage send = AdbJsonUtil.createStringPacket(AdbSession.SYNC_SEND, "/a,1");
        assertEquals(AdbMessage.WRTE, send.command);
        ByteBuffer payload = ByteBuffer.wrap(send.payload).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(12, send.payload.length);
        assertEquals(AdbSession.SYNC_SEND, payload.getInt());
        assertEquals(4, payload.getInt());
        assertEquals("/a,1", new String(send.payload, 8, 4));

        // A data packet's header carries the chunk length, 5 here.
        ByteBuffer data = ByteBuffer.wrap(AdbJsonUtil.createDataPacket(5).payload).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(AdbSession.SYNC_DATA, data.getInt());
        assertEquals(5, data.getInt());
        // A done packet built from -1 still writes 0 as its second field.
        ByteBuffer done = ByteBuffer.wrap(AdbJsonUtil.createDonePacket(-1).payload).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(AdbSession.SYNC_DONE, done.getInt());
        assertEquals(0, done.getInt());
    }

    @Test
    public void outputChecksClassifyDeviceOutput() {
        // "error: ..." counts as an error and "Success" does not; "[]" counts as empty output,
        // "[x]" does not.
        assertTrue(AdbJsonUtil.isAdbError("error: device offline"));
        assertFalse(AdbJsonUtil.isAdbError("Success"));
        assertTrue(AdbJsonUtil.isEmptyOutput("[]"));
        assertFalse(AdbJsonUtil.isEmptyOutput("[x]"));
        // A version result must fit its command: a three-part version passes, a four-part one
        // fails, and the same text under PACKAGES fails too.
        assertTrue(AdbJsonUtil.isBuildVersionResult(AdbCommand.BUILD_VERSION_FIREOS, Arrays.asList("7.6.2")));
        assertFalse(AdbJsonUtil.isBuildVersionResult(AdbCommand.BUILD_VERSION_FIREOS, Arrays.asList("7.6.2.3")));
        assertFalse(AdbJsonUtil.isBuildVersionResult(AdbCommand.PACKAGES, Arrays.asList("7.6.2")));
    }

    @Test
    public void handleAdbResultShowsTheMatchingDialogWhenBound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List unauthorized = Arrays.asList("error: device unauthorized.");
        // When the supplier gives true, the unauthorized-device text is shown, followed by the
        // original output.
        assertTrue(AdbJsonUtil.handleAdbResult(() -> true, activity, unauthorized));
        String[] dialog = latestDialog();
        assertTrue(dialog[1].startsWith(activity.getString(mobi.koni.appstofiretv.R.string.unauthorizedDevice) + "\n\nOriginal [error: device"));

        // With false the result is still handled and true is returned, but no dialog appears.
        assertTrue(AdbJsonUtil.handleAdbResult(() -> false, activity, unauthorized));
        assertNull(latestDialog());

        // Other error output gets a plain "Error" dialog holding the list's text.
        assertTrue(AdbJsonUtil.handleAdbResult(() -> true, activity, Arrays.asList("cannot stat x")));
        assertArrayEquals(new String[]{"Error", "[cannot stat x]"}, latestDialog());
        // Output that is not an error returns false and shows nothing.
        assertFalse(AdbJsonUtil.handleAdbResult(() -> true, activity, Arrays.asList("Success")));
        assertNull(latestDialog());
    }

    @Test
    public void showCommandResultPicksInfoErrorOrSuccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The success message gives the command name, then each extra argument on its own line.
        assertTrue(AdbJsonUtil.showCommandResult(activity, "[Upload successful]", AdbCommand.UPLOAD_FILE, "a.txt", "/sdcard/a.txt"));
        assertArrayEquals(new String[]{"Successful", "UPLOAD_FILE: Successful\na.txt\n/sdcard/a.txt"}, latestDialog());

        assertFalse(AdbJsonUtil.showCommandResult(activity, "[adb: error: remote object '/x' does not exist]", AdbCommand.DOWNLOAD_FILE, "/x"));
        assertArrayEquals(new String[]{"Error", "Download failed, the file was not found:\n\n[adb: error: remote object '/x' does not exist]"}, latestDialog());
        assertFalse(AdbJsonUtil.showCommandResult(activity, "[Failure [INSTALL_FAILED_INVALID_APK]]", AdbCommand.INSTALL, "x.apk"));
        assertArrayEquals(new String[]{"Error", "Install failed:\n\n[Failure [INSTALL_FAILED_INVALID_APK]]"}, latestDialog());
        // Empty listing output is treated as a lost connection and asks for a reload.
        assertFalse(AdbJsonUtil.showCommandResult(activity, "[]", AdbCommand.LIST_DIR));
        assertArrayEquals(new String[]{"Error", "Please reload the list.\n\nCould not connect to the Fire TV"}, latestDialog());

        // Shell output returns false but still shows an Info dialog: the first extra argument,
        // then the output.
        assertFalse(AdbJsonUtil.showCommandResult(activity, "[package:a.b]", AdbCommand.SHELL, "device"));
        assertArrayEquals(new String[]{"Info", "device\n[package:a.b]"}, latestDialog());
        // Bare "Socket connected" output means the connection was only just made, so the user is
        // asked to try again.
        assertTrue(AdbJsonUtil.showCommandResult(activity, "Socket connected to x", AdbCommand.CONNECT));
        assertArrayEquals(new String[]{"Info", "The connection was just made. Please try again."}, latestDialog());
        // Empty output from REBOOT counts as success.
        assertTrue(AdbJsonUtil.showCommandResult(activity, "[]", AdbCommand.REBOOT));
        assertArrayEquals(new String[]{"Successful", "REBOOT: Successful"}, latestDialog());
        // Null output returns false.
        assertFalse(AdbJsonUtil.showCommandResult(activity, null, AdbCommand.REBOOT));
        // An empty array gives a pair of two empty strings.
        assertArrayEquals(new String[]{"", ""}, AdbJsonUtil.toPairArray(new String[0]));
    }
}
