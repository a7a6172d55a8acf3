package renralix.kaoqin.app.utils;

import java.math.BigDecimal;

/**
 * Decimal arithmetic for day fractions, which plain double addition turns into values such as
 * 0.30000000000000004.
 */
public class MathUtils {

	/**
	 * Adds the two values as the decimals they print as, e.g. 0.1 + 0.2 gives 0.3.
	 */
	public static double add(double v1, double v2) {
		// Double.toString gives the shortest decimal that prints each value; new BigDecimal(0.1)
		// would keep the full binary expansion.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}
}
