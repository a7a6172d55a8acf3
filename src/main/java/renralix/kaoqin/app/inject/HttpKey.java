/*
 * Runtime field marker: Model.toHttpObject puts each such field into its JSON under the field's
 * own name.
 */
package renralix.kaoqin.app.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface HttpKey {
	public boolean isLike() default false;
}
