package app.ringtone;

import java.util.Arrays;
import java.util.Locale;

public final class VolumeFilter {
    public static final VolumeFilter instance = new VolumeFilter();

    // Keeps startVolume until fadeInStart, then ramps up to full volume over fadeInDuration;
    // after fadeOutStart it fades to silence over fadeOutDuration.
    // One argument per element, so paths with spaces stay whole
    public static final String[] buildVolumeCommand(int fadeInStart, float startVolume, int fadeInDuration, int fadeOutStart, int fadeOutDuration, String inputPath, String outputPath) {
        // Locale.US keeps the decimal point as ".". The nine arguments fill the placeholders in
        // order. For example, 2, 0.2f, 3, 20, 5 gives 0.2 before t=2, reaches 1.0 at t=5, and
        // falls silent by t=25.
        String format = String.format(Locale.US, "volume='if(lt(t,%d),%f,if(gt(t,%d),max(1-(t-%d)/%d,0),min(%f+(t-%d)/%d*(1-%f),1)))':eval=frame", Arrays.copyOf(new Object[]{Integer.valueOf(fadeInStart), Float.valueOf(startVolume), Integer.valueOf(fadeOutStart), Integer.valueOf(fadeOutStart), Integer.valueOf(fadeOutDuration), Float.valueOf(startVolume), Integer.valueOf(fadeInStart), Integer.valueOf(fadeInDuration), Float.valueOf(startVolume)}, 9));
        // -y lets ffmpeg overwrite an existing output file without asking.
        return new String[]{"ffmpeg", "-y", "-i", inputPath, "-af", format, outputPath};
    }
}
