/*
 * Stand-in for the HeWeather SDK's Basic: one city found by the city search.
 */
package interfaces.heweather.com.interfacesmodule.bean.basic;

public class Basic {
    private String cid;

    public String getCid() {
        return cid;
    }
}
