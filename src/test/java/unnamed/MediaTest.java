/*
 * Checks the media parsing helpers against small hand-built byte layouts: RIFF/WAV headers and
 * chunks, Opus packet timing, MP4 movie headers, transport stream packets, and NAL units carrying
 * SEI messages. The private builders bytes, riff, mp4 and seiSample produce these layouts so each
 * test can assert exact ids, sizes, durations or rewritten bytes. One test also drives
 * Mp4DurationReader through StreamSession and MainThreadNotifier, idling the Robolectric main
 * looper so posted work runs before the assertions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.ads.zzat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Lets tests write unsigned literals such as 0xff, since each int is truncated to its low
     * byte.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * The header size is fixed at 100 and never checked against the content. Chunks arrive as
     * id/payload pairs, each written as id, little-endian length and payload, with a zero pad byte
     * after an odd-length payload. Only the written prefix of the 256-byte buffer is returned.
     */
    private static byte[] riff(String id, String form, Object... chunks) {
        ByteBuffer buffer = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(id.getBytes()).putInt(100).put(form.getBytes());
        for (int i = 0; i < chunks.length; i += 2) {
            byte[] payload = (byte[]) chunks[i + 1];
            buffer.put(((String) chunks[i]).getBytes()).putInt(payload.length).put(payload);
            if (payload.length % 2 == 1) {
                buffer.put((byte) 0);
            }
        }
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    @Test
    public void wavHeaderNeedsRiffOrRf64WithWave() throws Exception {
        // Only the RIFF or RF64 id together with the WAVE form passes; a wrong form or a wrong id
        // fails.
        assertTrue(AppUtils.isWavHeader(new ExtractorInput(riff("RIFF", "WAVE"))));
        assertTrue(AppUtils.isWavHeader(new ExtractorInput(riff("RF64", "WAVE"))));
        assertFalse(AppUtils.isWavHeader(new ExtractorInput(riff("RIFF", "AVI "))));
        assertFalse(AppUtils.isWavHeader(new ExtractorInput(riff("JUNK", "WAVE"))));
    }

    @Test
    public void skipToWavChunkSkipsPaddedUnknownChunks() throws Exception {
        ExtractorInput input = new ExtractorInput(riff("RIFF", "WAVE", "LIST", new byte[5], "fmt ", new byte[16]));
        // Skips the 12-byte id/size/form header so the scan starts at the first chunk.
        input.skipFully(12, false);
        ParsableByteArray scratch = new ParsableByteArray(8);
        // The 5-byte LIST chunk and its pad byte are skipped (8 + 5 + 1 = 14 bytes) before fmt is
        // found. The returned id equals the bytes "fmt " read big-endian, and the size is the 16
        // that was written.
        WavChunkHeader fmt = AppUtils.skipToWavChunk(0x666d7420, input, scratch);
        assertEquals(0x666d7420, fmt.id);
        assertEquals(16, fmt.size);

        // The size bytes f8 ff ff ff are 0xFFFFFFF8 little-endian, beyond the limit named in the
        // message, so the scan throws zzat instead of skipping.
        ExtractorInput huge = new ExtractorInput(bytes('d', 'a', 't', 'x', 0xf8, 0xff, 0xff, 0xff));
        try {
            AppUtils.skipToWavChunk(0x666d7420, huge, scratch);
            fail();
        } catch (zzat e) {
            assertTrue(e.getMessage().startsWith("Chunk is too large (~2GB+) to skip; id: "));
        }
    }

    @Test
    public void opusDurationsAndHeaderPackets() {
        // TOC byte 0x78 has config 0x78 >> 3 = 15 and frame-count code 0, which gives 20000.
        assertEquals(20000, AppUtils.getOpusPacketDuration((byte) 0x78, (byte) 0));
        // Code 3 takes its frame count from the second byte, here 5.
        assertEquals(5 * 2500 * 8, AppUtils.getOpusPacketDuration((byte) (31 << 3 | 3), (byte) 5));
        // Config 3 with code 1 means two frames, hence 2 × 60000.
        assertEquals(2 * 60000, AppUtils.getOpusPacketDuration((byte) (3 << 3 | 1), (byte) 0));

        byte[] head = new byte[19];
        // Bytes 10 and 11 are read little-endian as 0x0138 = 312 samples, which is 6.5 ms at 48
        // kHz, the 6,500,000 expected in the second packet.
        head[10] = 0x38;
        head[11] = 0x01;
        // The first packet is the header array itself. The next two each hold one long in native
        // byte order, the third being 80,000,000.
        ArrayList packets = AppUtils.buildOpusHeaderPackets(head);
        assertSame(head, packets.get(0));
        assertEquals(6_500_000L, ByteBuffer.wrap((byte[]) packets.get(1)).order(ByteOrder.nativeOrder()).getLong());
        assertEquals(80_000_000L, ByteBuffer.wrap((byte[]) packets.get(2)).order(ByteOrder.nativeOrder()).getLong());
    }

    /**
     * Version 0 stores 4-byte creation and modification times, then the timescale and a 4-byte
     * duration; version 1 widens the times and the duration to 8 bytes. The mvhd size is patched
     * in at offset 0 once it is known, and the file is a 16-byte ftyp box followed by a moov box
     * wrapping mvhd.
     */
    private static ByteBuffer mp4(int mvhdVersion, long timescale, long duration) {
        ByteBuffer mvhd = ByteBuffer.allocate(120);
        mvhd.putInt(0).put("mvhd".getBytes()).put((byte) mvhdVersion).put(new byte[3]);
        if (mvhdVersion == 1) {
            mvhd.putLong(0).putLong(0).putInt((int) timescale).putLong(duration);
        } else {
            mvhd.putLong(0).putInt((int) timescale).putInt((int) duration);
        }
        mvhd.put(new byte[20]);
        int mvhdSize = mvhd.position();
        mvhd.putInt(0, mvhdSize);
        ByteBuffer file = ByteBuffer.allocate(512);
        file.putInt(16).put("ftypisom".getBytes()).putInt(0);
        file.putInt(8 + mvhdSize).put("moov".getBytes()).put(mvhd.array(), 0, mvhdSize);
        return file;
    }

    @Test
    public void mp4DurationComesFromTheMovieHeader() {
        // 90,000 units at timescale 600 is 150 s, expected as 150,000. In the version 1 case,
        // 5,000,000,000 / 1000 = 5,000,000 s, expected as 5,000,000,000, which needs a long.
        // Without a moov box the result is 0.
        assertEquals(150_000, new Mp4DurationReader().readDuration(mp4(0, 600, 90_000)));
        assertEquals(5_000_000_000L, new Mp4DurationReader().readDuration(mp4(1, 1000, 5_000_000_000L)));
        ByteBuffer noMoov = ByteBuffer.allocate(16);
        noMoov.putInt(16).put("ftypisom".getBytes()).putInt(0);
        assertEquals(0, new Mp4DurationReader().readDuration(noMoov));
    }

    @Test
    public void durationIsPostedForTheCurrentEventOnly() {
        Mp4DurationReader reader = new Mp4DurationReader();
        // Reading first leaves the duration in the reader for handle to deliver.
        reader.readDuration(mp4(0, 600, 90_000));
        MainThreadNotifier notifier = new MainThreadNotifier(new Handler(Looper.getMainLooper()));
        StreamPlayer player = new StreamPlayer(notifier);
        StreamSession session = new StreamSession();
        session.listener = new ListenerRef(player);
        StreamEvent outdated = new StreamEvent(session);
        session.current = new StreamEvent(session);

        // outdated is not the session's current event, so the player must not learn the duration
        // even after the looper has run everything posted.
        reader.handle(outdated);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.durationKnown);
        // Only the current event reaches the player on the main thread, carrying the 150,000 read
        // earlier.
        reader.handle(session.current);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.durationKnown);
        assertEquals(150_000, notifier.duration);
    }

    @Test
    public void mp4MimeTypeFollowsTheTracks() {
        // Any video track gives video/mp4. Otherwise audio wins over image, an image-only list
        // gives image/heif, and anything else gives application/mp4.
        assertEquals("video/mp4", AppUtils.resolveMp4MimeType(new ArrayList(Arrays.asList(new MediaItem("audio/mp4a-latm"), new MediaItem("video/avc")))));
        assertEquals("audio/mp4", AppUtils.resolveMp4MimeType(new ArrayList(Arrays.asList(new MediaItem("image/heic"), new MediaItem("audio/opus")))));
        assertEquals("image/heif", AppUtils.resolveMp4MimeType(new ArrayList(Arrays.asList(new MediaItem("image/heic")))));
        assertEquals("application/mp4", AppUtils.resolveMp4MimeType(new ArrayList(Arrays.asList(new MediaItem("text/vtt")))));
    }

    @Test
    public void presentationTimeIsThePcrBaseOfThePid() {
        ParsableByteArray packet = new ParsableByteArray(188);
        // 0x47 is the sync byte, and 0x41 0x00 gives PID (0x41 & 0x1F) << 8 = 0x100. 0x30 and
        // length 7 open an adaptation field whose flag byte 0x10 announces a PCR. The PCR base is
        // the next 32 bits shifted left one plus the top bit of the fifth byte: 1 << 1 | 1 = 3.
        System.arraycopy(bytes(0x47, 0x41, 0x00, 0x30, 7, 0x10, 0x00, 0x00, 0x00, 0x01, 0x80, 0x00), 0, packet.data, 0, 12);
        assertEquals(3, MiscUtils.findPresentationTime(packet, 0, 0x100));
        // A different PID, or a cleared flag byte with no PCR, gives Long.MIN_VALUE + 1.
        assertEquals(Long.MIN_VALUE + 1, MiscUtils.findPresentationTime(packet, 0, 0x101));
        packet.data[5] = 0;
        assertEquals(Long.MIN_VALUE + 1, MiscUtils.findPresentationTime(packet, 0, 0x100));
    }

    /**
     * The sample is a start code, two header bytes, SEI payload type 4 at index 5, the payload
     * length and the payload. 0x80 ends the payload, and a second start code follows so the scan
     * has a next unit.
     */
    private static ByteBuffer seiSample(int... payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(bytes(0, 0, 1, 0x4E, 0x01, 4, payload.length));
        out.writeBytes(bytes(payload));
        out.writeBytes(bytes(0x80, 0, 0, 1, 0x02, 0x01, 0xAA));
        return ByteBuffer.wrap(out.toByteArray());
    }

    /**
     * processNalUnits rewrites type 4 to 0xFE unless keeping is requested and the payload carries
     * GA94. A payload with XXXX in that place is blanked even when keeping is requested.
     */
    @Test
    public void seiType4IsBlankedUnlessAnEncryptedCaptionIsKept() {
        int[] caption = {0xB5, 0x00, 0x31, 'G', 'A', '9', '4', 3};
        ByteBuffer clear = seiSample(caption);
        MiscUtils.processNalUnits(clear, false);
        assertEquals((byte) 0xFE, clear.get(5));

        ByteBuffer kept = seiSample(caption);
        MiscUtils.processNalUnits(kept, true);
        assertEquals(4, kept.get(5));

        ByteBuffer other = seiSample(0xB5, 0x00, 0x31, 'X', 'X', 'X', 'X', 3);
        MiscUtils.processNalUnits(other, true);
        assertEquals((byte) 0xFE, other.get(5));
        // Returns the index of the 00 00 01 start code, or the end bound 6 when none lies in
        // range.
        assertEquals(3, MiscUtils.findNalStart(ByteBuffer.wrap(bytes(9, 9, 9, 0, 0, 1)), 0, 6));
        assertEquals(6, MiscUtils.findNalStart(ByteBuffer.wrap(bytes(9, 9, 9, 0, 1, 1)), 0, 6));
    }

    @Test
    public void ensureDirectWrapsOnlyIndirectSources() {
        // Each source returns a config whose single method answers whether it is direct. A direct
        // source comes back unchanged, and a heap source is wrapped so that its config reports
        // direct.
        BufferSource direct = () -> () -> true;
        assertSame(direct, MiscUtils.ensureDirect(direct));
        BufferSource heap = () -> () -> false;
        BufferSource wrapped = MiscUtils.ensureDirect(heap);
        assertTrue(wrapped instanceof DirectBufferSource);
        assertTrue(wrapped.config().isDirect());
    }
}
