/*
 * Sends action "toprosecutor" for one defect through the shared state-update base, with nothing
 * else attached.
 */
package ru.velmevik.android.api.methods.useraction;

public class SetDefectStateToProsecutorRequest extends AbstractUpdateDefectStateRequest {

    public SetDefectStateToProsecutorRequest(String defectId) {
        super("toprosecutor", defectId);
    }

}
