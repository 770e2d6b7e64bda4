/*
 * Sends a PKCS#10 certificate request to a CA by SMTP and fetches the CA's reply by POP3,
 * extracting a PKCS#7 certificate chain from a client.p7c attachment. The argument-taking
 * sendRequest and getResponse store their arguments in the configuration fields, so later calls to
 * the no-argument forms reuse the last values. getResponse slices the matching message's multipart
 * body by its boundary and Base64-decodes the attachment. parseCertificateChain then re-frames the
 * DER before the chain is built, kept in certificateChain and optionally written to a file.
 */
package com.elvinex.jpkiplus.transporter;

import com.elvinex.jcrypto.coders.Base64Coder;
import com.elvinex.jcrypto.coders.DERCoder;
import com.elvinex.jcrypto.utils.OIDs;
import com.elvinex.jpkiplus.pkcs7.CertificateChain;
import com.elvinex.jpkiplus.utils.email.EmailAttachment;
import com.elvinex.jpkiplus.utils.email.EmailAttachmentHeader;
import com.elvinex.jpkiplus.utils.email.EmailMessage;
import com.elvinex.jpkiplus.utils.email.POP3Connection;
import com.elvinex.jpkiplus.utils.email.SMTPConnection;
import com.elvinex.jpkiplus.x509.JCRYPTO_X509CertRequest;
import com.elvinex.jpkiplus.x509.extensions.SubjectAltName;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

public class EmailTransporter
  implements Transporter
{
  private String smtpServer = "mail";
  private int smtpPort = 25;
  private String pop3Server = "mail";
  private int pop3Port = 110;
  private String pop3Username = "";
  private String pop3Password = "";
  private String caEmailAddress = "";
  private String requestSubject = "";
  private String expectedResponseSubject = "";
  private String p7cFilePath = null;
  private Socket socket = null;
  private static final String CRLF = "\r\n";
  private static final String smtpDataEnd = "\r\n\r\n.\r\n";
  private CertificateChain certificateChain = null;

  public String getCAEmailAddress()
  {
    return this.caEmailAddress;
  }

  public CertificateChain getCertificateChain()
  {
    return this.certificateChain;
  }

  public String getExpectedResponseSubject() {
    return this.expectedResponseSubject;
  }

  /**
   * Rebuilds exactly one DER element from the decoded bytes: it reads tag and first length byte,
   * then the remaining length octets, then the body; bytes after that element are dropped. For 30
   * 82 04 10 there are 3 length octets, so 2 more are copied, the header is 4 bytes and the body
   * 0x410 = 1040 bytes.
   */
  private CertificateChain parseCertificateChain(byte[] pData)
    throws Exception
  {
    byte[] lReceivedData = null;

    try
    {
      DataInputStream lDis = new DataInputStream(new ByteArrayInputStream(pData));

      byte[] lLengthBytes = new byte[2];

      lDis.read(lLengthBytes);

      int lHeaderLength = DERCoder.getLengthOfLength(lLengthBytes, 1);
      int lCopiedBytes = lHeaderLength - 1;

      byte[] lHeaderBuffer = new byte[lLengthBytes.length + lCopiedBytes];

      lHeaderBuffer[0] = lLengthBytes[0];
      lHeaderBuffer[1] = lLengthBytes[1];

      lDis.read(lHeaderBuffer, 2, lCopiedBytes);

      int lBodyLength = DERCoder.getLength(lHeaderBuffer, 1);
      // Rejects negative lengths and bodies longer than the bytes left, so a truncated attachment
      // fails with IOException.
      if ((lBodyLength < 0) || (lBodyLength > lDis.available())) {
        throw new IOException("Invalid certificate chain length");
      }

      byte[] lBody = new byte[lBodyLength];
      lDis.readFully(lBody, 0, lBodyLength);
      lReceivedData = new byte[lHeaderBuffer.length + lBody.length];

      System.arraycopy(lHeaderBuffer, 0, lReceivedData, 0, lHeaderBuffer.length);
      System.arraycopy(lBody, 0, lReceivedData, lHeaderBuffer.length, lBody.length);
    } catch (IOException lE) {
      throw lE;
    }
    catch (Exception lE) {
    }
    CertificateChain lCC = new CertificateChain();
    return CertificateChain.fromP7C(lReceivedData);
  }

  public String getPOP3Password()
  {
    return this.pop3Password;
  }

  public int getPOP3Port()
  {
    return this.pop3Port;
  }

  public String getPOP3Server()
  {
    return this.pop3Server;
  }

  public String getPOP3Username()
  {
    return this.pop3Username;
  }

  public String getRequestSubject()
  {
    return this.requestSubject;
  }

  public boolean getResponse()
  {
    // Delegates using the stored POP3 settings, subject and file path.
    return getResponse(this.pop3Username, this.pop3Password, this.pop3Server, this.pop3Port, this.expectedResponseSubject, this.p7cFilePath);
  }

  /**
   * Returns true only when a message with the expected subject was found, its chain parsed and, if
   * a path was given, the file written; no match or any exception returns false.
   */
  public boolean getResponse(String pPop3Username, String pPop3Password, String pPop3Server, int pPop3Port, String pExpectedResponseSubject, String pP7CFile)
  {
    this.pop3Username = pPop3Username;
    this.pop3Password = pPop3Password;
    this.pop3Server = pPop3Server;
    this.pop3Port = pPop3Port;
    this.expectedResponseSubject = pExpectedResponseSubject;
    this.p7cFilePath = pP7CFile;

    POP3Connection pc = new POP3Connection(pPop3Username, pPop3Password, pPop3Server, pPop3Port, true);
    try
    {
      pc.connect();
      // A positive result is the number of the first message matching the subject.
      int messageNumber = pc.findMessage(0, pExpectedResponseSubject);
      if (messageNumber > 0) {
        char[] t = pc.getMessage(messageNumber);
        String tMsg = new String(t);
        String boundaryStart = tMsg;
        // Takes the first Content-Type line up to CRLF; the boundary is the text after boundary="
        // (10 characters) up to the line's last character, the closing quote, so boundary="abc"
        // gives abc.
        int startPos = boundaryStart.indexOf("Content-Type", 0);
        int endPos = boundaryStart.indexOf(CRLF, startPos);
        boundaryStart = boundaryStart.substring(startPos, endPos);
        int bStartPos = boundaryStart.indexOf("boundary=\"") + 10;
        String boundary = boundaryStart.substring(bStartPos, boundaryStart.length() - 1);

        int contentStartPos = tMsg.indexOf(boundary, endPos);

        // Starts 10 characters after where the boundary was found and stops 2 characters before
        // its next occurrence, which in a MIME body is the leading -- of the next delimiter.
        tMsg = tMsg.substring(contentStartPos + 10, tMsg.indexOf(boundary, contentStartPos + 1) - 2);
        String p7cStartLabel = "filename=\"client.p7c\"\r\n\r\n";
        int p7cStartPos = tMsg.indexOf(p7cStartLabel);
        // The content begins after the filename parameter and the blank line ending the part
        // headers; the trailing CRLF is dropped before Base64 decoding.
        tMsg = tMsg.substring(p7cStartPos + p7cStartLabel.length(), tMsg.length() - 2);
        byte[] decResult = Base64Coder.decode(tMsg.getBytes());
        CertificateChain cc = parseCertificateChain(decResult);
        this.certificateChain = cc;
        if (pP7CFile != null) {
          // Writes the chain as re-encoded by getP7C, not the decoded attachment bytes.
          byte[] p7cBytes = CertificateChain.getP7C(cc);
          FileOutputStream p7cFileWriter = new FileOutputStream(pP7CFile);
          p7cFileWriter.write(p7cBytes, 0, p7cBytes.length);
          p7cFileWriter.flush();
          p7cFileWriter.close();
        }
        pc.disconnect();
        return true;
      }
      pc.disconnect();
    }
    catch (Exception e)
    {
      return false;
    }

    return false;
  }

  public int getSMTPPort()
  {
    return this.smtpPort;
  }

  public String getSMTPServer()
  {
    return this.smtpServer;
  }

  public void sendRequest(JCRYPTO_X509CertRequest pReq)
    throws Exception
  {
    // Delegates using the stored SMTP server, CA address and subject.
    sendRequest(pReq, this.smtpServer, this.caEmailAddress, this.requestSubject);
  }

  /**
   * Stores its arguments, DER-encodes the request as a client.p10 attachment of type
   * application/x-pkcs10, and mails it to pCaEmailAddress through SMTPConnection.sendData.
   */
  public void sendRequest(JCRYPTO_X509CertRequest pReq, String pSmtpServer, String pCaEmailAddress, String pRequestSubject)
    throws Exception
  {
    if (pReq == null) {
      throw new Exception("SMTPTransporter::SendRequest - cert request is null.");
    }

    this.smtpServer = pSmtpServer;
    this.caEmailAddress = pCaEmailAddress;
    this.requestSubject = pRequestSubject;

    byte[] lReqBytes = null;
    lReqBytes = pReq.toDER();

    EmailMessage lMsg = null;

    String lFromAddress = null;
    try
    {
      // A missing extension or an empty address array throws, which falls back to the emailAddress
      // attribute of the subject name.
      lFromAddress = ((SubjectAltName)pReq.getExtensions().getExtension(OIDs.subjectAltName)).getEmailAddresses()[0];
    } catch (Exception ex) {
      lFromAddress = pReq.getName().getValueString(OIDs.emailAddressOID);
    }
    if (lFromAddress == null) { throw new Exception("SMTPTransporter::SendRequest - email id not specified in cert request.");
    }
    if (lFromAddress == null) {
      lFromAddress = "junkvalue";
    }

    EmailAttachmentHeader lHdr = new EmailAttachmentHeader("client.p10", "application/x-pkcs10");

    EmailAttachment lAttchmt = new EmailAttachment(lHdr, lReqBytes);

    // The request's email address is passed in both address positions of the message.
    EmailMessage lEm = new EmailMessage(lFromAddress, pRequestSubject, lFromAddress, "J/PKI-Plus Email Transporter");

    lEm.addAttachment(lAttchmt);
    lEm.addRecipient(pCaEmailAddress);

    SMTPConnection.sendData(pSmtpServer, lEm);
  }

  public void setCAEmailAddress(String pCaEmailAddress)
  {
    this.caEmailAddress = pCaEmailAddress;
  }

  public void setExpectedResponseSubject(String pExpectedResponseSubject)
  {
    this.expectedResponseSubject = pExpectedResponseSubject;
  }

  public void setPOP3Port(int pPop3Port)
  {
    this.pop3Port = pPop3Port;
  }

  public void setPOP3Server(String pPop3Server)
  {
    this.pop3Server = pPop3Server;
  }

  public void setPOP3UsernameAndPassword(String pPop3Username, String pPop3Password)
  {
    this.pop3Username = pPop3Username;
    this.pop3Password = pPop3Password;
  }

  public void setRequestSubject(String pRequestSubject)
  {
    this.requestSubject = pRequestSubject;
  }

  public void setSMTPPort(int pSmtpPort)
  {
    this.smtpPort = pSmtpPort;
  }

  public void setSMTPServer(String pSmtpServer)
  {
    this.smtpServer = pSmtpServer;
  }
}
