package kd.bos.print.api.metedata.control;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How the converters read a template field: IGNORE skips it, CONTROL is a nested control (built by the
 * converter its "type" names), CHILDS the pages of controls, OBJECT a bean of the target class, SPECIAL a
 * value the target class builds with its static toObject/toLocalObject(Map).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ControlField {

    Type type();

    Class<?> target() default Object.class;

    enum Type {
        IGNORE, CONTROL, CHILDS, OBJECT, SPECIAL
    }
}
