/*
 * One-method view through which a context reports the blank-row state.
 */
package kd.bos.print.core.model.widget.grid.datagrid.context;

@FunctionalInterface
public interface IBlankRowContext
{
	/**  是否为续打中的数据真空行 */
	boolean isBlankRow();
}
