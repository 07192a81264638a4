/*
 * Stand-in for the HeWeather SDK's Lang: the language of the names in a reply.
 */
package interfaces.heweather.com.interfacesmodule.bean;

public enum Lang {
    ENGLISH("en");

    private final String code;

    Lang(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
