/*
 * Lazy process-wide singleton over the private "player" preferences file; getInstance is
 * synchronized, so concurrent first calls still build one instance.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one shared holder of the player's preferences.
 */
public class PlayerManager {

    public static PlayerManager instance;

    public final SharedPreferences preferences;

    public PlayerManager(Context context) {
        preferences = context.getSharedPreferences("player", Context.MODE_PRIVATE);
    }

    public static synchronized PlayerManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton never holds on to an activity.
            instance = new PlayerManager(context.getApplicationContext());
        }
        return instance;
    }
}
