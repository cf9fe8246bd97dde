/*
 * Stands in for Realm (realm-java): a back-link, the objects whose field named by value() links to
 * this one. Not stored; queries compute it from the forward links. Kept at run time for the store.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LinkingObjects {
    String value() default "";
}
