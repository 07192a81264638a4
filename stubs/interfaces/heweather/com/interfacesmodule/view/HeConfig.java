/*
 * Stand-in for the HeWeather SDK's HeConfig: keeps the address of the city search that
 * HeWeather.getSearch asks (a setting; the launcher and tests point it at
 * com.dorlebex.hitfitpro.server.WeatherServer.getSearchUrl()); that search needs no account, so
 * the one given at start-up is not kept.
 */
package interfaces.heweather.com.interfacesmodule.view;

public class HeConfig {

    /** The city search service; null until a setting points it somewhere. */
    public static String searchUrl;

    public static void init(String userId, String key) {
    }
}
