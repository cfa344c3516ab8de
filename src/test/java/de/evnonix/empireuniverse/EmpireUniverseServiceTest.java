/*
 * Checks, under Robolectric, when the service reports a check as due. Each test starts the service
 * with a JSON "config" extra. It then moves the main looper on one second at a time and reads the
 * doCheck flag of the latest result. It also reads back the config the service kept.
 */
package de.evnonix.empireuniverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmpireUniverseServiceTest {

    /**
     * Gives time_till_check as the string '1' with two repeats, so the first test expects exactly
     * two due ticks.
     */
    private static final String ARMED = "{fetch:true, time_till_check:'1', count_check_repeat:2}";

    private static Intent config(String json) {
        return new Intent().putExtra("config", json);
    }

    private static EmpireUniverseService start(String json) {
        return Robolectric.buildService(EmpireUniverseService.class, config(json)).create().startCommand(0, 1).get();
    }

    /** Lets the wall clock move on, then runs the next timer tick; returns its doCheck. */
    private static boolean tick(EmpireUniverseService service) throws Exception {
        Thread.sleep(5);
        // One second matches the base class's timer period, so each call runs one queued doWork
        // and re-posts the next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return service.getLatestResult().getBoolean("doCheck");
    }

    @Test
    public void armedCheckIsDueUntilRepeatsRunOut() throws Exception {
        EmpireUniverseService service = start(ARMED);
        // Before any tick the initial result reports no check due.
        assertFalse(service.getLatestResult().getBoolean("doCheck"));
        assertTrue(tick(service));
        assertTrue(tick(service));
        assertFalse(tick(service));
        // Once the repeats have run out, start_time is gone from the kept config.
        assertFalse(service.getConfig().has("start_time"));
    }

    @Test
    public void badOrMissingSettingsArmNoCheck() throws Exception {
        EmpireUniverseService service = start("{fetch:true, time_till_check:'soon', count_check_repeat:2}");
        assertFalse(tick(service));
        // A time_till_check that is not a number is dropped from the config rather than kept.
        assertFalse(service.getConfig().has("time_till_check"));

        for (String stop : new String[] {"{}", "{fetch:false}"}) {
            service = start(ARMED);
            // A second start command whose config lacks fetch, or sets it false, must disarm a
            // service that was armed.
            service.onStartCommand(config(stop), 0, 2);
            assertFalse(tick(service));
            assertFalse(service.getConfig().has("start_time"));
        }

        service = start("{fetch:true, time_till_check:'1', count_check_repeat:'twice'}");
        // A repeat count that is not a number is stored as 0, so no tick is due.
        assertEquals(0, service.getConfig().getInt("count_check_repeat"));
        assertFalse(tick(service));
    }
}
