// Stand-in for Play Games services (not served here): the metadata a commit writes.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange
{
    private final String description;

    private SnapshotMetadataChange(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public static class Builder
    {
        private String description;

        /**
         * Copies only description; Play Games services also copies played time and progress.
         */
        public Builder fromMetadata(SnapshotMetadata metadata)
        {
            description = metadata.getDescription();
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build()
        {
            return new SnapshotMetadataChange(description);
        }
    }
}
