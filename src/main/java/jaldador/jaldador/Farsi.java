package jaldador.jaldador;

public class Farsi {

	// The Persian letters, and under each its isolated presentation form; the final, initial and
	// medial forms follow the isolated one in that order (those that never join the next letter
	// have only the first two).
	private static final String LETTERS = "\u0622\u0627\u0628\u067E\u062A\u062B\u062C\u0686\u062D\u062E\u062F"
			+ "\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063A\u0641\u0642\u06A9"
			+ "\u06AF\u0644\u0645\u0646\u0648\u0647\u06CC";
	private static final String FORMS = "\uFE81\uFE8D\uFE8F\uFB56\uFE95\uFE99\uFE9D\uFB7A\uFEA1\uFEA5\uFEA9"
			+ "\uFEAB\uFEAD\uFEAF\uFB8A\uFEB1\uFEB5\uFEB9\uFEBD\uFEC1\uFEC5\uFEC9\uFECD\uFED1\uFED5\uFB8E"
			+ "\uFB92\uFEDD\uFEE1\uFEE5\uFEED\uFEE9\uFBFC";
	// آ ا د ذ ر ز ژ و
	private static final String NONJOINING = "\u0622\u0627\u062F\u0630\u0631\u0632\u0698\u0648";

	/** Gives each Persian letter its joined form for its place in the word; other characters stay. */
	public static String Convert(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			int k = LETTERS.indexOf(text.charAt(i));
			if (k < 0) {
				sb.append(text.charAt(i));
				continue;
			}
			boolean joinsPrevious = i > 0 && joinsNext(text.charAt(i - 1));
			boolean joinsFollowing = joinsNext(text.charAt(i)) && i + 1 < text.length()
					&& LETTERS.indexOf(text.charAt(i + 1)) >= 0;
			sb.append((char) (FORMS.charAt(k) + (joinsPrevious ? 1 : 0) + (joinsFollowing ? 2 : 0)));
		}
		return sb.toString();
	}

	private static boolean joinsNext(char c) {
		return LETTERS.indexOf(c) >= 0 && NONJOINING.indexOf(c) < 0;
	}
}
