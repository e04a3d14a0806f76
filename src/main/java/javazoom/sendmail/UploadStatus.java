package javazoom.sendmail;

import java.io.File;
import java.io.Serializable;

import javazoom.upload.UploadFile;
import javazoom.upload.UploadListener;
import javazoom.upload.UploadParameters;

/**
 * Upload listener that tracks the progress of a file upload.
 */
public class UploadStatus implements UploadListener, Serializable
{
    private File tmpFile=null;
    private boolean uploaded=false;
    private int uploadedLength=-1;
    private int totalLength=-1;
    
    /**
     * This method is called when a file upload starts.
     * @param tmpfile the temporary file where file data is saved.
     * @param contentlength the length of the mime part where file is uploaded.
     * @param contenttype the ContentType of the mime part where file is uploaded.
     */
    public void fileUploadStarted(File tmpfile,int contentlength,String contenttype)
    {
        this.tmpFile=tmpfile;
        this.totalLength=contentlength;
        uploaded=false;
        uploadedLength=0;
    }

    /**
     * This method is called after file being uploaded.
     * @param up the instance of UploadParameters containing all fields of a mime part (But not file data).
     * @param file the instance of UploadFile containing file data and methods (copyTo()) to save file.
     */
    public void fileUploaded(UploadParameters up,UploadFile file)
    {
        uploaded=true;
    }
    
    /**
     * For information only.
     * <BR><B>WARNING:</B> DO NOT MODIFY PARAMETERS OR FILE DATA.
     * @param read the number of bytes read
     * one after an other for mime part uploaded (but not yet saved to disk).
     */
    public void dataRead(int read)
    {
    	uploadedLength+=read;	
    }
    
    /**
     * Gives simply status of upload (finished or not).
     */
    public boolean isFileUploaded()
    {
    	return uploaded;
    }
    
    /**
     * Gives simply amount of kilobytes uploaded.
     */
    public int getUploadedKBLength()
    {
    	return Math.round(uploadedLength/1024f);
    }    
    
    /**
     * Gives simply amount of uploaded bytes.
     */
    public int getUploadedLength()
    {
    	return uploadedLength;
    }

    /**
     * Gives simply upload completion ratio in 100 based.
     */
    public int getUploadedRatio()
    {
    	if (totalLength>0)    		
    		return Math.round((uploadedLength*100f)/totalLength);
    	else
    	   	return 0;
    }    

    /**
     * Gives simply total length of the upload.
     * @return total length of file or -1 if not known.
     */
    public int getTotalLength()
    {
    	return totalLength;
    }
    
    /**
     * Resets the upload state.
     */
    public void reset()
    {
    	tmpFile=null;
    	totalLength=-1;
    	uploaded=false;
    	uploadedLength=-1;
    }  
}
