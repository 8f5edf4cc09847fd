/*
 * Copies the audio track of a media file into a new MPEG-4 file with MediaExtractor and
 * MediaMuxer, and reports the outcome through Callback. A missing or empty source fails at once,
 * and the destination's folders and file are created before any media work. The copy measures the
 * time gap between two early samples, deselects and reselects the track, and writes every sample
 * with timestamps spaced by that gap. On any exception both objects are released, the destination
 * file is deleted and onFailure runs.
 */
package app.helpers;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

public class AudioCopier {

    public static void copyAudioTrack(String srcFile, String dstFile, Callback callback) {
        try {
            File src = new File(srcFile);
            File dst = new File(dstFile);
            if (!src.exists() || src.length() <= 0) {
                if (callback != null) {
                    callback.onFailure();
                }
                return;
            }
            if (dst.getParentFile() != null && !dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }
            if (!dst.exists()) {
                dst.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcFile);
            int trackCount = extractor.getTrackCount();
            int audioTrackIndex = -1;
            // The loop has no break, so the last track whose MIME type starts with audio/ wins;
            // the index stays -1 when no track does.
            for (int i = 0; i < trackCount; ++i) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    audioTrackIndex = i;
                }
            }
            extractor.selectTrack(audioTrackIndex);
            MediaFormat format = extractor.getTrackFormat(audioTrackIndex);
            muxer = new MediaMuxer(dstFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int writeTrack = muxer.addTrack(format);
            muxer.start();
            int maxBufferSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            // One heap buffer, sized to the track's largest sample, is reused for every read.
            ByteBuffer byteBuffer = ByteBuffer.allocate(maxBufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Reads two consecutive samples, after passing over a leading sync sample, to measure
            // their spacing; for samples at 0 and 23219 µs, minPTSDuration is 23219.
            extractor.readSampleData(byteBuffer, 0);
            //skip the first sync sample
            if (extractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC)
                extractor.advance();
            extractor.readSampleData(byteBuffer, 0);
            long firstVideoPTS = extractor.getSampleTime();
            extractor.advance();
            extractor.readSampleData(byteBuffer, 0);
            long secondVideoPTS = extractor.getSampleTime();
            long minPTSDuration = Math.abs(secondVideoPTS - firstVideoPTS);
            extractor.unselectTrack(audioTrackIndex);
            extractor.selectTrack(audioTrackIndex);

            int audioBufferSize;
            // readSampleData returns a negative size once no samples are left, which ends the
            // loop.
            while ((audioBufferSize = extractor.readSampleData(byteBuffer, 0)) >= 0) {
                info.size = audioBufferSize;
                info.flags = extractor.getSampleFlags(); //get info of the buffer (SYNC frame+ ...)
                info.offset = 0;
                // presentationTimeUs starts at 0 in a new BufferInfo, so the first sample gets one
                // gap, the second two, and so on, and the source's own sample times are not used.
                info.presentationTimeUs += minPTSDuration; //get the new PTS
                muxer.writeSampleData(writeTrack, byteBuffer, info); //get the frame buffer+info and ADD it to the muxer
                extractor.advance();
            }

            // The muxer must be stopped before release to finish the file; onSuccess runs only
            // after both objects are released.
            muxer.stop();
            muxer.release();
            extractor.release();

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (IllegalStateException ignored) {
                    // a started muxer that wrote no sample fails to stop
                }
            }
            // no half-made copy stays behind to be taken for the audio next time
            new File(dstFile).delete();
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * copyAudioTrack reports through these methods and skips them when the callback is null.
     */
    public interface Callback {

        void onSuccess();

        void onFailure();
    }
}
