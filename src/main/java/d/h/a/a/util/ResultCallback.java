/*
 * Reports two outcomes: onGranted with no data, or onDenied with the denied permission names.
 */
package d.h.a.a.util;

import java.util.List;

public interface ResultCallback {
    void onGranted();
    void onDenied(List<String> deniedPermissions);
}
