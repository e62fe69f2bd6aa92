package host;

import android.media.MediaExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

/**
 * Stands in for the phone's MediaExtractor where Robolectric's shadow acts otherwise, and is that
 * shadow elsewhere (it serves the tracks registered with ShadowMediaExtractor.addTrack).
 * <ul>
 * <li>readSampleData puts the sample at the offset and leaves the buffer's position there and its
 * limit at the sample's end, as Android does since API 21; Robolectric's leaves the position after
 * the data.
 * <li>selectTrack starts the track again from its first sample, as a phone's extractor opens a new
 * source for each track it selects; Robolectric's goes on where the track was left.
 * </ul>
 */
@Implements(MediaExtractor.class)
public class PhoneMediaExtractor extends ShadowMediaExtractor {
    @Implementation
    @Override
    protected int readSampleData(ByteBuffer buffer, int offset) {
        buffer.limit(buffer.capacity()).position(offset);
        int size = super.readSampleData(buffer, offset);
        if (size >= 0)
            buffer.limit(offset + size).position(offset);
        return size;
    }

    @Implementation
    @Override
    protected void selectTrack(int index) {
        super.selectTrack(index);
        ReflectionHelpers.<int[]>getField(this, "trackSampleReadPositions")[index] = 0;
    }
}
