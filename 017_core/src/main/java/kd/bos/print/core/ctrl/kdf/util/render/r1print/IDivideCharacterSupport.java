package kd.bos.print.core.ctrl.kdf.util.render.r1print;

/**
 * Text shown one character per box (digit boxes on vouchers), with the box count and line model.
 */
public interface IDivideCharacterSupport {
    int getDivideCharNums();

    void setDivideCharNums(int divideCharNums);

    DivideModel getDivideModel();

    void setDivideModel(DivideModel model);
}
