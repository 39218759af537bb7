/**
 * Sorts a in descending order by selection, swapping s alongside so each string keeps its number.
 */
public final class SelectionSorter {

	public SelectionSorter() {}

	public final void sort(int[] a, String[] s) {
		for (int k = 0; k < a.length; k++) {
			int j = k;
			for (int l = k + 1; l < a.length; l++)
				if (a[l] > a[j])
					j = l;

			int iTemp = a[j];
			a[j] = a[k];
			a[k] = iTemp;

			String sTemp = s[j];
			s[j] = s[k];
			s[k] = sTemp;
		}
	}

}
