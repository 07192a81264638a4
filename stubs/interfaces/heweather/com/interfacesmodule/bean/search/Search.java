/*
 * Stand-in for the HeWeather SDK's Search: the reply of a city search, its status and the cities
 * found, best match first.
 */
package interfaces.heweather.com.interfacesmodule.bean.search;

import interfaces.heweather.com.interfacesmodule.bean.basic.Basic;

import java.util.List;

public class Search {
    private String status;
    private List<Basic> basic;

    public String getStatus() {
        return status;
    }

    public List<Basic> getBasic() {
        return basic;
    }
}
