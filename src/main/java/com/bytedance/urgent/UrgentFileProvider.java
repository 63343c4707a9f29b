/*
 * Adds nothing to the support-library FileProvider.
 */
package com.bytedance.urgent;

import android.support.v4.content.FileProvider;

public class UrgentFileProvider extends FileProvider {
}
