import javax.microedition.rms.RecordStore;

/**
 * Record store of the game (GameCanvas.recordStore): record 1 the volume, 2 the save, 3..10 the
 * score tables. The store is opened for each read or write and closed again.
 */
public final class Animator {
    /**
     * Name of the RecordStore opened, and created if absent, on every read and write.
     */
    private final String storeName;

    public Animator(String storeName) {
        this.storeName = storeName;
    }

    /** Returns null when the record is missing, empty or cannot be read. */
    public byte[] read(int recordId) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try {
                return store.getRecord(recordId);
            } finally {
                // Closing in finally keeps each open paired with a close, even when getRecord
                // throws.
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Sets record recordId, first adding empty records until that id exists. */
    public void write(int recordId, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try {
                // setRecord fails on an id never added, and ids are handed out in order, so empty
                // records are added until the next id passes recordId. Writing 3 to a new store
                // adds 1, 2 and 3.
                while (store.getNextRecordID() <= recordId) {
                    store.addRecord(null, 0, 0);
                }
                store.setRecord(recordId, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
