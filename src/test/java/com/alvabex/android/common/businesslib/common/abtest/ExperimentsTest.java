/*
 * Tests the dated A/B experiments and DateUtils.getDateInMillis. Each experiment is built after
 * the sandbox clock is set a day or two past the date in its name, and must then report itself
 * disabled, with a default of 0, and sticky. The second test pins getDateInMillis to local
 * midnight with a zero-based month, as GregorianCalendar uses, including rollover past a month's
 * end. The experiments package is instrumented so that Robolectric's clock applies inside those
 * classes.
 */
package com.alvabex.android.common.businesslib.common.abtest;

import com.alvabex.android.common.businesslib.common.abtest.experiments.Experiment20210130;
import com.alvabex.android.common.businesslib.common.abtest.experiments.Experiment20210931;
import com.alvabex.android.common.businesslib.common.abtest.experiments.Experiment20220630;
import com.alvabex.android.common.businesslib.common.abtest.experiments.Experiment20230127;
import com.alvabex.android.common.businesslib.common.abtest.experiments.Experiment20230630;
import com.bytedance.dataplatform.IntegerExperiment;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dated A/B experiments: off after their cut-off, default 0, sticky. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alvabex.android.common.businesslib.common.abtest.experiments")
public class ExperimentsTest {

    /** Each experiment reads the (sandbox) clock once, when first made; the clock only moves forward. */
    private static IntegerExperiment madeOn(int year, int month, int day, Supplier<IntegerExperiment> make) {
        // The Calendar month constants are zero-based, so they go straight into GregorianCalendar,
        // and the resulting millis become the sandbox time that the constructor then reads.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(year, month, day).getTimeInMillis());
        return make.get();
    }

    /**
     * The experiments are built in date order, so each setCurrentTimeMillis call moves the clock
     * forward.
     */
    @Test
    public void eachIsOffPastItsDateDefaultsToZeroAndIsSticky() {
        // made a day or two after the date in its name
        IntegerExperiment[] all = {madeOn(2021, Calendar.JANUARY, 31, Experiment20210130::new),
                madeOn(2021, Calendar.OCTOBER, 2, Experiment20210931::new),
                madeOn(2022, Calendar.JULY, 1, Experiment20220630::new),
                madeOn(2023, Calendar.JANUARY, 28, Experiment20230127::new),
                madeOn(2023, Calendar.JULY, 1, Experiment20230630::new)};
        for (IntegerExperiment experiment : all) {
            assertFalse(experiment.isEnable());
            assertEquals(Integer.valueOf(0), experiment.getDefault());
            assertTrue(experiment.isSticky());
        }
    }

    @Test
    public void cutOffIsLocalMidnightWithAZeroBasedMonth() {
        // Month 6 is July, so 2023, 6, 30 is 30 July 2023 at local midnight.
        assertEquals(new GregorianCalendar(2023, Calendar.JULY, 30).getTimeInMillis(),
                DateUtils.getDateInMillis(2023, 6, 30));
        // a day past the month's end rolls over: (2021, 1, 30) is 2 March 2021
        assertEquals(new GregorianCalendar(2021, Calendar.MARCH, 2).getTimeInMillis(),
                DateUtils.getDateInMillis(2021, 1, 30));
    }
}
