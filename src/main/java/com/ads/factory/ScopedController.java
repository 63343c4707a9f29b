/*
 * Marks a controller subtype, adding no members to Controller, that configure returns.
 */
package com.ads.factory;

public interface ScopedController extends Controller {
}
