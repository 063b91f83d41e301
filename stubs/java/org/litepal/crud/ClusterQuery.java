// Stand-in for the LitePal ORM library (org.litepal 1.x): the query built by DataSupport.where.
package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

public class ClusterQuery {
    private final String mWhere;
    private final String[] mArgs;

    ClusterQuery(String... conditions) {
        mWhere = conditions.length > 0 ? conditions[0] : null;
        mArgs = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, mWhere, mArgs, null, null);
    }
}
