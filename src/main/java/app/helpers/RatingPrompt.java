/*
 * Decides when to show a rating prompt, using two counters and a "has rated" flag kept in
 * preferences. Callers bump the counters through the increment methods and call `markUserHasRated`
 * once the user rates, after which the check always returns false.
 */
package app.helpers;

import android.content.Context;

import app.util.PrefUtils;

public final class RatingPrompt {

    public static final RatingPrompt INSTANCE = new RatingPrompt();

    public final int getShowCreateCount(Context context) {
        return PrefUtils.getInt(context, "ringtone.show.create.count", 0);
    }

    public final int getUserShownCount(Context context) {
        return PrefUtils.getInt(context, "ringtone.user.shown.count", 0);
    }

    public final void incrementShowCreateCount(Context context) {
        // Read-then-write: the count is loaded, raised by one and stored back under the same key.
        PrefUtils.putInt(context, "ringtone.show.create.count", getShowCreateCount(context) + 1);
    }

    public final void incrementUserShownCount(Context context) {
        PrefUtils.putInt(context, "ringtone.user.shown.count", getUserShownCount(context) + 1);
    }

    // Shown at most twice, on every third create count, and never after the user has rated
    public final boolean shouldShowRatingPrompt(Context context) {
        if (PrefUtils.getBoolean(context, "ringtone.user.has.rated", false)) {
            return false;
        }
        // With no stored counts this is true at once (0 % 3 == 0). Example: create count 4 gives 4
        // % 3 = 1, so false; create count 6 with one prompt shown gives true.
        return getUserShownCount(context) < 2 && getShowCreateCount(context) % 3 == 0;
    }

    public final void markUserHasRated(Context context) {
        PrefUtils.putBoolean(context, "ringtone.user.has.rated", true);
    }
}
