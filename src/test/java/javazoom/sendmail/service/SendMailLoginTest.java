package javazoom.sendmail.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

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

	/**
	 * Sends with a login, in a JVM of its own: JavaMail's default Session keeps the authenticator
	 * of its first use, and GreenMail takes that Session without one.
	 */
	public static void main(String[] args) throws Exception
	{
		ComposeModel model = new ComposeModel();
		model.setTo("ann@example.com");
		model.setUsername("joe");
		model.setPassword("secret");
		model.setSmtpserver("localhost");
		Properties props = new Properties();
		props.setProperty("mail.smtp.auth", "true");
		props.setProperty("mail.smtp.port", args[0]);
		model.setProperties(props);
		SendMail.DEBUGSESSION = true;
		new SendMail().SmtpSend(model, null);
	}

	@Test
	public void logsInWithTheModelsUserNameAndPassword() throws Exception
	{
		Process sender = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), getClass().getName(), String.valueOf(greenMail.getSmtp().getPort())).redirectErrorStream(true).start();
		String protocol = new String(sender.getInputStream().readAllBytes());
		assertEquals(protocol, 0, sender.waitFor());
		assertTrue(protocol, protocol.contains("AUTH LOGIN succeeded"));
		assertEquals(1, greenMail.getReceivedMessages().length);
	}
}
