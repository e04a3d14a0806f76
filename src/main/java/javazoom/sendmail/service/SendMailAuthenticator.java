package javazoom.sendmail.service;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Answers the SMTP login with the user name and password that SendMail hands it.
 */
public class SendMailAuthenticator extends Authenticator
{
	private String username;
	private String password;

	public SendMailAuthenticator(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication(username, password);
	}
}
