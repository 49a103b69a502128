// Stand-in for Play Games services (not served here): saved games, per player and name, in memory.
// A commit of a copy opened before another commit was made is kept aside as a conflict, which the
// next open reports until resolveConflict picks the copy to keep.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Saved games live only in static maps shared by every client in this process, not on the Play
 * Games server, so conflicts arise only between copies opened here; each slot holds at most one
 * conflicting copy, and a later stale commit replaces it.
 */
public class SnapshotsClient
{
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    private static final Map<String, Slot> slots = new HashMap<>();
    /** The slot, and its version, that each open copy was handed out at. */
    private static final Map<Snapshot, Opened> opened = new HashMap<>();
    private final GoogleSignInAccount account;

    SnapshotsClient(GoogleSignInAccount account)
    {
        this.account = account;
    }

    private static class Slot
    {
        final String key;
        int version;
        byte[] data = new byte[0];
        String description = "";
        byte[] conflictData;
        String conflictDescription;

        Slot(String key)
        {
            this.key = key;
        }
    }

    private static class Opened
    {
        final Slot slot;
        final int version;

        Opened(Slot slot, int version)
        {
            this.slot = slot;
            this.version = version;
        }
    }

    private static Snapshot handOut(Slot slot, byte[] data, String description)
    {
        Snapshot snapshot = new Snapshot(new SnapshotMetadata(description), new SnapshotContents(data));
        opened.put(snapshot, new Opened(slot, slot.version));
        return snapshot;
    }

    private static DataOrConflict<Snapshot> current(Slot slot)
    {
        Snapshot snapshot = handOut(slot, slot.data, slot.description);
        if (slot.conflictData == null)
            return new DataOrConflict<>(snapshot, null);
        // The conflict id is the slot key, the email then "/" then the save's name, where the real
        // service hands out its own id.
        return new DataOrConflict<>(null, new SnapshotConflict(slot.key, snapshot, handOut(slot, slot.conflictData, slot.conflictDescription)));
    }

    /** Creates the saved game when it is missing; the conflict policy is left to the caller. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy)
    {
        // createIfNotFound and conflictPolicy are ignored, so a missing save is always created and
        // a conflict is always handed back. The real client fails on a missing save when
        // createIfNotFound is false, and it settles conflicts itself under any policy but manual.
        return Games.answer(account, () -> current(slots.computeIfAbsent(account.getEmail() + "/" + name, Slot::new)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change)
    {
        return Games.answer(account, () -> {
            Opened copy = opened.remove(snapshot);
            if (copy == null)
                throw new IllegalStateException("Snapshot already closed");
            Slot slot = copy.slot;
            if (copy.version != slot.version)
            {
                slot.conflictData = snapshot.getSnapshotContents().readFully();
                slot.conflictDescription = change.getDescription();
            }
            else
            {
                slot.data = snapshot.getSnapshotContents().readFully();
                slot.description = change.getDescription();
                slot.version++;
            }
            return new SnapshotMetadata(change.getDescription());
        });
    }

    public Task<Void> discardAndClose(Snapshot snapshot)
    {
        return Games.answer(account, () -> {
            opened.remove(snapshot);
            return null;
        });
    }

    /** Keeps the given copy and closes it; the answer holds a newly opened copy of the result. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot)
    {
        return Games.answer(account, () -> {
            Slot slot = slots.get(conflictId);
            slot.data = snapshot.getSnapshotContents().readFully();
            slot.description = snapshot.getMetadata().getDescription();
            slot.conflictData = null;
            slot.version++;
            opened.remove(snapshot);
            return current(slot);
        });
    }

    public static class DataOrConflict<T>
    {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict)
        {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict()
        {
            return conflict != null;
        }

        public T getData()
        {
            return data;
        }

        public SnapshotConflict getConflict()
        {
            return conflict;
        }
    }

    public static class SnapshotConflict
    {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot)
        {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId()
        {
            return conflictId;
        }

        public Snapshot getSnapshot()
        {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot()
        {
            return conflictingSnapshot;
        }
    }
}
