// Stand-in for play-services-drive (not served here): a query of files. The Drive service that
// would run it is absent here (see UnavailableDrive), so it keeps nothing.
package com.google.android.gms.drive.query;

public class Query {
    private Query() {
    }

    public static class Builder {
        public Builder addFilter(Filter filter) {
            return this;
        }

        public Query build() {
            return new Query();
        }
    }
}
