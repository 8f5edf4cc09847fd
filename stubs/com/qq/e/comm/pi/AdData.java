/* Stand-in for the Tencent ad SDK (GDT / 优量汇 4.x), an ad service that cannot be had here: it answers that no ad is available. */
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();

    String getDesc();

    int getAdPatternType();

    <T> T getProperty(Class<T> type);

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
