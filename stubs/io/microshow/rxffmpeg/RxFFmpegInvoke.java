// Stand-in for RxFFmpeg (io.microshow.rxffmpeg.RxFFmpegInvoke; the app does not record
// which version): runs an ffmpeg command line (element 0 "ffmpeg") with the system's
// /usr/bin/ffmpeg on a background thread, adding -y (overwrite outputs), -nostdin and
// -hide_banner. Progress is parsed from ffmpeg's stderr ("Duration:" or the -t value as
// total, "time=" as position). Exit code 0 means finished; otherwise, or if ffmpeg cannot
// be started, an error carries the exit code and the last stderr lines. As in RxFFmpeg,
// runCommandAsync's listener hears on that background thread and runCommandRxJava's
// subscriber on the main thread.
package io.microshow.rxffmpeg;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final int ERROR_LINES = 5;
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+:\\d+:[\\d.]+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+:\\d+:[\\d.]+)");
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private volatile boolean debug;

    public interface IFFmpegListener {
        void onFinish();

        /** progress in percent (0..100), progressTime in microseconds. */
        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    private interface ProcessCallback {
        void started(Process process);
    }

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** When on, the command line and ffmpeg's output are echoed to System.err. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Runs the command on a new thread and reports to listener (which may be null). */
    public void runCommandAsync(final String[] command, final IFFmpegListener listener) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                execute(command, listener, null);
            }
        }, "RxFFmpegInvoke");
        worker.setDaemon(true);
        worker.start();
    }

    /** Emits progress, then completes (exit code 0) or errors, on the main thread; cancelling kills ffmpeg. */
    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> execute(command, new IFFmpegListener() {
            @Override
            public void onFinish() {
                emitter.onComplete();
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                emitter.onNext(new RxFFmpegProgress(progress, progressTime));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                emitter.tryOnError(new RuntimeException(message));
            }
        }, process -> emitter.setCancellable(process::destroy)), BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void execute(String[] command, IFFmpegListener listener, ProcessCallback callback) {
        List<String> args = new ArrayList<>(Arrays.asList(command));
        if (!args.isEmpty() && args.get(0).equals("ffmpeg")) {
            args.remove(0);
        }
        if (!args.contains("-y")) {
            args.add(0, "-y");
        }
        if (!args.contains("-nostdin")) {
            args.add(0, "-nostdin");
        }
        if (!args.contains("-hide_banner")) {
            args.add(0, "-hide_banner");
        }
        args.add(0, FFMPEG);
        if (debug) {
            System.err.println("RxFFmpegInvoke: " + String.join(" ", args));
        }
        long total = -1;
        int t = args.indexOf("-t");
        if (t >= 0 && t + 1 < args.size()) {
            total = parseTime(args.get(t + 1));
        }

        ArrayDeque<String> lastLines = new ArrayDeque<>();
        int exitCode;
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            if (callback != null) {
                callback.started(process);
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder line = new StringBuilder();
            int c;
            do {
                c = reader.read();
                if (c != -1 && c != '\n' && c != '\r') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                if (debug) {
                    System.err.println("ffmpeg: " + text);
                }
                lastLines.addLast(text);
                if (lastLines.size() > ERROR_LINES) {
                    lastLines.removeFirst();
                }
                Matcher m = DURATION.matcher(text);
                if (total < 0 && m.find()) {
                    total = parseTime(m.group(1));
                }
                m = TIME.matcher(text);
                if (m.find() && listener != null) {
                    long time = parseTime(m.group(1));
                    int percent = total > 0 ? (int) Math.min(100, time * 100 / total) : 0;
                    listener.onProgress(percent, time);
                }
            } while (c != -1);
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            if (listener != null) {
                listener.onError("ffmpeg could not be run: " + e);
            }
            return;
        }
        if (listener == null) {
            return;
        }
        if (exitCode == 0) {
            listener.onFinish();
        } else {
            listener.onError("ffmpeg exited with code " + exitCode + ": " + String.join("\n", lastLines));
        }
    }

    /** "[[hh:]mm:]ss[.frac]" to microseconds, or -1 when unparsable. */
    private static long parseTime(String text) {
        try {
            double seconds = 0;
            for (String part : text.split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return (long) (seconds * 1_000_000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
