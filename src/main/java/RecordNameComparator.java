/*
 * Orders RMS records by turning both byte arrays into default-encoding strings, comparing them
 * char by char, and mapping the sign to RecordComparator constants.
 */
import javax.microedition.rms.RecordComparator;

public final class RecordNameComparator implements RecordComparator {

	public final int compare(byte[] rec1, byte[] rec2) {
		String str1 = new String(rec1);
		String str2 = new String(rec2);

		int result = str1.compareTo(str2);

		if (result == 0) {
			return RecordComparator.EQUIVALENT;
		} else if (result < 0) {
			return RecordComparator.PRECEDES;
		} else {
			return RecordComparator.FOLLOWS;
		}
	}
}
