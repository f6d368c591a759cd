// Stand-in for the platform's states of a warning schedule run.
package kd.bos.entity.earlywarn.log;

public enum WarnScheduleStatus {
    Running, Success, Failure
}
