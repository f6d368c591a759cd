// Stand-in for the platform's ORM annotation of a bean class: the entity it is and the table (and route)
// its rows are kept in. The host's POJO mapping (kd.bos.host.PojoOrm) reads it.
package kd.bos.dataentity.metadata.clr;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataEntityTypeAttribute {

    String name();

    String tableName();

    String dbRouteKey() default "basedata";
}
