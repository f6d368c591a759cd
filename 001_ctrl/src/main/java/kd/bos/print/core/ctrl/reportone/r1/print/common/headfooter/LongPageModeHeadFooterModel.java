package kd.bos.print.core.ctrl.reportone.r1.print.common.headfooter;

/**
 * Pairs a header with a footer. Both start as new, empty models.
 */
public class LongPageModeHeadFooterModel {

  private HeaderOrFooterModel _header = new HeaderOrFooterModel();
  private HeaderOrFooterModel _footer = new HeaderOrFooterModel();

  /**
   * @return the header
   */
  public HeaderOrFooterModel getHeader() {
    return _header;
  }

  /**
   * @param header the header to set
   */
  public void setHeader(HeaderOrFooterModel header) {
    _header = header;
  }

  /**
   * @return the footer
   */
  public HeaderOrFooterModel getFooter() {
    return _footer;
  }

  /**
   * @param footer the footer to set
   */
  public void setFooter(HeaderOrFooterModel footer) {
    _footer = footer;
  }

  /**
   * Empty only when both the header and the footer are empty. If either was set to null through
   * its setter, this throws.
   */
  public boolean isEmpty() {
    return _header.isEmpty() && _footer.isEmpty();
  }

}
