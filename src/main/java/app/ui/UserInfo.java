package app.ui;

/**
 * Immutable login values used for slips and offline numbering. lastId is the last token counter
 * and userId goes into offline token names.
 */
public class UserInfo
{
	public final String token;
	public final String name;
	public final String realName;
	public final String mobile;
	public final String location;
	public final String entryFooter;
	public final String exitFooter;
	public final int lastId;
	public final String feedback;
	public final String locationType;
	public final String header1;
	public final String exitHeader1;
	public final String exitHeader2;
    public final String exitHeader3;
	public final int userId;
	public final String role;
	public final int roleId;
	public final int companyId;
	public final boolean takePhoto;
	public final boolean printPhoto;

	/**
	 * Argument order differs from field order: feedback comes before lastId and userId, and
	 * locationType follows roleId. Swapped strings or ints compile without error.
	 */
	public UserInfo(String token, String name, String realName, String mobile, String location, String entryFooter, String exitFooter, String feedback, int lastId, int userId, String role, int roleId, String locationType, String header1, String exitHeader1, String exitHeader2, String exitHeader3, int companyId, boolean takePhoto, boolean printPhoto) {
		this.token=token;
        this.name=name;
        this.realName=realName;
        this.mobile=mobile;
        this.location=location;
        this.entryFooter=entryFooter;
        this.exitFooter=exitFooter;
        this.feedback=feedback;
        this.lastId=lastId;
        this.userId=userId;
        this.role=role;
        this.roleId=roleId;
        this.locationType=locationType;
        this.header1=header1;
        this.exitHeader1=exitHeader1;
        this.exitHeader2=exitHeader2;
        this.exitHeader3=exitHeader3;
        this.companyId=companyId;
        this.takePhoto=takePhoto;
        this.printPhoto=printPhoto;
	}
}
