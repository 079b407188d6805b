/*
 * Pins what MemoryCleanStats reports. A result appears only for a strict gain in free memory or
 * free storage, and the freed share is the rise in free memory over total memory. getFormattedSize
 * shows the largest whole unit, truncating the fraction and dropping the sign.
 */
package com.cysanix.launcher.oneshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cysanix.launcher.oneshot.process.MemoryCleanStats;
import com.cysanix.launcher.oneshot.process.MemoryCleanStats.ClearType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which results the cleaner reports, and how sizes and the freed share are shown. */
@RunWith(RobolectricTestRunner.class)
public class MemoryCleanStatsTest {

    private static final long MB = 1024L * 1024L;

    @Test
    public void onlyGainsAreReportedAndTheFreedShareIsTheRiseInFreeMemory() {
        Context context = RuntimeEnvironment.getApplication();
        MemoryCleanStats stats = new MemoryCleanStats();
        stats.previousFreeMemory = 1000 * MB;
        stats.previousTotalMemory = 4000 * MB;
        stats.afterFreeMemory = 1600 * MB;
        stats.afterTotalMemory = 4000 * MB;
        // cache freed nothing: a cache result needs a strictly positive gain
        stats.previousFreeStorage = 50 * MB;
        stats.afterFreeStorage = 50 * MB;
        assertArrayEquals(new String[] {"600 MB memory freed!"}, stats.getResultMessages(context));
        // A rise of 600 MB out of 4000 MB total gives 15; the final usage is (4000 − 1600) / 4000
        // = 60.
        assertEquals(15, stats.getCleardMemoryRate());
        assertEquals(60, stats.getFinalUsageRate(ClearType.ClearMemory));

        stats.afterFreeStorage = 52 * MB;
        // A storage gain of 52 − 50 = 2 MB adds a second message after the memory one.
        assertArrayEquals(new String[] {"600 MB memory freed!", "2 MB cache cleared!"}, stats.getResultMessages(context));

        // less free memory afterwards is no result at all
        stats.afterFreeMemory = 900 * MB;
        stats.afterFreeStorage = 50 * MB;
        // With no gain at all, the array still holds exactly one entry, an empty string.
        assertArrayEquals(new String[] {""}, stats.getResultMessages(context));
    }

    @Test
    public void sizesAreShownInTheLargestWholeUnit() {
        MemoryCleanStats stats = new MemoryCleanStats();
        // 1536 bytes is 1.5 KB, truncated to 1; −5 MB prints without its sign; one byte over 2 GB
        // still reads 2 GB; zero prints in bytes.
        assertEquals("1 KB", stats.getFormattedSize(1536));
        assertEquals("5 MB", stats.getFormattedSize(-5 * MB));
        assertEquals("2 GB", stats.getFormattedSize(2048 * MB + 1));
        assertEquals("0 B", stats.getFormattedSize(0));
    }
}
