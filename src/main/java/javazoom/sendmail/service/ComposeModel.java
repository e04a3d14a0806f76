/*
 * Holds everything one outgoing mail needs for SendMail.SmtpSend to read: server login, sender,
 * reply-to and recipient lists, subject, body text, charset and extra labelled fields. Address and
 * name fields are strings that may hold several entries split by SEPARATOR, and entries are paired
 * with each other by position. Unset properties and date fall back to live values when read. The
 * constructor pre-fills sender, subject, body, mailer and priority, so a bare model can be sent
 * once recipients are set.
 */
package javazoom.sendmail.service;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public class ComposeModel implements Serializable
{
    /**
     * Splits the address lists and their matching name lists; it is static and mutable, so
     * changing it affects every model and every send.
     */
    public static String SEPARATOR = ";";

    public static final String DEFAULTFROMEMAIL = "composer.sendmail@noreply";
    public static final String DEFAULTSUBJECT = "[jMailComposer]";
    public static final String DEFAULTMESSAGE = "Message sent by jMailComposer.";
    public static final String DEFAULTXMAILER = "jMailComposer";
    /**
     * Priority levels, 1 most urgent through 5 least, written as the number itself into the
     * X-Priority header.
     */
    public static final int HIGHEST = 1;
    public static final int HIGH = 2;
    public static final int NORMAL = 3;
    public static final int LOW = 4;
    public static final int LOWEST = 5;
    public static final int DEFAULTPRIORITY = NORMAL;
    /**
     * Splits the names in custom, and also joins each name to its value in the text SendMail puts
     * before the body.
     */
    public static String CUSTOMSEPARATOR = ":";

    /**
     * Left null, the getter returns the JVM system properties object itself, so SmtpSend's host
     * and user entries are put there.
     */
    private Properties properties = null;
    private Date date = null;
    private String xmailer = null;
    private int xpriority = NORMAL;

    private String smtpserver = null;
    private String username = null;
    private String password = null;

    private String fromemail = null;
    private String fromname = null;
    private String replyto = null;
    private String replytoname = null;
    private String to = null;
    private String toname = null;
    private String cc = null;
    private String ccname = null;
    private String bcc = null;
    private String bccname = null;
    private String subject = null;
    private String message = null;
    /**
     * Null or blank means SendMail uses JavaMail's default encoding for names, subject and body.
     */
    private String charset = null;
    /**
     * A CUSTOMSEPARATOR-joined list of keys to look up in customfields; both must be non-empty for
     * anything to be added to the body.
     */
    private String custom = null;
    private Properties customfields = null;


    /**
     * Defaults make sender, subject, body, X-Mailer and priority non-null; recipients, server and
     * credentials stay null.
     */
    public ComposeModel()
    {
        fromemail = DEFAULTFROMEMAIL;
        subject = DEFAULTSUBJECT;
        message = DEFAULTMESSAGE;
        xmailer = DEFAULTXMAILER;
        xpriority = DEFAULTPRIORITY;
    }

    public Properties getProperties()
    {
        if (properties == null)
        {
            return System.getProperties();
        }
        else
        {
            return properties;
        }
    }

    public void setProperties(Properties pr)
    {
        this.properties = pr;
    }

    /**
     * Without a set date, each call returns the current time, so the sent date is taken when
     * SmtpSend reads it.
     */
    public Date getDate()
    {
        if (date == null)
        {
            return new Date();
        }
        else
        {
            return date;
        }
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public String getXmailer()
    {
        return xmailer;
    }

    public void setXmailer(String xmailer)
    {
        this.xmailer = xmailer;
    }

    public int getXpriority()
    {
        return xpriority;
    }

    public void setXpriority(int xpriority)
    {
        this.xpriority = xpriority;
    }

    public String getSmtpserver()
    {
        return smtpserver;
    }

    public void setSmtpserver(String smtpserver)
    {
        this.smtpserver = smtpserver;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getFromemail()
    {
        return fromemail;
    }

    public void setFromemail(String from)
    {
        this.fromemail = from;
    }

    public String getFromname()
    {
        return fromname;
    }

    public void setFromname(String from)
    {
        this.fromname = from;
    }

    public String getReplyto()
    {
        return replyto;
    }

    public void setReplyto(String replyto)
    {
        this.replyto = replyto;
    }

    public String getReplytoname()
    {
        return replytoname;
    }

    public void setReplytoname(String replytoname)
    {
        this.replytoname = replytoname;
    }

    public String getTo()
    {
        return to;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public String getToname()
    {
        return toname;
    }

    public void setToname(String toname)
    {
        this.toname = toname;
    }

    public String getCc()
    {
        return cc;
    }

    public void setCc(String cc)
    {
        this.cc = cc;
    }

    public String getCcname()
    {
        return ccname;
    }

    public void setCcname(String ccname)
    {
        this.ccname = ccname;
    }

    public String getBcc()
    {
        return bcc;
    }

    public void setBcc(String bcc)
    {
        this.bcc = bcc;
    }

    public String getBccname()
    {
        return bccname;
    }

    public void setBccname(String bccname)
    {
        this.bccname = bccname;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getCustom()
    {
        return custom;
    }

    public void setCustom(String custom)
    {
        this.custom = custom;
    }

    public Properties getCustomfields()
    {
        return customfields;
    }

    public void setCustomfields(Properties pr)
    {
        this.customfields = pr;
    }

    public String getCharset()
    {
        return charset;
    }

    public void setCharset(String charset)
    {
        this.charset = charset;
    }


}
