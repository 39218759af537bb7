/*
 * Wraps one named RMS store; add and readAll open and close it around each call, while count needs
 * a prior open. Failures are printed and swallowed.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {

	private String name;
	private RecordStore store = null;

	public RecordStorage(String s) {
		this.name = s;
	}

	public final void open() {
		try {
			store = RecordStore.openRecordStore(name, true);
		} catch (Exception rse) {
			System.out.println(rse.toString());
		}
	}

	/**
	 * Before any open, store is null, so this prints the exception and returns 0.
	 */
	public final int count() {
		try {
			return store.getNumRecords();
		} catch (Exception rse) {
			System.out.println(rse.toString());
		}
		return 0;
	}

	public final void close() {
		try {
			store.closeRecordStore();
		} catch (Exception rse) {
			System.out.println(rse.toString());
		}
	}

	public final void deleteStore() {
		// listRecordStores returns null when the suite has no stores, and nothing is deleted then.
		if (RecordStore.listRecordStores() != null)
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Exception rse) {
				System.out.println(rse.toString());
			}
	}

	public final void add(String data) {
		open();
		byte b[] = data.getBytes();
		try {
			store.addRecord(b, 0, b.length);
		} catch (Exception rse) {
			System.out.println(rse.toString());
		}
		close();
	}

	public final String[] readAll() {
		open();
		try {
			String as[] = new String[store.getNumRecords()];
			int i = 0;
			if (store.getNumRecords() > 0) {
				RecordNameComparator t = new RecordNameComparator();
				// Records come back sorted by RecordNameComparator, filling an array sized from
				// the record count read just before.
				RecordEnumeration rEnum = store.enumerateRecords(null, t, false);
				for (; rEnum.hasNextElement(); i++) {
					as[i] = new String(rEnum.nextRecord());
				}
			}
			close();
			return as;
		} catch (Exception rse) {
			System.out.println(rse.toString()); 
		}
		close();
		// On failure, callers get this two-element marker instead of records.
		return (new String[] { "error", "reading records"});
	}
        
}
