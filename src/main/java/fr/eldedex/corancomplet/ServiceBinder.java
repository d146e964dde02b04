package fr.eldedex.corancomplet;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * What AudioService and AudioCacheService return from onBind: in the same process, a screen's
 * connection casts the binder to this class and takes the bound service from getService(). The
 * service is held weakly so that a binder kept by the system does not keep a destroyed service.
 */
public class ServiceBinder extends Binder {
    private final WeakReference<Service> service;

    public ServiceBinder(Service service) {
        this.service = new WeakReference<Service>(service);
    }

    /** The bound service (the callers cast it to its class), or null once it is gone. */
    public Service getService() {
        // Callers need a null check: once the service has been collected, this returns null.
        return service.get();
    }
}
