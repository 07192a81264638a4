/*
 * Stand-in for the HeWeather SDK's HeConfig: keeps the account given at start-up and the address of
 * the city search that HeWeather.getSearch asks (a setting; the launcher and tests point it at
 * com.dorlebex.hitfitpro.server.WeatherServer.getSearchUrl()).
 */
package interfaces.heweather.com.interfacesmodule.view;

public class HeConfig {

    static String userId;
    static String key;

    /** The city search service; null until a setting points it somewhere. */
    public static String searchUrl;

    public static void init(String userId, String key) {
        HeConfig.userId = userId;
        HeConfig.key = key;
    }
}
