// Stand-in for the ActiveAndroid ORM, which no registry serves: starts a query of a model's rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
