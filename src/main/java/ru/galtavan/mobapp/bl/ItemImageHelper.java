package ru.galtavan.mobapp.bl;

/**
 * Helps to get path to product images
 */
public class ItemImageHelper {

	/**
	 * The int overloads widen the id to long. Overloads without an index give the main image, with
	 * no index suffix.
	 */
	public static String getAverageImageUri(int itemId) {
		return PathFactory.makePath(itemId, PathFactory.Type.GENERAL);
	}

	public static String getAverageImageUri(int itemId, int index) {
		return PathFactory.makePath(itemId, index, PathFactory.Type.GENERAL);
	}

	public static String getBigImageUri(int itemId, int index) {
		return PathFactory.makePath(itemId, index, PathFactory.Type.BIG);
	}

	public static String getSmallImageUri(int itemId) {
		return PathFactory.makePath(itemId, PathFactory.Type.SMALL);
	}

	public static String getSmallImageUri(int itemId, int index) {
		return PathFactory.makePath(itemId, index, PathFactory.Type.SMALL);
	}

	/**
	 * Builds image URLs as ENDPOINT, then the size fragment, '/', the id fragments, an optional
	 * "_index" and ".jpg". For id 123456, index 2 and SMALL, the tail is
	 * "small/12/1234/123456sbu_2.jpg".
	 */
	public static class PathFactory {
		/**
		 * Sufficient identifier digit amount that fits in product path
		 */
		public static final int SUFFICIENT_DIGIT_AMOUNT = 6;
		public static final String ENDPOINT = "http://fast.store.example/p/";
		public static final String BIG_FRAGMENT = "big";
		public static final String MID_FRAGMENT = "mid";
		public static final String SMALL_FRAGMENT = "small";
		public static final String YM_FRAGMENT = "ym";
		public static final String GENERAL_FRAGMENT = "gen";
		public static final String SMALL_SUFFIX = "sbu";
		public static final String SMALL_SUFFIX_WITHOUT_LOGO = "s";
		public static final String JPEG_SUFFIX = ".jpg";
		public static final String INDEX_PREFIX = "_";

		public static String makePath(long productId, int index, PathFactory.Type type) {
			String path = null;
			// Every Type constant has a case, so path is always set. A null type throws
			// NullPointerException at the switch.
			switch (type) {
				case BIG:
					path = makePathBig(productId);
					break;
				case MID:
					path = makePathMid(productId);
					break;
				case GENERAL:
					path = makePathGeneral(productId);
					break;
				case SMALL:
					path = makePathSmall(productId, false);
					break;
				case SMALL_WITHOUT_LOGO:
					path = makePathSmall(productId, true);
					break;
				case YM:
					path = makePathYm(productId);
					break;
			}
			// Index 0 or a negative index adds nothing. The index must come before the extension.
			if (index > 0) {
				path = path + INDEX_PREFIX + index;
			}
			path += JPEG_SUFFIX;
			return path;
		}

		public static String makePath(long productId, PathFactory.Type type) {
			return makePath(productId, 0, type);
		}

		/**
		 * Makes path to product's big image
		 */
		private static String makePathBig(long productId) {
			return ENDPOINT + BIG_FRAGMENT + '/' + makePathFragments(productId);
		}

		private static String makePathMid(long productId){
			return ENDPOINT + MID_FRAGMENT + '/' + makePathFragments(productId);
		}

		/**
		 * Makes path to product's general average size image
		 */
		private static String makePathGeneral(long productId) {
			return ENDPOINT + GENERAL_FRAGMENT + '/' + makePathFragments(productId);
		}

		/**
		 * Makes path to product's small image
		 *
		 * @param stripLogo if true the image without logo will be used
		 */
		private static String makePathSmall(long productId, boolean stripLogo) {
			// The size suffix sits right after the id and before any index, e.g. "123456sbu", or
			// "123456s" without the logo.
			return ENDPOINT + SMALL_FRAGMENT + '/' + makePathFragments(productId) + (stripLogo ? SMALL_SUFFIX_WITHOUT_LOGO : SMALL_SUFFIX);
		}

		/**
		 * Makes path to product's yandex market image
		 */
		private static String makePathYm(long productId) {
			return ENDPOINT + YM_FRAGMENT + '/' + makePathFragments(productId);
		}

		/**
		 * Builds intermediate part of product's image path.
		 * The path consists of prefixes of the product id, each two digits longer than
		 * the previous one, followed by the product id itself, e.g. "12/1234/123456".
		 * If product id has fewer than {@link #SUFFICIENT_DIGIT_AMOUNT} digits then
		 * the prefixes are taken from the id padded with zeros, e.g. "01/0123/12345".
		 */
		private static String makePathFragments(long productId) {
			// The last segment is always the unpadded id. Only the prefixes come from the padded
			// string.
			StringBuilder path = new StringBuilder(String.valueOf(productId));
			String productIdString;
			if (isDigitDeficient(productId)) {
				productIdString = makeValidStringId(productId);
			} else {
				productIdString = String.valueOf(productId);
			}

			// Prefixes are built from longest to shortest, each inserted at the front. A 7-digit
			// id 1234567 gives "123/12345/1234567", so an odd length gives odd-length prefixes.
			for (int i = 1; i < productIdString.length() / 2; i++) {
				path.insert(0, '/');
				path.insert(0, productIdString.substring(0, productIdString.length() - i * 2));
			}

			return path.toString();
		}

		/**
		 * Determines if product id has fewer than {@link #SUFFICIENT_DIGIT_AMOUNT} digits
		 */
		public static boolean isDigitDeficient(long productId) {
			return String.valueOf(productId).length() < SUFFICIENT_DIGIT_AMOUNT;
		}

		/**
		 * Returns product id string that has at least {@link #SUFFICIENT_DIGIT_AMOUNT}
		 * digits in it by adding zeros
		 */
		public static String makeValidStringId(long productId) {
			int productIdNumberOfDigits = String.valueOf(productId).length();
			StringBuilder builder = new StringBuilder();
			// Pads with leading zeros up to SUFFICIENT_DIGIT_AMOUNT, e.g. 42 becomes "000042". Ids
			// with 6 or more digits come back unchanged.
			for (int i = productIdNumberOfDigits; i < SUFFICIENT_DIGIT_AMOUNT; i++) {
				builder.append('0');
			}
			builder.append(String.valueOf(productId));
			return builder.toString();
		}

		/**
		 * Product image types.
		 * <ul>
		 * <li>{@link #BIG} - big-sized pictures</li>
		 * <li>{@link #MID} - mid-sized pictures</li>
		 * <li>{@link #GENERAL} - general average size</li>
		 * <li>{@link #SMALL} - smallest size with branding</li>
		 * <li>{@link #SMALL_WITHOUT_LOGO} - smallest size without logo</li>
		 * <li>{@link #YM} - yandex market images</li>
		 * </ul>
		 */
		public enum Type {
			BIG,
			MID,
			SMALL,
			SMALL_WITHOUT_LOGO,
			YM,
			GENERAL,
		}
	}
}
