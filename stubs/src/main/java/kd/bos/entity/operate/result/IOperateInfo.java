// Stand-in for the platform's message about one row of an operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    Object getPkValue();
}
