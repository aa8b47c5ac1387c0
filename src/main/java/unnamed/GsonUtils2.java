/*
 * Holds one shared Gson instance for callers that need one.
 */
package unnamed;

import com.google.gson.Gson;

public class GsonUtils2 {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
