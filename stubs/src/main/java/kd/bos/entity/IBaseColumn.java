// Stand-in for the platform's column of a list or report grid (a column or a group of columns).
package kd.bos.entity;

public interface IBaseColumn {
}
