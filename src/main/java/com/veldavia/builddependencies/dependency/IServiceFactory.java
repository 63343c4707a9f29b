/*
 * Factory for one service; T is the service type, and its implementation is built from the
 * Application.
 */
package com.veldavia.builddependencies.dependency;

import android.app.Application;

/**
 * Builds the implementation of one service interface; named in xg_service_factory_map_config.txt
 * and created through its public no-arg constructor.
 */
public interface IServiceFactory<T> {
    T newService(Application application);
}
