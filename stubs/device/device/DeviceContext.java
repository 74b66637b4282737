// Stands in for the Android device, which Robolectric lacks here: a service is created and bound
// when a screen binds it, and each intent started to it reaches its onStartCommand.
package device;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class DeviceContext extends ShadowContextImpl {

    public static final Map<ComponentName, Service> SERVICES = new HashMap<>();
    private static int startId;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // The service is created here whatever the flags, where Android creates it on bind only
        // with BIND_AUTO_CREATE.
        running(intent);
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        Service service = running(intent);
        int id = ++startId;
        new Handler(Looper.getMainLooper()).post(() -> service.onStartCommand(intent, 0, id));
        return super.startService(intent);
    }

    /** The service an intent names, created and made bindable on first use, as Android does. */
    private static Service running(Intent intent) {
        ComponentName component = intent.getComponent();
        Service service = SERVICES.get(component);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(component.getClassName())
                        .asSubclass(Service.class), intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            SERVICES.put(component, service);
            shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindService(component, service.onBind(intent));
        }
        return service;
    }

    public static void reset() {
        SERVICES.clear();
        startId = 0;
    }
}
