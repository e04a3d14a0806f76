package javazoom.sendmail;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import javazoom.upload.MultipartFormDataRequest;
import javazoom.upload.UploadBean;
import javazoom.upload.UploadException;
import javazoom.upload.UploadFile;
import javazoom.upload.UploadListener;

/**
 * This class implements all upload services.
 */
public class UploadServlet extends HttpServlet
{

  // Private Variables
  public static String CONTENT_TYPE = "text/html";
  /**
   * Set from the hardmapping init-parameter; it works like the mail servlet's field of the same
   * name.
   */
  private String mapping=null;
  
  /**
   * Initialize global variables.
   */
  public void init() throws ServletException
  {   	  			  
        mapping=getInitParameter(Keys.INITMAPPING);        
  }

  /**
   * Dispatches Http Post requests.
   * @param request <HttpServletRequest>
   * @param response <HttpServletResponse>
   * @throws ServletException
   * @throws IOException
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {     	        
	    // Every path that does not redirect ends on the attach page, including non-multipart
	    // posts, which skip all processing.
	    String next=Keys.ATTACHJSP;		  
        HttpSession session = request.getSession(true);
        if (session != null) 
        {
        	if (MultipartFormDataRequest.isMultipartFormData(request)) 
        	{
                try
                {
                	//User attachment size limit.
                	int sizelimit=-1;
                	// With no ComposeBean in the session, sizelimit stays -1 and no total-size
                	// check is made.
                	ComposeBean coBean = (ComposeBean) session.getAttribute(Keys.COMPOSEKEY);
                	if (coBean!=null)
                        {
                		sizelimit=coBean.getAttachmentsizelimit();
                        }
                	// Reset request content with maximum size limit.
        			MultipartFormDataRequest mrequest=null;        			
        			Vector vList=null;
                               // Register the session's upload listener, if any
                	UploadListener upList = (UploadListener) session.getAttribute(Keys.UPLOADLISTENERKEY);
                               // The session's listener, if any, is wrapped in a one-element
                               // Vector; otherwise null is passed and no progress is reported.
                               if (upList!=null)
                               {
                            	   vList=new Vector();
                            	   vList.addElement(upList);
                               }
        			// Only a positive limit is handed to the parser, which matches the bean's rule
        			// that values of 0 or less mean unlimited.
        			if (sizelimit>0) 
        			{        				
        				mrequest= new MultipartFormDataRequest(request,vList,sizelimit);
        			}
        			else 
        			{
        				mrequest= new MultipartFormDataRequest(request,vList);        				
        			}                			
        			String action=null;
        	        // Dynamic Mapping
        	        if (this.mapping!=null)
        	        {
                            // The parameter is read from mrequest because the request's own
                            // parameters do not expose multipart fields.
                            action = mrequest.getParameter(Keys.TODOKEY);
        	        }
        	        else
        	        {
        	        	// Soft Mapping
        	            action = request.getServletPath();
        	        	// For example "/mail/attach" yields "/attach".
        	        	action = action.substring(action.lastIndexOf("/"), action.length());	      
        	        }
        	        if (action==null) action="";
        			// Attach File        	        
        	        if (action.equals(Keys.ATTACH))
        	        {
        	        	// Without an UploadBean in the session, an attach request stores nothing.
        	        	UploadBean upBean = (UploadBean) session.getAttribute(Keys.UPLOADKEY);
        	        	if (upBean!=null)
        	        	{	        		
        	        		// Test if we can upload all files    
        	        		boolean allowupload=true;
        	        		if (coBean != null)
        	        		{
        	                	// The sum covers only files already in the store, not the ones in
        	                	// this request.
        	                	Vector v=upBean.getMemorystore();
        	                	if (v!=null)
        	                	{
        	                		long size=0;
        	                		for(int i=0;i<v.size();i++)
        	                		{
        	                			UploadFile up=(UploadFile) v.elementAt(i);
        	                			size+=up.getFileSize();
        	                		}
        	                		// Check File Size
        	                		if (sizelimit>0)
        	                		{
        	                			// Example: limit 1000 with stored files of 600 and 500
        	                			// bytes gives 1100 > 1000, so the upload is refused.
        	                			if (size>sizelimit) allowupload=false;        	                			
        	                		}
        	                	}        		            
        	        		}
        	        		if (allowupload)
        	        		{        	        		
        	         		    // Stores the request's files, then rebuilds the ComposeBean's
        	         		    // attachment list from the updated store.
        	         		    upBean.store(mrequest);        	            
        	                    // Check Uploaded files
        	            	    setAttachmentList((ComposeBean) session.getAttribute(Keys.COMPOSEKEY),upBean);
        	                       }
        	                       else 
        	                       {
        	                    	   // Caught by the IOException handler below and turned into
        	                    	   // an error redirect.
        	                    	   throw new IOException(Keys.TOTALSIZELIMITEXCEEDED);
        	                       }
        	        	}
        	        }
        	        // Remove File
        	        else if (action.equals(Keys.UNATTACH))
        	        {
                        // Remove selected attachments
               	        String[] remove=mrequest.getParameterValues("attachments");
                        // No checked attachments means nothing is removed and the list stays as it
                        // is.
                        if (remove!=null)
                        {
                              UploadBean upBean = (UploadBean) session.getAttribute(Keys.UPLOADKEY);
                              if (upBean!=null)
                              {
                            	  Vector files=upBean.getMemorystore();

                            	  // Collect selected files first so removals don't shift the indices
                            	  Vector selected=new Vector();
                            	  for (int i=0;i<remove.length;i++)
                            	  {
                            		  try
                            		  {
                            		      // Each submitted value is an index into the store.
                            		      // Non-numeric or out-of-range values are skipped by the
                            		      // catch below.
                            		      int r=Integer.parseInt(remove[i]);
                            		      selected.addElement(files.elementAt(r));
                            		  }
                            		  catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
                            		  {
                            			;
                            		  }
                            	  }        
                            	  for (int i=0;i<selected.size();i++)
                            	  {
                            		  UploadFile upfile=(UploadFile) selected.elementAt(i);
                            		  // Listing the same index twice adds the same file twice, but
                            		  // the second removeElement returns false, so reset runs only
                            		  // once per file.
                            		  if (files.removeElement(upfile)) upfile.reset();
                            	  }
                            	  
                                  // Check attached files.
                    	          setAttachmentList((ComposeBean) session.getAttribute(Keys.COMPOSEKEY), upBean);                            	  
                              }
                        }        	    	     
        	        }  
                }
                catch (UploadException uex)
                {
            	      // Redirects to the relative attachform path with the message URL-encoded;
            	      // String.valueOf turns a null message into "null". The return skips the
            	      // forward at the end.
            	      response.sendRedirect(response.encodeRedirectURL("attachform?"+Keys.UPLOADERRORMSGKEY+"="+URLEncoder.encode(String.valueOf(uex.getMessage()),"UTF-8")));
          	      	  return;
                }
                catch (IOException ex)
                {
                      response.sendRedirect(response.encodeRedirectURL("attachform?"+Keys.UPLOADERRORMSGKEY+"="+URLEncoder.encode(String.valueOf(ex.getMessage()),"UTF-8")));
            		      return;
                }                        		          		                 
        	}
        }        
	    //forward the request and response to the next view
        String theme=null;
	    // Builds the view path the same way as the mail servlet, for example "/mail/attach" with
	    // no mapping gives "/mail/attach.jsp".
	    if (mapping!=null)    // Dynamic/Hard mapping
		{
	    	theme=mapping;
		}
		else
		{
			theme = request.getServletPath().substring(0, request.getServletPath().lastIndexOf("/" ));
		}                       	        
	    RequestDispatcher rd = getServletContext().getRequestDispatcher(theme+next);                        
	    rd.forward(request,response);
  }

  /**
   * Gets Attachment list and update ComposeBean.
   * @param coBean
   * @param upBean
   */
  private void setAttachmentList(ComposeBean coBean, UploadBean upBean)
  {
      // Sizes are shown in kilobytes with one decimal place.
      NumberFormat formatter = new DecimalFormat("0.0");  	           
      // If either bean is null, the ComposeBean's list is left unchanged.
      if ((coBean!=null) && (upBean!=null))
	  {
	  	Vector v=upBean.getMemorystore();                        	
	  	if (v!=null)
    	{
	  		// An empty store yields "", so removing every file clears the list shown on the page.
	  		String attachments="";
	  		// First item without separator
	  		if (v.size()>0)
	  	    {
	  		  UploadFile up=(UploadFile) v.elementAt(0);
	  		  // Example: a 1536-byte file "a.txt" gives "a.txt (1.5KB) ".
	  		  attachments= up.getFileName() + " (" + formatter.format(up.getFileSize() / (1024.0)) + "KB) ";
	  		}
	  		for(int i=1;i<v.size();i++)
        	{
        	   UploadFile up=(UploadFile) v.elementAt(i);
        	   // Later entries are preceded by ATTACHSEPARATOR, so two files give "a.txt (1.5KB) ,
        	   // b.pdf (2.0KB) ".
        	   attachments+= ComposeBean.ATTACHSEPARATOR+ up.getFileName() + " (" +  formatter.format(up.getFileSize() / (1024.0)) + "KB) ";
        	}                                    	        		                                    	    	  			
                                	    
        	// Set attachments to ComposeBean.
        	coBean.setAttachments(attachments);
    	}//v!=null
    }
  }
  
  /**
   * Clean up resources
   */
  public void destroy()
  {
  }
}
