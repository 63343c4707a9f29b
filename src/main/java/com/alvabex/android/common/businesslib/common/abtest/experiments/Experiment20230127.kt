/*
 * Integer experiment: default and control 0, treatment 1, sticky, enabled only before a fixed
 * cutoff time.
 */
package com.alvabex.android.common.businesslib.common.abtest.experiments

import com.bytedance.dataplatform.IntegerExperiment
import com.alvabex.android.common.businesslib.common.abtest.DateUtils

class Experiment20230127 : IntegerExperiment() {
    companion object {
        /**
         * Computed once at class initialization, so isEnable keeps its value until the process
         * restarts; the month argument is zero-based.
         */
        private val enabledBeforeDeadline = System.currentTimeMillis() < DateUtils.getDateInMillis(2023, 0, 27)
    }

    override fun isEnable(): Boolean {
        return enabledBeforeDeadline
    }

    override fun getDefault(): Int {
        return 0
    }

    fun getControlValue(): Int {
        return 0
    }

    fun getTreatmentValue(): Int {
        return 1
    }

    override fun isSticky(): Boolean {
        return true
    }
}
