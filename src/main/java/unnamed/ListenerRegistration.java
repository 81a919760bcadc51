/*
 * Base for registering a listener identified by its listener key. Subclasses implement doRegister
 * against a client and report the outcome through a Boolean ResultHolder.
 */
package unnamed;

import android.os.RemoteException;

public abstract class ListenerRegistration<A extends GoogleApi.ApiOptions, L> {

    public final ListenerHolder.ListenerKey<L> listenerHolder;

    protected ListenerRegistration(ListenerHolder.ListenerKey<L> listenerKey) {
        this.listenerHolder = listenerKey;
    }

    protected abstract void doRegister(A client, ResultHolder<Boolean> resultHolder) throws RemoteException;
}
