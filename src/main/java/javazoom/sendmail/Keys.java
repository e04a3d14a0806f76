/*
 * Holds the string constants that the mail and upload servlets share: servlet-path actions, JSP
 * page suffixes, init-parameter names, session and request attribute names, and status messages.
 * Both servlets and the pages they forward to rely on the same keys.
 */
package javazoom.sendmail;

/**
 * This class implements all Keys used to handle parameters and beans
 * between individual servlets.
 */
public class Keys
{
	// ServletPath
  public static String SENDMAIL = "/sendmail";
  /**
   * Each action begins with a slash because the servlets compare it with the servlet path from its
   * last slash onward, so "/app/compose" yields "/compose".
   */
  public static String COMPOSE= "/compose";
  public static String COMPOSENEW= "/composenew";  
  public static String ATTACH= "/attach";
  public static String UNATTACH= "/unattach";    
  public static String ATTACHFORM= "/attachform";
  
  //Page
  public static String COMPOSEJSP= "/compose.jsp";   
  public static String ATTACHJSP= "/attach.jsp";
  public static String ERRORJSP= "/errorhandler.jsp";
  public static String MAILSENTJSP= "/mailsent.jsp";
  
  //Init params
  public static String INITREGFILE= "regfile";
  public static String INITMAPPING= "hardmapping";  
  
  //Java beans
  public static String UPLOADLISTENERKEY= "upListener";   
  public static String UPLOADKEY= "upbean";
  public static String COMPOSEKEY= "composebean";
  
  // error key and message key
  public static String ERRORKEY = "error";
  public static String ERRORMSGKEY = "errormsg";
  public static String UPLOADERRORMSGKEY = "uploaderrormsg";
  
  public static String REGISTRATIONKEY = "registration";
  public static String TODOKEY= "todo";
  /**
   * Used as an IOException message that UploadServlet sends back to the attach form as the upload
   * error text.
   */
  public static String TOTALSIZELIMITEXCEEDED= "Upload total size limit exceeded";
  
  public static String EMAILSENT= "Email sent successfully";
  public static String EMAILNOTSENT= "Error email not sent";
}
