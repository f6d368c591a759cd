// Stand-in for the platform's ORM annotation of a bean property (on its getter): the column it is kept in,
// and whether it is the key the rows are read and deleted by.
package kd.bos.dataentity.metadata.clr;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SimplePropertyAttribute {

    String alias();

    boolean isPrimaryKey() default false;
}
