// Stand-in for the platform's kinds of warning schedule runs.
package kd.bos.entity.earlywarn.log;

public enum WarnScheduleOperationType {
    Manual, Schedule
}
