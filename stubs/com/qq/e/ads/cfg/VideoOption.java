/* Stand-in for the Tencent ad SDK (GDT / 优量汇 4.x), an ad service that cannot be had here: it answers that no ad is available. */
package com.qq.e.ads.cfg;

public class VideoOption {
    public static final class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
