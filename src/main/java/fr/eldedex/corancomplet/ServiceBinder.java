package fr.eldedex.corancomplet;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that a bound service returns from onBind: it hands the service itself to the
 * client, whose connection casts getService() to the service's class.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) { this.service = service; }

    public Service getService() { return service; }
}
