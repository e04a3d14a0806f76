package javazoom.sendmail;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import javazoom.sendmail.service.ComposeModel;
import javazoom.sendmail.service.SendMail;
import javazoom.upload.UploadBean;
import javazoom.upload.UploadException;
import javazoom.util.Decrypt;

/**
 * This class implements all mailer services.
 * (Dynamic/Soft/Hard mapping to ServletPath)
 */
public class SendMailServlet extends HttpServlet
{
	// Initial private variables
  private static final String CONTENT_TYPE = "text/html";
  
  /**
   * Created once in init and shared by every request through setRegistration.
   */
  private Decrypt decrypt=null;
  private String mapping=null;

	/**
	 * Initialize global variables
	 * @throws ServletException
	 */
  public void init() throws ServletException
  {
      // The same mapping value serves as the theme path prefix in forward(), for example "/theme"
      // giving "/theme/compose.jsp".
      mapping=getInitParameter(Keys.INITMAPPING);            
      String regfile= getInitParameter(Keys.INITREGFILE);
      if (regfile==null)
      {
    	  // With no regfile init-parameter, the license file defaults to license.oxw inside the
    	  // real path of WEB-INF.
    	  regfile= this.getServletContext().getRealPath("/WEB-INF")+"/license.oxw";
      }
      // Both slash kinds are first made forward slashes and then turned into the platform
      // separator, so "C:/app\\WEB-INF/x" becomes "C:\\app\\WEB-INF\\x" on Windows.
      regfile=regfile.replace('\\','/');
      regfile=regfile.replace('/',File.separatorChar);	
      decrypt=new Decrypt(regfile);
  }
  
	/**
	 * Dispatch HTTP requests.
	 * @param request <HttpServletRequest>
	 * @param response <HttpServletResponse>
	 * @throws ServletException, IOException
	 */	  
  public void service (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {      
	  String action=null;
	  // Dynamic Mapping
	  if (mapping!=null)
	  {
          action = request.getParameter(Keys.TODOKEY);
	  }
	  else
	  {
		  // Soft Mapping
      action = request.getServletPath();
		  // The slash is kept, so "/mail/sendmail" yields "/sendmail" and can be compared directly
		  // with the Keys constants.
		  action = action.substring(action.lastIndexOf("/"), action.length());	      
	  }
	  // A missing action becomes "" so that none of the branches below match, and the request
	  // falls through to the default page.
	  if (action==null) action="";

	  // Set the response message's MIME type
      response.setContentType(CONTENT_TYPE);
      response.getWriter();	    
     
      // Default view: an unknown action, or a send without a ComposeBean in the session, ends on
      // the compose page.
      String next=Keys.COMPOSEJSP;
      // set NOERROR for default
      request.setAttribute(Keys.ERRORKEY, ComposeBean.NOERROR);
      request.setAttribute(Keys.ERRORMSGKEY, ComposeBean.NOERROR);

      HttpSession session = request.getSession(true);
      if (session!=null)
      {
              // Triggered by send button (sendmail)                                         
              if (action.equals(Keys.SENDMAIL))
              {
                      // Get latest information (attach+compose)
                      ComposeBean composebean = (ComposeBean) session.getAttribute(Keys.COMPOSEKEY);
                      // A send only does anything if a ComposeBean is already stored in the
                      // session under composebean.
                      if (composebean != null) 
                      {
                              // Check information
                              fillComposeBean(request, composebean);
                              // From address
                              try
                              {
                                  // Checks run in the order From, To, Cc, Bcc. The first failure
                                  // sets error to that field's name and errormsg to the parser's
                                  // message, returns to the compose page, and skips the later
                                  // checks and the send.
                                  checkAddresses(composebean.getFromemail());
                              }
                              catch (AddressException ex)
                              {
                              	// Redirect to error page
                              	request.setAttribute(Keys.ERRORKEY, ComposeBean.FROMEMAIL);
                              	request.setAttribute(Keys.ERRORMSGKEY, ex.getMessage());
                              	this.forward(request,response,Keys.COMPOSEJSP);
                              	return;                              	
                              }
                              // To address
                              try
                              {
                                   // To is always parsed, whereas Cc and Bcc below are parsed only
                                   // when they are not empty.
                                   checkAddresses(composebean.getTo());
                              }
                              catch (AddressException ex)
                              {
                              	// Redirect to error page
                              	request.setAttribute(Keys.ERRORKEY, ComposeBean.TO);
                              	request.setAttribute(Keys.ERRORMSGKEY, ex.getMessage());
                              	this.forward(request,response,Keys.COMPOSEJSP);                       
                              	return;
                              }
                              // Cc address
                              try
                              {
                              	  if (!composebean.getCc().equals("")) checkAddresses(composebean.getCc());
                              }
                              catch (AddressException ex)
                              {
                              	// Redirect to error page
                              	request.setAttribute(Keys.ERRORKEY, ComposeBean.CC);
                              	request.setAttribute(Keys.ERRORMSGKEY, ex.getMessage());
                              	this.forward(request,response,Keys.COMPOSEJSP);                       
                              	return;                           	
                              }
                              // Bcc address
                              try
                              {
                              	  if (!composebean.getBcc().equals("")) checkAddresses(composebean.getBcc());
                              }
                              catch (AddressException ex)
                              {
                              	// Redirect to error page
                              	request.setAttribute(Keys.ERRORKEY, ComposeBean.BCC);
                              	request.setAttribute(Keys.ERRORMSGKEY, ex.getMessage());
                              	this.forward(request,response,Keys.COMPOSEJSP);                       
                              	return;
                              }
                              // Send the email with its attachments                               
                              SendMail mailer=new SendMail();
                              // Attachments are the UploadBean's memory store. files stays null
                              // when no UploadBean is in the session.
                              UploadBean uploadbean = (UploadBean) session.getAttribute(Keys.UPLOADKEY);
                              Vector files=null;
                              if (uploadbean!=null)
                              {
                                      // Vector of attactments
                                      files=uploadbean.getMemorystore();
                              }
                              try
                              {        
                                  // Runs before sending because it may rewrite the subject that
                                  // SmtpSend then uses.
                                  setRegistration(composebean,request);       		            		            		
                                  // Send EMail
                                  if (composebean.getAllowattachment())                                                                    
                                  {                              
                                      // When attachments are disabled, null is passed, so any
                                      // uploaded files are left out of the mail.
                                      mailer.SmtpSend(composebean,files);                                          
                                  }
                                  else 
                                  {
                                      mailer.SmtpSend(composebean,null); 
                                  }
                                  // On success only error changes; errormsg keeps its noerror
                                  // default.
                                  request.setAttribute(Keys.ERRORKEY, Keys.EMAILSENT);
                                  // The store is emptied only after a successful send, so a failed
                                  // send keeps the uploads for a retry; a reset failure is only
                                  // printed and the mail still counts as sent.
                                  try
                                  {
                                      // Reset Attachments and store
                                      if (uploadbean!=null)
                                      {
                                          // Reset User attachments storage (memory/File).
                                          uploadbean.resetStore();
                                      }
                          	    }
                                  catch (IOException ex)
                                  {
                          	    ex.printStackTrace();
                                  }
                                  catch (UploadException ex)
                                  {
                          	  ex.printStackTrace();
                                  }                	         
                              }
                              catch (MessagingException ex)
                              {
                            	  ex.printStackTrace();
                            	  // AddressException extends MessagingException, so parse errors
                            	  // raised during the send also end here and show on the mail-sent
                            	  // page.
                            	  request.setAttribute(Keys.ERRORKEY, Keys.EMAILNOTSENT);
                            	  request.setAttribute(Keys.ERRORMSGKEY, ex.getMessage());
                                  
                              }
                              // Both success and send failure go to the mail-sent page, which
                              // reads the error attribute to tell them apart.
                              next=Keys.MAILSENTJSP;
                      }                              
              }
              // Triggered by attach button $ remove button (attachform)
              else if (action.equals(Keys.ATTACHFORM))
              {
                      // Get reference to composebean and update fields from the current request.
                      ComposeBean composebean = (ComposeBean) session.getAttribute(Keys.COMPOSEKEY);
                      if (composebean != null) 
                      {
                              // Get parameters
                              fillComposeBean(request,composebean);
                      }                                                                                                                  
                      // The current form values are copied into the bean before showing the attach
                      // page, so text typed so far is kept.
                      next=Keys.ATTACHJSP;
              }
              else if (action.equals(Keys.COMPOSENEW))
              {
                      // Remove all previous bean informations.
                      session.removeAttribute(Keys.UPLOADKEY);
                      // Dropping both beans means the compose page starts without old fields or
                      // attachments.
                      session.removeAttribute(Keys.COMPOSEKEY);                      
                      next=Keys.COMPOSEJSP;                  
              }
              else if (action.equals(Keys.COMPOSE))
              {
                        // Just display compose page.
                      next=Keys.COMPOSEJSP;                	    			                                                
              }
      }
      //forward the request and response to the view	
      this.forward(request,response,next);
  }

	/**
	 * Sets registration.
	 * Decrypts the data contained in the license file and sets subject.
	 * @param composebean
	 * @param request
	 */
  private void setRegistration(ComposeBean composebean, HttpServletRequest request)
  {
	  // The marker text is decoded from a fixed Base64 constant. Both the "no license" subject tag
	  // and the comparison below use it.
	  String unreg=new String(decrypt.decodeBase64("VU5SRUdJU1RFUkVE"));
	  String reg="";	  
      String plain=null;
      try
      {
    	  // Any failure while reading or decrypting the license is swallowed and leaves plain
    	  // null, which is handled as unlicensed.
    	  plain= decrypt.getPlain();
      }
      catch (Exception ex)
      {
      	;
      }      	      
      if (plain!=null)
      {
    	  // The license text must begin with "jmc:" in any letter case; what follows the
    	  // four-character prefix becomes reg, so "JMC:Acme" gives "Acme".
    	  if (plain.toLowerCase().startsWith("jmc:"))
    	    reg= plain.substring(4,plain.length());
    	  else
    	    reg= unreg;
      }
      else
      {
    	  reg= unreg;
      }
      // Whenever reg equals the marker, the subject is prefixed, so "Hi" becomes "[" + marker + "]
      // Hi", and a null subject becomes "[" + marker + "] ".
      if (reg.equals(unreg))
      {    	  
          String subject= composebean.getSubject();
          if (subject==null) subject="";	          
          composebean.setSubject("["+unreg+"] "+subject);
      }
      // The page receives either the licensed name or the marker text.
      request.setAttribute(Keys.REGISTRATIONKEY,reg);	    
  }

	/**
	 * Forwards request to the view.
	 * @param request
	 * @param response
	 * @param next
	 * @throws IOException
	 * @throws ServletException
	 */
  private void forward(HttpServletRequest request, HttpServletResponse response, String next) throws IOException, ServletException
  {
	// Forward request using RequestDispatcher
       
      String theme=null;
      // The view path is theme plus next, for example mapping "/skin" and next "/compose.jsp" give
      // "/skin/compose.jsp".
      if (mapping!=null)    // Dynamic/Hard mapping
	  {
    		  theme=mapping;
	  }
	  else
	  {
		  // Without mapping, the servlet path up to its last slash is the theme, so
		  // "/mail/sendmail" gives "/mail" and the JSP is looked up beside the servlet path.
		  theme = request.getServletPath().substring(0, request.getServletPath().lastIndexOf("/" ));
	  }                       	              
      RequestDispatcher rd = getServletContext().getRequestDispatcher(theme+next);                        
      rd.forward(request,response);
  }

	/**
	 * Gets fields from current request to update ComposeBean content.
	 * @param request
	 * @param coBean
	 */
  private void fillComposeBean(HttpServletRequest request, ComposeBean coBean)
  {
  	// User email
      String fromEmail = request.getParameter(ComposeBean.FROMEMAIL);
      // Only parameters present in the request overwrite the bean, so a form that omits a field
      // keeps the value already stored.
      if (fromEmail != null) coBean.setFromemail(fromEmail);

      // User name
      String fromName = request.getParameter(ComposeBean.FROMNAME);
      if (fromName != null) coBean.setFromname(fromName);
      // To Email's
      String to = request.getParameter(ComposeBean.TO);
      if (to != null) coBean.setTo(to);
      // ReplyTo Email
      String replyto = request.getParameter(ComposeBean.REPLYTO);
      if (replyto != null) coBean.setReplyto(replyto);      
      // CC Email's
      String cc = request.getParameter(ComposeBean.CC);
      if (cc != null) coBean.setCc(cc);      
      // BCC Email's
      String bcc = request.getParameter(ComposeBean.BCC);
      if (bcc != null) coBean.setBcc(bcc);      
      // Subject
      String subject = request.getParameter(ComposeBean.SUBJECT);
      if (subject != null) coBean.setSubject(subject);            
      // Message to send.
      String message = request.getParameter(ComposeBean.MESSAGE);
      if (message != null) coBean.setMessage(message);
      // Set mail priority (1/3/5) (default NORMAL)
      int priorityid=ComposeModel.NORMAL;
      String priority = request.getParameter(ComposeBean.PRIORITY);
      if (priority != null)
      {
              try
              {
                      priorityid = Integer.parseInt(priority);
              }
              catch (NumberFormatException e)
              {
            	  ; // No priority set then go with NORMAL.
              }
              coBean.setXpriority(priorityid);
      }      
      // Custom fields.
      String custom = request.getParameter(ComposeBean.CUSTOM);
      if (custom != null) 
      {
          Properties props=new Properties();
          // Read the value of each listed custom field
          StringTokenizer st=new StringTokenizer(custom,ComposeModel.CUSTOMSEPARATOR);
          // The else branch runs only when no token is found, that is when custom is empty or
          // holds nothing but separator characters; the whole string is then used as the field
          // name.
          if (st.hasMoreTokens())
          {
              while (st.hasMoreTokens())
              {
                  String tok=st.nextToken();
                  String val=request.getParameter(tok);
                  if (val!=null)
                  {
                      // Set the new value in current props.
        		       props.setProperty(tok,val);
                  }
              }
          }
          else
          {
            String val=request.getParameter(custom);
            if (val!=null)
            {                               
                props.setProperty(custom,val);
            }            
          }
          // The new Properties replaces the earlier custom fields entirely, so a listed field
          // whose parameter is missing is dropped and getCustomvalue returns "" for it.
          coBean.setCustom(custom);
          coBean.setCustomfields(props);
      }
  }
  
	/**
	 * Parse specified addresses.
	 * @param emails
	 * @throws AddressException
	 */
    private void checkAddresses(String emails) throws AddressException
    {
      // Every character of SEPARATOR acts as a delimiter. Each token is parsed by the
      // InternetAddress constructor, which throws AddressException on bad syntax, and the first
      // bad token ends the check.
      StringTokenizer st=new StringTokenizer(emails,ComposeModel.SEPARATOR);
      if (st.hasMoreTokens())
      {
          while (st.hasMoreTokens())
          {
              String tok=st.nextToken();
              if (tok!=null)
              {
            	  new InternetAddress(tok);
              }
          }
      }
      else
      {
    	  // A string with no tokens, such as "", is parsed as a whole, so the constructor decides
    	  // whether it is valid.
    	  new InternetAddress(emails);      	  
      }
    }
  
  
  
  /**
   * Clean up resources
   */
  public void destroy()
  {
  }
}
