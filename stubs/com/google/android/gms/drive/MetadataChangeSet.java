// Stand-in for play-services-drive (not served here): the metadata of a file to create. The Drive
// service that would take it is absent here (see UnavailableDrive), so it keeps nothing.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    private MetadataChangeSet() {
    }

    public static class Builder {
        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet();
        }
    }
}
