package app.helpers;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UmConfig {

    public final String appKey;
    public final String channel;
    public final String pushSecret;

    public UmConfig() {
        this(null, null, null, 7, null);
    }

    public UmConfig(String appKey, String channel, String pushSecret) {
        this.appKey = appKey;
        this.channel = channel;
        this.pushSecret = pushSecret;
    }

    public UmConfig(String str, String str2, String str3, int i2, DefaultConstructorMarker marker) {
        this((i2 & 1) != 0 ? "" : str, (i2 & 2) != 0 ? "" : str2, (i2 & 4) != 0 ? "" : str3);
    }


    public final String getAppKey() {
        return this.appKey;
    }

    public final String getChannel() {
        return this.channel;
    }

    public final String getPushSecret() {
        return this.pushSecret;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UmConfig)) {
            return false;
        }
        UmConfig umTracker = (UmConfig) obj;
        if (!Intrinsics.areEqual(this.appKey, umTracker.appKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.channel, umTracker.channel)) {
            return false;
        }
        return Intrinsics.areEqual(this.pushSecret, umTracker.pushSecret);
    }

    @Override
    public int hashCode() {
        return (((this.appKey.hashCode() * 31) + this.channel.hashCode()) * 31) + this.pushSecret.hashCode();
    }

    @Override
    public String toString() {
        return "UmTracker(appKey=" + this.appKey + ", channel=" + this.channel + ", pushSecret=" + this.pushSecret + ")";
    }
}
