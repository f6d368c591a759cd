// Stand-in for the platform's exporter of a list's or report's grid to a file: it returns the file's link.
package kd.bos.export;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.print.PaperSetting;

public interface IExporter<T> {

    default String export(List<T> columns, DynamicObjectCollection rowDatas, NumberFormatProvider numberFormatProvider,
        PaperSetting paperSetting, Map<String, Object> columnSetting, List<T> rawColumns) {
        throw new UnsupportedOperationException("this exporter prints lists");
    }
}
