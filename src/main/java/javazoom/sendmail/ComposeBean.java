package javazoom.sendmail;

import java.util.Properties;

import javazoom.sendmail.service.ComposeModel;

/**
 * A bean to save all data you need to send email. 
 * ComposeBean is a javabeans which extends javazoom.sendmail.service.ComposeModel javabean.
 */
public class ComposeBean extends ComposeModel
{		
	/**
	 * Default attachment separator.
	 */	
	public static String ATTACHSEPARATOR= ", ";	
	
	public static String NOERROR= "noerror";	
	public static String FROMEMAIL= "fromemail";
	public static String FROMNAME= "fromname";
	public static String REPLYTO= "replyto";
	public static String TO= "to";
	public static String CC= "cc";
	public static String BCC= "bcc";
	public static String SUBJECT= "subject";
	public static String MESSAGE= "message";	
	public static String PRIORITY= "priority";
	public static String CUSTOM= "custom";
	
	/**
	 * Enable/disable attachment
	 */		
	private boolean allowattachment = true;
	
	/**
	 * Attachment list.
	 */	
	private String attachments=null;
	
	/**
	 * Maximum allowed total size for attachments on server memory.
	 */			
	private int attachmentsizelimit=-1;	
	
	/**
	 * Constructor with default value
	 * <ul>
	 * <li>fromemail, fromname, replyto, to, cc, bcc empty</li>
	 * <li>Subject, message empty</li>	
	 * <li>Priority 3(normal)</li>
	 * <li>Allow attachment</li>
	 * <li>Attachment list empty</li>		 	
	 * </ul>		
	 */			
	public ComposeBean()
	{
		//Common start values
		setFromemail("");
		setFromname("");
		setReplyto("");		
		setTo("");
		setCc("");
		setBcc("");
		setSubject("");
		setMessage("");	
		setXpriority(NORMAL);							
		allowattachment=true;										
		attachments="";
	}

	/**
	 * This method controls if current context allows attachment feature.
	 * @return <boolean> allow attachment.
	 */		
	public boolean getAllowattachment()
	{
			return allowattachment;
	}
	
	/**
	 * This method sets allow attachment.
	 * @param enable <boolean>.
	 */	
	public void setAllowattachment(boolean enable)
	{
			allowattachment=enable;
	}	
	
	/**
	 * Access to attachment list.
	 * @return String attachments separated by <b>javazoom.sendmail.ComposeBean.ATTACHSEPARATOR</b>.
	 */		
	public String getAttachments()
	{
		return attachments;
	}

	/**
	 * Sets the attachment list
	 * @param attachments <String>.
	 */	
	public void setAttachments(String attachments)
	{
		this.attachments = attachments;
	}	
	
	/**
	 * Get maximum allowed total size for attachments on server memory.
	 * @return int total size in bytes. (-1 if size is not limited)
	 */	
	public int getAttachmentsizelimit()
	{		
		return attachmentsizelimit;
	}
	
	/**
	 * Sets maximum allowed total size for attachments on server memory.
	 * @param size <int> total size in bytes. (<=0 if size is not limited)
	 */			
	public void setAttachmentsizelimit(int size)
	{
		attachmentsizelimit=size;
	}
	
	/**
	 * Access to custom field value.
	 * @return String field value. (empty "" if field does not exist)
	 */	
	public String getCustomvalue(String field)
	{
		String ret=null;
		Properties props=super.getCustomfields();
		if (props!=null)
		{
			ret= props.getProperty(field);
		}
		if (ret==null) ret="";
		return ret;
	}	
}
