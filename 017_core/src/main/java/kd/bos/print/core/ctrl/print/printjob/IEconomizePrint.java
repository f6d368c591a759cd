package kd.bos.print.core.ctrl.print.printjob;

/**
 * Packs small pages together onto one sheet, across and down, with gaps in pixels.
 */
public interface IEconomizePrint {
    boolean isEconomizePaper();

    boolean isHorEconomizePaper();

    boolean isVerEconomizePaper();

    int getHorSpace();

    int getVerSpace();
}
