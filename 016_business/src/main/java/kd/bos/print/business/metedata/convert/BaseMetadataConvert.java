package kd.bos.print.business.metedata.convert;

import kd.bos.exception.KDBizException;
import kd.bos.print.api.metedata.control.Control;

/**
 * The converter of a control type that needs nothing beyond the field mapping: each conversion starts
 * from a new bean of the class given.
 */
public class BaseMetadataConvert<T extends Control> extends AbstractMetatataConvert<T> {

    private final Class<T> controlClass;

    public BaseMetadataConvert(Class<T> controlClass) {
        this.controlClass = controlClass;
    }

    @Override
    protected T getControl() {
        try {
            return controlClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(controlClass.getName() + ":" + e.getMessage());
        }
    }
}
