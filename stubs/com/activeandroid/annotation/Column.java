// Stand-in for the ActiveAndroid library, written from the app's callers: marks a stored field.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * What happens to a model-typed column when the row it points at is deleted. NO_ACTION (the
     * default) adds no foreign key constraint, so the referenced row can be deleted freely.
     */
    enum ForeignKeyAction {
        NO_ACTION, SET_NULL, CASCADE;

        public String toSql() {
            return name().replace('_', ' ');
        }
    }

    String name();

    boolean unique() default false;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
