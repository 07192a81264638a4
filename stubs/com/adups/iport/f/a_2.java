/*
 * Stand-in for the Adups FOTA SDK (com.adups.iport, an obfuscated vendor jar that is not served;
 * its class and member names are the obfuscated ones the app calls): the SDK's feature switches (eight on/off setters, each returns the same object; the stand-in keeps none).
 */
package com.adups.iport.f;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    public a_2 a(boolean on) {
        return this;
    }

    public a_2 b(boolean on) {
        return this;
    }

    public a_2 c(boolean on) {
        return this;
    }

    public a_2 d(boolean on) {
        return this;
    }

    public a_2 e(boolean on) {
        return this;
    }

    public a_2 f(boolean on) {
        return this;
    }

    public a_2 g(boolean on) {
        return this;
    }

    public a_2 h(boolean on) {
        return this;
    }
}
