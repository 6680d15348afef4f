package jp.co.zallanor.yubee.data.common;

/**
 * Search date range; both ends are epoch milliseconds kept as decimal strings.
 */
public class DateRange {
	private String fromDate;
	private String toDate;

	public DateRange(String fromDate, String toDate) {
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	public String getFromDate() {
		return fromDate;
	}

	public String getToDate() {
		return toDate;
	}
}
