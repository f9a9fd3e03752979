package org.eu.archaeologica.ilium.utilities;

import java.lang.reflect.Method;
import java.util.Comparator;

import org.eu.archaeologica.ilium.materials.Material;
import org.eu.archaeologica.ilium.su.SU;

/**
 * Compares strings so that digit runs order by numeric value, e.g. "SU2" before "SU10". Two SUs or
 * two Materials compare by getId(). Any other pair compares as two empty strings and returns 0.
 */
public class NaturalOrderComparator implements Comparator<Object> {

	/**
	 * Both strings start at a digit run. The longer run wins; equal lengths are decided by the
	 * first differing digit. "123" > "99"; "125" < "129".
	 */
	int compareRight(String a, String b) {
		int bias = 0;
		int ia = 0;
		int ib = 0;

		// The longest run of digits wins. That aside, the greatest
		// value wins, but we can't know that it will until we've scanned
		// both numbers to know that they have the same magnitude, so we
		// remember it in BIAS.
		for (;; ia++, ib++) {
			char ca = charAt(a, ia);
			char cb = charAt(b, ib);

			if (!Character.isDigit(ca) && !Character.isDigit(cb)) {
				return bias;
			} else if (!Character.isDigit(ca)) {
				return -1;
			} else if (!Character.isDigit(cb)) {
				return +1;
			} else if (ca == 0 && cb == 0) {
				return bias;
			}

			if (bias == 0) {
				if (ca < cb) {
					bias = -1;
				} else if (ca > cb) {
					bias = +1;
				}
			}
		}
	}

	@Override
	public int compare(Object a, Object b) {
		int ia = 0, ib = 0;
		int nza = 0, nzb = 0;
		char ca, cb;
		int result;

		String aa = "";
		String bb = "";


		//Materials are sorted by its code, not by its title

		if (a instanceof Material && b instanceof Material) {

			try {
				Method method = a.getClass().getMethod("getId");
				Object r = method.invoke(a);
				aa = (String)r;
				r = method.invoke(b);
				bb = (String)r;
			} catch(Exception e) {
				//nothing yet...
			}
		}

		if (a instanceof SU && b instanceof SU) {

			try {
				Method method = a.getClass().getMethod("getId");
				Object r = method.invoke(a);
				aa = (String)r;
				r = method.invoke(b);
				bb = (String)r;

			} catch(Exception e) {

			}
		}

		while (true) {
			// only count the number of zeroes leading the last number compared
			nza = nzb = 0;

			ca = charAt(aa, ia);
			cb = charAt(bb, ib);

			// skip over leading spaces or zeros
			while (Character.isSpaceChar(ca) || ca == '0') {
				if (ca == '0') {
					nza++;
				} else {
					// only count consecutive zeroes
					nza = 0;
				}

				ca = charAt(aa, ++ia);
			}

			while (Character.isSpaceChar(cb) || cb == '0') {
				if (cb == '0') {
					nzb++;
				} else {
					// only count consecutive zeroes
					nzb = 0;
				}

				cb = charAt(bb, ++ib);
			}

			// process run of digits
			if (Character.isDigit(ca) && Character.isDigit(cb)) {

				if ((result = compareRight(aa.substring(ia), bb.substring(ib))) != 0) {
					return result;
				}
			}

			if (ca == 0 && cb == 0) {
				// The strings compare the same. Perhaps the caller
				// will want to call strcmp to break the tie.
				return nza - nzb;
			}

			// Other characters compare by UTF-16 code, so case matters: "B" sorts before "a".
			if (ca < cb) {
				return -1;
			} else if (ca > cb) {
				return +1;
			}

			++ia;
			++ib;
		}
	}

	/**
	 * Returns 0 past the end, which acts as the terminator that stops every scan.
	 */
	static char charAt(String s, int i) {
		if (i >= s.length()) {
			return 0;
		} else {
			return s.charAt(i);
		}
	}
}
