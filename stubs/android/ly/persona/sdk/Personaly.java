// Stand-in for the Persona.ly SDK, an offerwall service that can't be had here: it hands out the
// application context, as the SDK keeps the one it starts with.
package ly.persona.sdk;

import android.content.Context;

public class Personaly {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
