/*
 * Runtime field annotation carrying an isLike flag, which is false unless it is set where the
 * annotation is applied.
 */
package renralix.kaoqin.app.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SelectKey {
	public boolean isLike() default false;
}
