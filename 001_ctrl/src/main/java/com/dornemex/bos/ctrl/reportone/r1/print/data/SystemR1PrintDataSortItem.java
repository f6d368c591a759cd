/*
 * Sort item that can be flagged as built-in and that checks its direction whenever one is given,
 * accepting only 0 or 1.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.data;

/**
 * 内置排序项
 */
public class SystemR1PrintDataSortItem extends R1PrintDataSortItem {

  private boolean _isSystem;

  /**
   * Leaves the field unset and the built-in flag false; the sort type keeps whatever value the
   * parent gives it.
   */
  public SystemR1PrintDataSortItem() {
    // EMPTY
  }

  public SystemR1PrintDataSortItem(String field, int sortType, boolean isSystem) {
    _field = field;
    _isSystem = isSystem;
    // 0: 升序，1: 降序
    if (sortType == 0 || sortType == 1) {
      _sortType = sortType;
    } else {
      throw new IllegalArgumentException("It must be ASC/DESC.");
    }
  }

  public void setSortField(String field) {
    _field = field;
  }

  public void setSortType(int sortType) {
    // Same check as the constructor: for example, 2 throws IllegalArgumentException and the
    // previous sort type stays unchanged.
    if (sortType == 0 || sortType == 1) {
      _sortType = sortType;
    } else {
      throw new IllegalArgumentException("It must be ASC/DESC.");
    }
  }

  public boolean isSystem() {
    return _isSystem;
  }

  public void setSystem(boolean isSystem) {
    _isSystem = isSystem;
  }
}
