// Stand-in for RxFFmpeg (io.microshow.rxffmpeg.RxFFmpegProgress; the app does not record
// which version): one progress report emitted by RxFFmpegInvoke.runCommandRxJava.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    /** Percent done, 0..100 (0 while the total duration is unknown). */
    public final int progress;
    /** Position ffmpeg has reached in the output, in microseconds. */
    public final long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
