/*
 * Holds three configuration strings as an immutable value with field-by-field equality, a matching
 * hash code and a readable text form; the no-argument constructor fills all three with empty
 * strings.
 */
package app.helpers;

import kotlin.jvm.internal.Intrinsics;

public final class UmConfig {

    public final String appKey;
    public final String channel;
    public final String pushSecret;

    public UmConfig() {
        this("", "", "");
    }

    public UmConfig(String appKey, String channel, String pushSecret) {
        this.appKey = appKey;
        this.channel = channel;
        this.pushSecret = pushSecret;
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
        UmConfig other = (UmConfig) obj;
        if (!Intrinsics.areEqual(this.appKey, other.appKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.channel, other.channel)) {
            return false;
        }
        return Intrinsics.areEqual(this.pushSecret, other.pushSecret);
    }

    @Override
    public int hashCode() {
        // Each field's own hashCode is called, so all three must be non-null here; configs that
        // are equal by equals hash alike because both use the same three fields.
        return (((this.appKey.hashCode() * 31) + this.channel.hashCode()) * 31) + this.pushSecret.hashCode();
    }

    @Override
    public String toString() {
        return "UmConfig(appKey=" + this.appKey + ", channel=" + this.channel + ", pushSecret=" + this.pushSecret + ")";
    }
}
