/* Stand-in for the SDK's text utilities. */
package cn.uc.gamesdk.utils.text;

public class StringUtil {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
