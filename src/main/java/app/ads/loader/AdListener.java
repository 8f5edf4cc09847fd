/*
 * Every method has an empty default body, so an implementer overrides only the ad events it needs.
 */
package app.ads.loader;

/**
 * 广告回调：AdLoader 通知调用方广告的结果
 */
public interface AdListener {
    default void onAdLoaded() {}

    default void onAdFailed() {}

    default void onAdClicked() {}

    default void onAdClosed() {}

    /** 广告被屏蔽，不会展示 */
    default void onAdBlocked() {}

    /** 开屏广告展示，bottomSpace 为底部留白（dp） */
    default void onAdPresent(int bottomSpace) {}
}
