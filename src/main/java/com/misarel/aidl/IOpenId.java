/*
 * Defines a binder interface with one call that returns an identifier string for a package name, a
 * signature and an app id. OpenIdStub turns a received binder into an IOpenId, using the local
 * object when one of this type is found and an OpenIdProxy otherwise. The proxy writes the
 * interface token and three strings as transaction code 1, and onTransact on the serving side
 * reads them back in that order, so both sides must agree on descriptor and argument order.
 */
package com.misarel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenId extends IInterface {
    public String getOpenId(String packagename, String sign, String appID) throws RemoteException;

    abstract class OpenIdStub extends Binder implements IOpenId {
        public static IOpenId asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("com.heytap.openid.IOpenID");
            // A local interface of some other type also falls back to the proxy.
            return (iInterface == null || !(iInterface instanceof IOpenId)) ? new OpenIdProxy(obj) : (IOpenId) iInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.heytap.openid.IOpenID");
                String _result = getOpenId(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.heytap.openid.IOpenID");
                return true;
            }
        }

        private static class OpenIdProxy implements IOpenId {
            public static IOpenId defaultImpl;
            private IBinder remote;

            OpenIdProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.misarel.aidl.IOpenId
            public String getOpenId(String pkgName, String sign, String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    _data.writeString(pkgName);
                    _data.writeString(sign);
                    _data.writeString(appId);
                    // If transact returns false and a default implementation is set, the call goes
                    // to that implementation; otherwise the reply is read, and readException
                    // rethrows any exception the service wrote.
                    if (this.remote.transact(1, _data, _reply, 0) || OpenIdStub.getDefault() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return OpenIdStub.getDefault().getOpenId(pkgName, sign, appId);
                } finally {
                    // Both parcels go back to the pool however the method exits.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static IOpenId getDefault() {
            return OpenIdProxy.defaultImpl;
        }
    }
}
