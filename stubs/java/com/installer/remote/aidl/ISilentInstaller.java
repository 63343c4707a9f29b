// Stand-in for the binder contract of the silent-installer service of another package
// (com.installer.remote.aidl.ISilentInstaller), hand-written as an AIDL interface would be. The real
// descriptor is unknown; the interface name is used.
package com.installer.remote.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISilentInstaller extends IInterface {
    String DESCRIPTOR = "com.installer.remote.aidl.ISilentInstaller";
    int TRANSACTION_INSTALL_APK = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_UNINSTALL_APK = IBinder.FIRST_CALL_TRANSACTION + 1;

    boolean installApk(String path) throws RemoteException;

    boolean uninstallApk(String packageName) throws RemoteException;

    /**
     * Named SilentInstallerStub, where the AIDL tool names the generated binder class Stub.
     * Otherwise the stub follows what AIDL generates: the same descriptor check, a reply that
     * starts with the no-exception marker, and a boolean sent as an int of 1 or 0.
     */
    abstract class SilentInstallerStub extends Binder implements ISilentInstaller {
        public SilentInstallerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, otherwise a proxy. */
        public static ISilentInstaller asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISilentInstaller ? (ISilentInstaller) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_INSTALL_APK || code == TRANSACTION_UNINSTALL_APK) {
                data.enforceInterface(DESCRIPTOR);
                String arg = data.readString();
                boolean result = code == TRANSACTION_INSTALL_APK ? installApk(arg) : uninstallApk(arg);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISilentInstaller {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean installApk(String path) throws RemoteException {
                return call(TRANSACTION_INSTALL_APK, path);
            }

            @Override
            public boolean uninstallApk(String packageName) throws RemoteException {
                return call(TRANSACTION_UNINSTALL_APK, packageName);
            }

            private boolean call(int code, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(arg);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
