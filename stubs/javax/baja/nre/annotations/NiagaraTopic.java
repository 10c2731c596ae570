// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks the slot source that the host's code generator reads. */
@java.lang.annotation.Repeatable(NiagaraTopics.class)
@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraTopic
{
  String name();
  String eventType() default "";
  int flags() default 0;
}
