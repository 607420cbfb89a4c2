// Stand-in for the au Market licence library's Base64: hands on to Android's own.
package com.kddi.market.alml.util;

public final class Base64 {

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
