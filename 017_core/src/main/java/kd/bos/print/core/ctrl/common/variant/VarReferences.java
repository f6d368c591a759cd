package kd.bos.print.core.ctrl.common.variant;

/**
 * A reference works on the value it points to. Variant.add resolves a right-hand reference
 * itself, so only a left-hand one arrives here.
 */
class VarReferences extends VarBase {

    @Override
    protected void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        left.getVariant().add(right, result);
    }

    @Override
    protected void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
        left.getVariant().divide(right, result);
    }
}
