/*
 * Checks the edges the engine jobs rest on. An update against a server that was started, set for
 * the app and then stopped reports an exception to its listener, and a reload afterwards still
 * gives the shipped 3 definitions and the shipped MD5. A definitions.txt written into the files
 * dir shows that the blank line and the malformed line are not counted. StateRepository's choices
 * 1 to 5 each leave one job alarm at 3, 6, 12, 24 or 48 hours, and choice 0 removes it.
 */
package quarino.protection.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import quarino.protection.TestSupport;
import quarino.protection.alarm.UpdateDbJobService;
import quarino.protection.ignored.StateRepository;
import quarino.signature.ProtectionEngineListener;
import quarino.signature.ScanEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * The rules the engine jobs rest on: a failed download, the definitions file's lines and the
 * update intervals.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    @Before
    public void startAfresh() {
        TestSupport.resetAppState();
    }

    @Test
    public void updateWithTheServerStoppedFailsAndTheOldDefinitionsStay() throws Exception {
        TestSupport.launch();
        // Started, set as the app's server, then stopped, so the download has no server to reach.
        StandInServer stopped = StandInServer.start();
        stopped.useForApp();
        stopped.stop();
        // A one-element array lets the anonymous listener store the exception; the assertion right
        // after the call relies on onCompleted having run by the time updateDatabase returns.
        Exception[] result = {null};
        ScanEngine engine = ScanEngine.getInstance();
        try {
            engine.updateDatabase(new ProtectionEngineListener() {
                @Override
                public void onCompleted(Exception e) {
                    result[0] = e;
                }
            });
        } finally {
            TestSupport.server();
        }
        assertNotNull(result[0]);
        // Reloading shows the failed download left the shipped definitions in place.
        engine.reloadDatabase();
        assertEquals(3, engine.getCount());
        assertEquals(EngineJobsTest.md5(EngineJobsTest.SHIPPED), engine.getState());
    }

    @Test
    public void onlyRegularDefinitionLinesCountAndTheVersionFollowsTheFile() throws Exception {
        TestSupport.launch();
        Context context = RuntimeEnvironment.getApplication();
        ScanEngine engine = ScanEngine.getInstance();
        String shipped = engine.getState();
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "definitions.txt"))) {
            // Of the four lines, only the two in the hash:number:name form count, so the count
            // becomes 2 and the state moves away from the shipped value.
            out.write(("547909fcf14ff2690563ee169f6211a5:15:Sample.One\n\nnot a definition\n"
                    + "cdd50f87341b5f535ad4140836e454b3:17:Sample.Three\n").getBytes(StandardCharsets.UTF_8));
        }
        engine.loadDatabase(context);
        assertEquals(2, engine.getCount());
        assertNotNull(engine.getState());
        assertNotEquals(shipped, engine.getState());
    }

    @Test
    public void eachIntervalSchedulesOneJobAtItsHoursAndOffCancelsIt() {
        TestSupport.launch();
        // Indexed by choice; hours[0] is not read in the loop because choice 0, updates off, is
        // checked after it.
        int[] hours = {0, 3, 6, 12, 24, 48};
        for (int choice = 1; choice <= 5; choice++) {
            long before = System.currentTimeMillis();
            StateRepository.getInstance().scheduleUpdateAlarms(choice);
            // Each call replaces the previous job alarm, since alarmFor fails if two are set; for
            // example choice 4 gives 24 hours.
            assertEquals(hours[choice] * EngineJobsTest.HOUR,
                    EngineJobsTest.alarmFor(UpdateDbJobService.class).triggerAtTime - before, 60000);
        }
        StateRepository.getInstance().scheduleUpdateAlarms(0);
        assertNull(EngineJobsTest.alarmFor(UpdateDbJobService.class));
    }
}
