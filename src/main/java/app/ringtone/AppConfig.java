package app.ringtone;

public final class AppConfig {
    public static final AppConfig instance = new AppConfig();
    public static String configUrl = "http://config.example/myconfig.useragreement.txt";

    public final String getConfigUrl() {
        return configUrl;
    }

    public final String buildFriendLoginUrl(String id) {
        return "https://share.example/friend/0000000000000000?wno=" + id + "#login";
    }
}
