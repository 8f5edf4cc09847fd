/*
 * AdListener with no members of its own, handed to the native ad request in HeaderView.
 */
package app.dialog;

import app.ads.loader.AdListener;

public final class NativeAdListener implements AdListener {
}
