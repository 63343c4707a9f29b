package com.alvabex.android.common.businesslib.common.abtest;

import com.alvabex.android.common.businesslib.common.abtest.experiments.Experiment20210130;
import com.alvabex.android.common.businesslib.common.abtest.experiments.Experiment20210931;
import com.alvabex.android.common.businesslib.common.abtest.experiments.Experiment20220630;
import com.alvabex.android.common.businesslib.common.abtest.experiments.Experiment20230127;
import com.alvabex.android.common.businesslib.common.abtest.experiments.Experiment20230630;
import com.bytedance.dataplatform.IntegerExperiment;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dated A/B experiments: off after their cut-off, default 0, sticky. */
public class LeftoversExperimentsTest {

    @Test
    public void eachIsOffPastItsDateDefaultsToZeroAndIsSticky() {
        IntegerExperiment[] all = {new Experiment20210130(), new Experiment20210931(), new Experiment20220630(),
                new Experiment20230127(), new Experiment20230630()};
        // the latest cut-off, as written (Calendar months count from 0): 30 July 2023
        assertTrue(System.currentTimeMillis() >= DateUtils.getDateInMillis(2023, 6, 30));
        for (IntegerExperiment experiment : all) {
            assertFalse(experiment.isEnable());
            assertEquals(Integer.valueOf(0), experiment.getDefault());
            assertTrue(experiment.isSticky());
        }
    }

    @Test
    public void cutOffIsLocalMidnightWithAZeroBasedMonth() {
        assertEquals(new GregorianCalendar(2023, Calendar.JULY, 30).getTimeInMillis(),
                DateUtils.getDateInMillis(2023, 6, 30));
        // a day past the month's end rolls over: (2021, 1, 30) is 2 March 2021
        assertEquals(new GregorianCalendar(2021, Calendar.MARCH, 2).getTimeInMillis(),
                DateUtils.getDateInMillis(2021, 1, 30));
    }
}
