/*
 * Connects IFrontierService to FrontierMessageManager: HostApplicationUtils answers whether
 * frontier is supported, and listener registration passes straight through. FrontierServiceFactory
 * returns a new instance on each call, and since the service keeps no state of its own, all
 * instances behave the same.
 */
package com.alvabex.android.tv.connection

import android.app.Application
import com.alvabex.android.tv.connection.abs.IFrontierService
import com.alvabex.android.tv.connection.listener.IFrontierListener
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.veldavia.builddependencies.dependency.IServiceFactory

/**
 * The frontier service behind IFrontierService: listeners go to FrontierMessageManager, which
 * hands them the channel's pushes by service and method.
 */
class FrontierService : IFrontierService {

    override fun isSupportFrontier(): Boolean = HostApplicationUtils.isSupportFrontier()

    override fun registerFrontierMessage(listener: IFrontierListener) {
        FrontierMessageManager.registerFrontierMessage(listener)
    }

    override fun unregisterFrontierMessage(listener: IFrontierListener) {
        FrontierMessageManager.unregisterFrontierMessage(listener)
    }
}

class FrontierServiceFactory : IServiceFactory<IFrontierService> {
    /**
     * The application argument is ignored, so a null one is accepted.
     */
    override fun newService(application: Application?): IFrontierService = FrontierService()
}
