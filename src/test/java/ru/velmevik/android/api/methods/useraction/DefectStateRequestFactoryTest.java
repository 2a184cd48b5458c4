/*
 * Checks every ordered pair of defect states, including a state paired with itself, against a
 * table of the transitions the factory must support. A supported pair must yield a request whose
 * URL is "my/<id>/<method>", and every other pair must yield null. Keys are built from the enum
 * constant names joined by ">", so the table must use the exact constant names.
 */
package ru.velmevik.android.api.methods.useraction;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import ru.velmevik.android.api.RJDefectStatus;

/** Every transition of the state screen maps to exactly one server method; all others to none. */
public class DefectStateRequestFactoryTest {

    @Test
    public void mapsEachTransitionToItsMethodAndNothingElse() {
        // Two different pairs can share a method: setinprogress serves FRESH, GIBDDRE and FIXED
        // moving to INPROGRESS, while revoke and revokep undo different steps.
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("FRESH>INPROGRESS", "setinprogress");
        expected.put("INPROGRESS>FRESH", "revoke");
        expected.put("INPROGRESS>FIXED", "setfixed");
        expected.put("INPROGRESS>GIBDDRE", "setreplied");
        expected.put("GIBDDRE>INPROGRESS", "setinprogress");
        expected.put("GIBDDRE>FIXED", "setfixed");
        expected.put("FIXED>INPROGRESS", "setinprogress");
        expected.put("ACHTUNG>FIXED", "setfixed");
        expected.put("ACHTUNG>PROSECUTOR", "toprosecutor");
        expected.put("PROSECUTOR>FIXED", "setfixed");
        expected.put("PROSECUTOR>ACHTUNG", "revokep");
        for (RJDefectStatus from : RJDefectStatus.values()) {
            for (RJDefectStatus to : RJDefectStatus.values()) {
                AbstractUpdateDefectStateRequest request =
                        DefectStateRequestFactory.getUpdateDefectStateRequest("5", from, to);
                String method = expected.get(from + ">" + to);
                // For example, FRESH>INPROGRESS with id "5" must give "my/5/setinprogress", while
                // FRESH>FIXED has no entry, so the factory must return null. The message names the
                // pair, so a failure shows which transition broke.
                assertEquals(from + ">" + to, method == null ? null : "my/5/" + method,
                        request == null ? null : request.buildRequestUrl());
            }
        }
    }
}
