package renralix.kaoqin.app.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field for reflective copying to JSON, ContentValues and preferences; name overrides the
 * key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Element {
	// Empty means the field name is used; Model.setJson reads this name when the JSON has it, else
	// the field name.
	public String name() default "";
}
