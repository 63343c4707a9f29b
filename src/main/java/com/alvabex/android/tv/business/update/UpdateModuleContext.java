/*
 * Registers the update service with the module container. getModuleServices returns a single
 * creator keyed by IUpdateService, wrapped in a singleton creator wrapper. The service's
 * getUpdateHelper sets UpdateDependImpl as the update dependency, if none is set yet, before
 * asking UpdateHelper for its instance, so the helper is not reached without a dependency. The
 * activity intent always targets UpdateActivity.
 */
package com.alvabex.android.tv.business.update;

import android.content.Context;
import android.content.Intent;

import com.bytedance.module.container.ModuleContext;
import com.bytedance.module.container.creator.Creator;
import com.bytedance.module.container.creator.SingletonCreatorWrapper;
import com.alvabex.android.tv.hostbase.service.update.IUpdateHelper;
import com.alvabex.android.tv.hostbase.service.update.IUpdateService;
import com.alvabex.android.tv.hostbase.service.update.UpdateChecker;
import com.alvabex.android.tv.update.UpdateHelper;

import java.util.ArrayList;
import java.util.List;

public class UpdateModuleContext extends ModuleContext {
    @Override
    public List<Creator<?>> getModuleServices() {
        List<Creator<?>> services = new ArrayList<> ();
        services.add(new SingletonCreatorWrapper(new Creator() {

            @Override
            public Class<IUpdateService> getKey() {
                return IUpdateService.class;
            }

            @Override
            public Object get(Object... objects) {
                return createUpdateService(objects);
            }

            public IUpdateService createUpdateService(Object... objects) {
                return new IUpdateService() {
                    @Override
                    public IUpdateHelper getUpdateHelper() {
                        // The dependency is installed only on first use; a dependency set earlier
                        // elsewhere is kept as is.
                        if (null == UpdateHelper.getDepend()) {
                            UpdateHelper.initUpdateDepend(UpdateDependImpl.getInstance());
                        }
                        // Uses the module's application context rather than any caller context, so
                        // the helper is bound to the application.
                        return UpdateHelper.getInstance(UpdateModuleContext.this.getApplicationContext());
                    }

                    @Override
                    public Intent getUpdateActivityIntent(Context context) {
                        return new Intent(context, UpdateActivity.class);
                    }

                    @Override
                    public UpdateChecker newUpdateChecker() {
                        return null;
                    }
                };
            }
        }));
        return services;
    }
}
