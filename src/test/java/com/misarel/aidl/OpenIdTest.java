package com.misarel.aidl;

import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The OpenID binder: client proxy to serving stub and back. */
@RunWith(RobolectricTestRunner.class)
public class OpenIdTest {

    static class Server extends IOpenId.OpenIdStub {
        String asked;

        @Override
        public String getOpenId(String packagename, String sign, String appID) {
            asked = packagename + "/" + sign + "/" + appID;
            return "open-" + appID;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @Test
    public void clientGetsTheIdTheStubAnswers() throws Exception {
        Server server = new Server();
        IOpenId client = IOpenId.OpenIdStub.asInterface(server);
        assertEquals("open-app1", client.getOpenId("com.example", "sig", "app1"));
        assertEquals("com.example/sig/app1", server.asked);
    }

    @Test
    public void stubAnswersItsDescriptorAndNoOtherCode() throws Exception {
        Server server = new Server();
        assertNull(IOpenId.OpenIdStub.asInterface(null));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        assertTrue(server.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        assertEquals("com.heytap.openid.IOpenID", reply.readString());
        assertFalse(server.transact(2, data, reply, 0));
        assertNull(server.asked);
        data.recycle();
        reply.recycle();
    }
}
