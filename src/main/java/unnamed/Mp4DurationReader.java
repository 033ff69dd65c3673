/*
 * Reads a movie's duration from MP4 bytes in a ByteBuffer and caches it in durationUs. It finds
 * the first MovieBox among the top-level boxes, then the first MovieHeaderBox inside that box.
 * handle later reads the cached value and, for the session's current event, marks the player's
 * duration as known and posts a DurationUpdate to the notifier's handler. readDuration must run
 * first for handle to report a non-zero value.
 */
package unnamed;

import android.os.Handler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public final class Mp4DurationReader implements EventHandler {
    public long durationUs;

    public Mp4DurationReader(StreamSource dataSource) {
        NullChecks.check(dataSource);
    }


    public final long readDuration(ByteBuffer data) {
        // A positive cached value skips parsing. A result of 0 is not cached, so a later call
        // parses again.
        if (durationUs > 0) {
            return durationUs;
        }
        try {
            // Flipping a duplicate sets its limit to the caller's position and its position to 0
            // without moving the caller's buffer, so the bytes written so far are parsed.
            ByteBuffer duplicate = data.duplicate();
            ((Buffer) duplicate).flip();
            BufferDataSource dataSource = new BufferDataSource(duplicate);
            BoxContainer file = new Mp4File(dataSource, BoxParser.DEFAULT);
            ArrayList boxes = file.boxes;
            Iterator iterator = (file.source != null && file.next != BoxContainer.EOF
                    ? new LazyBoxList(boxes, file) : boxes).iterator();
            MovieHeaderBox mvhd = null;
            BoxContainer moov = null;
            while (iterator.hasNext()) {
                Mp4Box box = (Mp4Box) iterator.next();
                if (box instanceof MovieBox) {
                    moov = (MovieBox) box;
                    break;
                }
            }
            ArrayList moovBoxes = moov.boxes;
            for (Object child : moov.source != null && moov.next != BoxContainer.EOF
                    ? new LazyBoxList(moovBoxes, moov) : moovBoxes) {
                if (child instanceof MovieHeaderBox) {
                    mvhd = (MovieHeaderBox) child;
                    break;
                }
            }

            // For duration 90000 at timescale 1000 the result is 90000. A missing moov or mvhd
            // leaves a null that throws, and a timescale of 0 throws too; like any other parse
            // failure, these return 0.
            return durationUs = mvhd.duration * 1000L / mvhd.timescale;
        } catch (Exception e) {
            // parsing not possible
            return 0L;
        }
    }

    @Override
    public final void handle(Object info) {
        StreamEvent event = (StreamEvent) info;
        long duration = this.durationUs;
        StreamSession session = event.owner;
        // Only the session's current event updates the player; any other event is ignored.
        if (event == session.current) {
            ListenerRef listener = session.listener;
            if (listener != null) {
                StreamPlayer player = (StreamPlayer) listener.target;

                player.durationKnown = true;

                MainThreadNotifier notifier = player.notifier;

                Handler handler = notifier.handler;
                if (handler != null) {
                    handler.post(new DurationUpdate(notifier, duration));
                }
            }
        }

    }

    public Mp4DurationReader() {}
}
