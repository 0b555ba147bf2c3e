// Stand-in for the BPS platform: change-log marker; nothing in this stand-in reads it.
package bps.core.annotation.loggable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LoggableCollection {
    String name();

    String itemNameField() default "";
}
