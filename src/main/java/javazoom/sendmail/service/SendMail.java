/*
 * Turns a ComposeModel plus uploaded files into a MIME message, sends it over SMTP with JavaMail,
 * and then notifies each registered listener. SmtpSend builds a session from the model's
 * properties and parses each address list with parseAddresses. It prefixes the body with text from
 * buildCustomData and attaches each file as a buffered ByteArrayDataSource part. Listeners are
 * called in the order they were added, and only after Transport.send returns without throwing.
 */
package javazoom.sendmail.service;

import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import javazoom.upload.UploadFile;

public class SendMail
{
	public static boolean DEBUGSESSION = false;
	/**
	 * Shared by all instances; each constructor call resets it to the platform line separator, and
	 * buildCustomData ends each custom line with it.
	 */
	public static String CRLF = "\n";
	private Vector listeners = null;
	private SendMailListener listener;

	
	public SendMail() 
	{
		listeners = new Vector();
		CRLF = System.getProperty("line.separator"); 
	}

	public void addListener(SendMailListener l)
	{
		listeners.addElement(l);
	}

	public void SmtpSend(ComposeModel model, Vector files) throws MessagingException, AddressException
	{
		Session session = null;
		String charset = model.getCharset();
		// A blank charset becomes null, which selects the JavaMail overloads without a charset
		// below.
		if ((charset != null) && (charset.trim().equals(""))) charset = null;	
		Properties props = model.getProperties();
		if (model.getSmtpserver() != null) props.put("mail.smtp.host", model.getSmtpserver());
		if (model.getUsername() != null) props.put("mail.smtp.user", model.getUsername());		
	    SendMailAuthenticator sma = new SendMailAuthenticator(model.getUsername(), model.getPassword());
		// An authenticator is passed only when both username and password are set; otherwise the
		// session has none.
		if ((model.getUsername() != null) && (model.getPassword() != null))
		{
			session = Session.getInstance(props, sma);
		}
		else
		{
			session = Session.getInstance(props,null);			 
		}
		if (session != null)
		{	
			session.setDebug(DEBUGSESSION);
			//Create the message
			MimeMessage msg = new MimeMessage(session);
			if (model.getXmailer() != null)msg.addHeader("X-Mailer", model.getXmailer());
			msg.addHeader("X-Priority", ""+model.getXpriority());
			InternetAddress[] fromAddresses = parseAddresses(model.getFromemail(), model.getFromname(), charset);
			// Only the first parsed sender goes to setFrom; any further ones are appended with
			// addFrom.
			msg.setFrom(fromAddresses[0] );
			if (fromAddresses.length > 1)
			{
				InternetAddress fromia[] = new InternetAddress[fromAddresses.length-1];
				System.arraycopy(fromAddresses, 1, fromia, 0, fromAddresses.length-1);	
				msg.addFrom(fromia);
			}
				
			// Prepare ReplyTo
			if ((model.getReplyto() != null) && (!model.getReplyto().equals("")))
			{
				InternetAddress[] replyToAddresses  = parseAddresses(model.getReplyto(), model.getReplytoname(),charset);
				msg.setReplyTo(replyToAddresses);
			}
				
			// Prepare TO
			InternetAddress[] toAddresses  = parseAddresses(model.getTo(), model.getToname(), charset);
			// TO is always set, unlike reply-to, CC and BCC, which are skipped when null or empty.
			msg.setRecipients(Message.RecipientType.TO,toAddresses);
				
			// Prepare CC
			if ((model.getCc() != null) && (!model.getCc().equals("")))
			{
				InternetAddress[] ccAddresses  = parseAddresses(model.getCc(), model.getCcname(), charset);
				msg.setRecipients(Message.RecipientType.CC, ccAddresses);
			}
				
			// Prepare BCC
			if ((model.getBcc() != null) && (!model.getBcc().equals("")))
			{
				InternetAddress[] bccAddresses  = parseAddresses(model.getBcc(), model.getBccname(), charset);
				msg.setRecipients(Message.RecipientType.BCC, bccAddresses);
			}
			
			// Subject
			if (model.getSubject() != null)
			{
				if (charset != null) msg.setSubject(model.getSubject(), charset);
					else msg.setSubject(model.getSubject());
			}
			
			// Message Text
			Multipart parts = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			String txtmsg = model.getMessage();
			String customdata = this.buildCustomData(model);
			// The custom-field block, if any, comes before the message text in this single text
			// part, which is the multipart's first part.
			if (charset != null) body.setText(customdata+txtmsg, charset);
				else body.setText(customdata+txtmsg);
			parts.addBodyPart(body);
			  
				// Prepare attachments
			if (files != null)  
			{
				for(int i = 0; i < files.size(); i++) 
				{
					body = new MimeBodyPart();
					UploadFile file = (UploadFile) files.elementAt(i);
					// Each upload is read fully into memory here, and its content type and file
					// name are carried onto the attachment part.
					body.setDataHandler(new DataHandler(new ByteArrayDataSource(file.getInpuStream(),file.getContentType())));
					body.setFileName(file.getFileName());
					parts.addBodyPart(body);
				}
			}
			msg.setContent(parts);
			msg.setSentDate(model.getDate());
			// Any exception from sending means the listener loop below is never reached.
			Transport.send(msg);
			// Notify listeners.
			for(int l = 0; l < listeners.size();l++)
			{
				SendMailListener sml = (SendMailListener) listeners.elementAt(l);
				sml.emailSent(model, files);
			}
		 }
	}

	/**
	 * Parse email containing list of emails separated by ; and return InternetAddress[]
	 * @param emails
	 * @param names
	 * @param charset
	 * @return InternetAddress[]
	 * @throws AddressException
	 */
	private InternetAddress[] parseAddresses(String emails, String names, String charset) throws AddressException
	{
		InternetAddress email = null;
		StringTokenizer stemail = new StringTokenizer(emails,ComposeModel.SEPARATOR);
		StringTokenizer stname = null;
		if (names != null)stname = new StringTokenizer(names,ComposeModel.SEPARATOR);
		if (stemail.hasMoreTokens())
		{
			Vector list = new Vector();
			String tokname = null;
			String tokemail = null;
			// Names pair with emails by position: emails a@x;b@y;c@z with names Ann;Bob give Ann
			// <a@x>, Bob <b@y> and a bare c@z, and names beyond the last email are ignored.
			while (stemail.hasMoreTokens())
			{
				tokemail = stemail.nextToken();
				try
				{
					if (stname != null) tokname = stname.nextToken();
				}
				catch (NoSuchElementException nse)
				{
					// Once the name list runs out, this resets the name so later emails get none
					// instead of reusing the last name.
					tokname = null;
				}
				if (tokemail != null)
				{
					if (tokname != null)
					{
						try
						{
							if (charset != null) email = new InternetAddress(tokemail,tokname,charset);
								else email = new InternetAddress(tokemail,tokname);
						}
						catch(UnsupportedEncodingException ex)
						{
							// An encoding the JVM rejects drops the display name but keeps the
							// address.
							email = new InternetAddress(tokemail);
						}
					}
					else
					{
						email = new InternetAddress(tokemail);
					}
					list.addElement(email);
				}
			}
			InternetAddress[] ia = new InternetAddress[1];			
			// The one-slot array is filled when exactly one address was parsed; toArray allocates
			// a larger one otherwise.
			ia = (InternetAddress[]) list.toArray(ia);			
			return ia;
		}
		else
		{
			// Reached when the string has no tokens, for example one made only of separators; it
			// is then parsed whole as a single address.
			if (names == null)
			{
				email = new InternetAddress(emails);
			}
			else
			{
				try
				{
				 if (charset != null) email = new InternetAddress(emails,names,charset);
				 	else email = new InternetAddress(emails,names);
				}
				catch(UnsupportedEncodingException ex)
				{
					email = new InternetAddress(emails);
				}
			}
			InternetAddress[] ia = new InternetAddress[1];
			ia[0]=email;
			return ia;
		}
	}

	/**
	 * Builds a key:value line for each listed key found in customfields and skips keys with no
	 * value. For example, custom age:city with age=30 and city=Paris gives lines age:30 and
	 * city:Paris, then one more line break.
	 */
	private String buildCustomData(ComposeModel model)
	{
		String ret = "";
		String fields = model.getCustom();
		Properties props = model.getCustomfields();
		if ((fields != null) && (!fields.equals("")) && (props != null) && (!props.isEmpty()))
		{
			StringTokenizer st = new StringTokenizer(fields, ComposeModel.CUSTOMSEPARATOR); 
			if (st.hasMoreTokens())
			{
				while (st.hasMoreTokens())
				{
					String tok = st.nextToken();
					String val = props.getProperty(tok);
					if (val != null) ret =  ret+tok+ComposeModel.CUSTOMSEPARATOR+val+CRLF;
				}
			}
			else
			{
				String val = props.getProperty(fields);
				if (val != null) ret =  ret+fields+ComposeModel.CUSTOMSEPARATOR+val+CRLF;
			}
			// The extra line break leaves a blank line between the field block and the message
			// text; with no lines found, the result stays empty.
			if (!ret.trim().equals("")) ret=ret+CRLF;
		}
		return ret;
	}
}
