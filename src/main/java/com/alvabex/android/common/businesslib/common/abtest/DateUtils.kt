/*
 * Returns epoch millis of local midnight for a date, with Calendar's zero-based month.
 */
package com.alvabex.android.common.businesslib.common.abtest

import java.util.Calendar

object DateUtils {
    @JvmStatic
    fun getDateInMillis(year: Int, month: Int, day: Int): Long =
        Calendar.getInstance().apply {
            set(year, month, day, 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
}
