/*
 * Base for Binder services that serve themselves as their IInterface and route incoming
 * transactions by the mode given at construction. Mode 0 goes to the subclass's onHandle, mode 1
 * to onHandleDefault, and any other mode only to the base Binder.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AidlStub extends Binder implements IInterface {
    public final int mode;

    public AidlStub(String descriptor, int mode) {
        this.mode = mode;
        // Registers this object under the descriptor, so a same-process lookup by that descriptor
        // returns it directly.
        this.attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public abstract boolean onHandle(int code, Parcel data, Parcel reply);

    public boolean onHandleDefault(int code, Parcel data, Parcel reply) {
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (mode) {
            case 0:
                // Codes above the user range go to the base Binder first.
                if (code > IBinder.LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    // User codes must begin with this interface's token; a mismatch throws before
                    // the handler runs.
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                return this.onHandle(code, data, reply);
            case 1:
                if (code > IBinder.LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                // Returns false unless a subclass overrides onHandleDefault, which reports the
                // code as unhandled.
                return this.onHandleDefault(code, data, reply);
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
