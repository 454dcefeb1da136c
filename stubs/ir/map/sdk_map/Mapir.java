// Stand-in for the outside map library's entry point: keeps the API key only, no network.
package ir.map.sdk_map;

import android.content.Context;

public class Mapir {

    private static Mapir instance;
    private final String apiKey;

    private Mapir(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized Mapir getInstance(Context context, String apiKey) {
        instance = new Mapir(apiKey);
        return instance;
    }

    public String getApiKey() {
        return apiKey;
    }
}
