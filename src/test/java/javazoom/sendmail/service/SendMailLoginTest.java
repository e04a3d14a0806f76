/*
 * Checks that SendMail.SmtpSend logs in to a GreenMail server set up with the one user joe, using
 * the user name and password set on the model it is given.
 */
package javazoom.sendmail.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

public class SendMailLoginTest
{
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort())
		.withConfiguration(GreenMailConfiguration.aConfig().withUser("joe@example.com", "joe", "secret"));

	private void send(String password) throws Exception
	{
		ComposeModel model = new ComposeModel();
		model.setTo("ann@example.com");
		model.setUsername("joe");
		model.setPassword(password);
		model.setSmtpserver("localhost");
		// Auth and the port go in the model's own properties rather than in the system properties.
		Properties props = new Properties();
		props.setProperty("mail.smtp.auth", "true");
		props.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
		model.setProperties(props);
		new SendMail().SmtpSend(model, null);
	}

	@Test
	public void eachSendLogsInWithItsOwnModelsUserNameAndPassword() throws Exception
	{
		try
		{
			send("wrong");
			fail("sent with a wrong password");
		}
		catch (AuthenticationFailedException ex)
		{
			assertEquals(0, greenMail.getReceivedMessages().length);
		}
		// A new SendMail and model after the failed login: the right password now sends.
		send("secret");
		assertEquals(1, greenMail.getReceivedMessages().length);
	}
}
