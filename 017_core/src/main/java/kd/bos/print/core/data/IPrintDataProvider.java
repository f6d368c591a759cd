package kd.bos.print.core.data;

import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintDataException;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.PrintPluginProxy;

/**
 * Supplies the rows of a template's data sources and the bytes of its pictures.
 */
public interface IPrintDataProvider {
    List<DataRowSet> getData(PrtDataSource dataSource) throws R1PrintDataException;

    byte[] getImageByte(String imageKey);

    void setPluginProxy(PrintPluginProxy proxy);
}
