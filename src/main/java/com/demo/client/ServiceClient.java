/*
 * Keeps one process-wide client that binds to a remote installer service and forwards install and
 * uninstall requests to it. Binding is asynchronous, and the connection callback fills service
 * later, so a call made before that starts a bind and returns false, and callers must retry. A
 * RemoteException drops the cached proxy, so the next call binds again.
 */
package com.demo.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.installer.remote.aidl.ISilentInstaller;

public class ServiceClient {

	private static ServiceClient instance;
	private Context context = null;

	ISilentInstaller service = null;
	boolean bound = false;
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			ServiceClient.this.service = null;
			ServiceClient.this.bound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceClient.this.service = ISilentInstaller.SilentInstallerStub.asInterface(service);
			ServiceClient.this.bound = true;
		}
	};

	private ServiceClient(Context context) {
		this.context = context;
	}

	/**
	 * The first non-null context is kept for the life of the process, and later contexts are
	 * ignored.
	 */
	public synchronized static ServiceClient getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new ServiceClient(context);
		}
		return instance;
	}

	private boolean bindRemoteService() {
		if (context == null) {
			return false;
		}

		// Clears bound before each bind, and only onServiceConnected sets it back to true.
		this.bound = false;
		Intent intent = new Intent("com.ysten.action.silent_installex");
		intent.setPackage("com.tv.icntv");
		return context.bindService(intent, this.connection,
				Context.BIND_AUTO_CREATE);
	}

	public synchronized boolean connect() {
		return bindRemoteService();
	}

	private boolean ensureConnected() {
		if (this.service == null) {
			this.bindRemoteService();
			return false;
		}
		return true;
	}

	public synchronized boolean installApk(String path) {
		ensureConnected();
		if (this.service == null) {
			return false;
		}
		boolean ret = false;
		try {
			ret = this.service.installApk(path);
		} catch (RemoteException e) {
			// The call then returns false, and the cleared proxy makes the next call bind again.
			this.service = null;
		}
		
		return ret;
	}

	public synchronized boolean uninstallApk(String packageName) {
		ensureConnected();
		if (this.service == null) {
			return false;
		}
		boolean ret = false;
		try {
			ret = this.service.uninstallApk(packageName);
		} catch (RemoteException e) {
			this.service = null;
		}
		return ret;
	}
}
