/* Stand-in for the SDK's stream utilities. */
package cn.uc.gamesdk.utils.stream;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {

    /** Closes the stream; null and an IOException are ignored. */
    public static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
