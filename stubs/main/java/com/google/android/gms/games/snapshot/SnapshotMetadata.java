// Stand-in for Play Games services (not served here): what is known of a saved game.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata
{
    private final String description;

    public SnapshotMetadata(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }
}
