// Stand-in for the BPS platform: the order a Table parameter gets when the request names none.
package bps.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface DefaultOrder {
    String order();

    boolean asc() default true;
}
