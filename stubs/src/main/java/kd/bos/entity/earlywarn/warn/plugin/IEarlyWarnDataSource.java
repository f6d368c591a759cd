// Stand-in for the platform's warning-engine plug-in interface; the engine that calls it is not here.
package kd.bos.entity.earlywarn.warn.plugin;

public interface IEarlyWarnDataSource {
}
