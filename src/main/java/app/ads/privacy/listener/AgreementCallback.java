/*
 * A single-method interface, so Java and Kotlin callers can pass a lambda.
 */
package app.ads.privacy.listener;

/**
 * 隐私设置页的回调：用户撤回同意时调用
 */
public interface AgreementCallback {
    void onDisagree();
}
