/*
 * Stand-in for the Adups FOTA SDK (com.adups.iport, an obfuscated vendor jar that is not served;
 * its class and member names are the obfuscated ones the app calls): the SDK's feature switches (eight on/off flags, each setter returns the same object).
 */
package com.adups.iport.f;

public class a_2 {
    private static final a_2 instance = new a_2();
    private final boolean[] flags = new boolean[8];

    public static a_2 a() {
        return instance;
    }

    public a_2 a(boolean on) {
        flags[0] = on;
        return this;
    }

    public a_2 b(boolean on) {
        flags[1] = on;
        return this;
    }

    public a_2 c(boolean on) {
        flags[2] = on;
        return this;
    }

    public a_2 d(boolean on) {
        flags[3] = on;
        return this;
    }

    public a_2 e(boolean on) {
        flags[4] = on;
        return this;
    }

    public a_2 f(boolean on) {
        flags[5] = on;
        return this;
    }

    public a_2 g(boolean on) {
        flags[6] = on;
        return this;
    }

    public a_2 h(boolean on) {
        flags[7] = on;
        return this;
    }
}
