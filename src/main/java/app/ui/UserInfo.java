package app.ui;

/**
 * Immutable login values used for slips and offline numbering. lastId is the last token counter
 * and prefix goes into offline token names.
 */
public class UserInfo
{
	public final String token;
	public final String vehicleNumber;
	public final String receiptBy;
	public final String inTime;
	public final String outTime;
	public final String entryFooter;
	public final String exitFooter;
	public final int lastId;
	public final String feedback;
	public final String info;
	public final String header1;
	public final String exitHeader1;
	public final String exitHeader2;
    public final String exitHeader3;
	public final int prefix;
	public final String timeTaken;
	public final int rate;
	public final int advance;
	public final boolean hasPass;
	public final boolean printPhoto;

	/**
	 * Argument order differs from field order: feedback comes before lastId and prefix, and info
	 * follows rate. Swapped strings or ints compile without error.
	 */
	public UserInfo(String token, String vehicleNumber, String receiptBy, String inTime, String outTime, String entryFooter, String exitFooter, String feedback, int lastId, int prefix, String timeTaken, int rate, String info, String header1, String exitHeader1, String exitHeader2, String exitHeader3, int advance, boolean hasPass, boolean printPhoto) {
		this.token=token;
        this.vehicleNumber=vehicleNumber;
        this.receiptBy=receiptBy;
        this.inTime=inTime;
        this.outTime=outTime;
        this.entryFooter=entryFooter;
        this.exitFooter=exitFooter;
        this.feedback=feedback;
        this.lastId=lastId;
        this.prefix=prefix;
        this.timeTaken=timeTaken;
        this.rate=rate;
        this.info=info;
        this.header1=header1;
        this.exitHeader1=exitHeader1;
        this.exitHeader2=exitHeader2;
        this.exitHeader3=exitHeader3;
        this.advance=advance;
        this.hasPass=hasPass;
        this.printPhoto=printPhoto;
	}
}
