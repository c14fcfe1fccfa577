package tw.com.fenrelio.zheno.model;

/**
 * Base of the ring rows: holds how a row matched the search, which the result lists show.
 */
public class Ring {

	/**
	 * Null until setMatch is called; nothing in this class sets it.
	 */
	private Match match;

	public Match getMatch() {
		return match;
	}

	public void setMatch(Match match) {
		this.match = match;
	}
}
