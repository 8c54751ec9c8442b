/*
 * Tags methods with an event name, event code and priority. RUNTIME retention lets reflection read
 * them, and unset members return the literal defaults shown.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface TrackEvent {

	/**
	 * 事件英文名称
	 */
	public String eventName() default "default_value";

	/**
	 * 事件代码
	 */
	public String eventCode() default "default_id";

	/**
	 * 埋点事件优先级
	 */
	public int priority() default 1;
}
