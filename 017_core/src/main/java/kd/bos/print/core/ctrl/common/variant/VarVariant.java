package kd.bos.print.core.ctrl.common.variant;

/**
 * A Variant holding a Variant works on the inner one.
 */
class VarVariant extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        ((Variant) left.getValue()).add(right, result);
    }

    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        ((Variant) left.getValue()).divide(right, result);
    }
}
