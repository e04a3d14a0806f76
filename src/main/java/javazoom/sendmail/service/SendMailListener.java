package javazoom.sendmail.service;

import java.util.Vector;

/**
  *<p>
  *	SendMailListener is a MailListener Interface 
  *</p>
  */
public interface SendMailListener
{
	/**
	 * Called after each successful send with the same model and file list.
	 */
	public void emailSent(ComposeModel model, Vector files);
}
