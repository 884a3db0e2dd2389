package config;

/**
 * App settings used by the upload key prefixes.
 */
public class AppConfig {
    // 对象key中的路径段
    public static final String PATH_SEGMENT = "app";

    public static String getPathSegment() {
        return PATH_SEGMENT;
    }
}
