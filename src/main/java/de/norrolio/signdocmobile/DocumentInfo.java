/*
 * Holds what is known about one document: where it comes from (a source kind plus bytes, a stream,
 * a file path, a template id or a document URL), its pages keyed by number and its field list.
 * addPage and addField build the page and field entries. The two query-string getters turn the
 * optional command map and DMS plugin into URL fragments that start with "?" or "&", depending on
 * whether they come first.
 */
package de.norrolio.signdocmobile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DocumentInfo 
{
	enum DocumentSource
	{
		e_LocalFile,
		e_LocalByteArray,
		e_LocalFileStream,
		e_SDWebTemplate,
		e_SDWebDocUrl,
		e_SDWebPortal
	}; 
	
	/**
	 * The source kind is stored on its own and is not kept in step with the payload fields;
	 * isLocalSrc looks only at the bytes and the stream.
	 */
	private DocumentSource			mDocSource = DocumentSource.e_SDWebPortal;

	private String					mSDWebTemplateID = "";
	private String					mSDWebDocUrl = "";
	private byte[]					mDocBytes = null;			// Document bytes in case of e_LocalByteArray
	private InputStream				mInputStream = null;		// Document InputStream in case of e_LocalFileStream
	private String					mFilePath = null;			// file path in case of e_LocalFile
	private Map<String, String>		mSDWebCmds = null;
	private String					mSDWebDMSPlugin = null;
	private String					mSignDocWebServer = null;		// SignDocWebPortal webserver
	
	/**
	 * Set through setNumberPages and not derived from mPages, so callers must keep it in line with
	 * the pages they add.
	 */
	private int						mPageCount = 0;			// number of pages for the template/document
	private Map<Integer, DocumentPageInfo> mPages = new HashMap<Integer, DocumentPageInfo>(); 	// list of pages
	/**
	 * Public so the fields dialog can be filled from it directly; entries keep insertion order and
	 * duplicates are allowed.
	 */
	public ArrayList<DocumentFieldInfo> mFields = new ArrayList<DocumentFieldInfo>(); 
	
	DocumentInfo()
	{		
	}
	
	public void setDocSource(DocumentSource aDocSource)
	{
		mDocSource = aDocSource;
	}

	public DocumentSource getDocSource()
	{
		return mDocSource;
	}
	
	/**
	 * Adding a page number that already exists replaces its earlier entry.
	 */
	public void addPage(Integer i, String hRef, int height, int width)
	{
		DocumentPageInfo p = new DocumentPageInfo();
		p.mPageNumber = i;
		p.mHRef = hRef;
		p.mHeight = height;
		p.mWidth= width;		
		mPages.put(i, p);
	}
	
	public void addField(String id, int page, int x1, int y1, int height, int width, boolean signed)
	{
		DocumentFieldInfo f = new DocumentFieldInfo();
		f.mId = id;
		f.mPageNum = page;
		f.mX1 = x1;
		f.mY1 = y1;
		f.mHeight = height;
		f.mWidth = width;
		f.mSigned = signed;
		mFields.add(f);
	}
	
	public void setNumberPages(int i)
	{
		mPageCount = i;
	}
	
	public int getNumberPages()
	{
		return mPageCount;
	}
	
	public void setDocURL(String url)
	{
		mSDWebDocUrl = url;
	}
	
	public String getDocURL()
	{
		return mSDWebDocUrl;
	}

	public void setTemplateID(String tmp)
	{
		mSDWebTemplateID = tmp;
	}	
	
	public String getTemplateID()
	{
		return mSDWebTemplateID;
	}	
	
	public DocumentPageInfo getPage(Integer i)
	{
		return mPages.get(i);
	}
	
	public void setBytes(byte[] data)
	{
		mDocBytes = data;
	}
	
	public byte[] getBytes()
	{
		return mDocBytes;
	}
	
	public void setSDWebCmds(Map<String, String> map)
	{
		mSDWebCmds = map;
	}	
	
	/**
	 * Entries are joined in the map's iteration order, with keys and values as given. Example:
	 * {a=1, b=2} gives "?a=1&b=2" when isFirst is true and "&a=1&b=2" otherwise; a null or empty
	 * map gives "".
	 */
	public String getSDWebCmdsString(boolean isFirst)
	{
		String rc = "";
		
		if(mSDWebCmds != null)
		{
			String delim = "&";
			if(isFirst == true)
			{
				delim = "?";	// First cmd has "?" as delimiter
			}
			
			Iterator<Map.Entry<String, String>> it = mSDWebCmds.entrySet().iterator();
			while(it.hasNext()) 
			{
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				
				rc += delim + key + "=" + value;
				delim = "&";
			}
			return rc;
		}
		return rc;
	}
	
	public void setSDWebDMSPlugin(String aSDWebDMSPlugin)
	{
		mSDWebDMSPlugin = aSDWebDMSPlugin;
	}	
	
	public String getSDWebDMSPlugin()
	{
		return mSDWebDMSPlugin;
	}	
	
	/**
	 * Example: plugin "x" with isFirst false gives "&dmsid=x". Only null yields "", so an empty
	 * name still produces the pair even though hasSDWebDMSPlugin treats it as absent.
	 */
	public String getSDWebDmsString(boolean isFirst)
	{
		String rc = "";
		
		if(mSDWebDMSPlugin != null)
		{
			String delim = "&";
			if(isFirst == true)
			{
				delim = "?";	// First cmd has "?" as delimiter
			}
			rc += delim + "dmsid=" + mSDWebDMSPlugin;
		}
		return rc;
	}
	
	/**
	 * A file path alone does not count as local; only bytes or a stream do.
	 */
	public Boolean isLocalSrc()
	{
		if(mDocBytes == null && mInputStream == null)
			return false;
		else
			return true;
	}

	public boolean hasSDWebDMSPlugin()
	{
		if(mSDWebDMSPlugin == null)
			return false;
		else
			if(mSDWebDMSPlugin.length() == 0)
				return false;
		return true;
	}

	public void setFilePath(String aFilePath) 
	{
		mFilePath = aFilePath;
	}
	
	public String getFilePath()
	{
		return mFilePath;
	}

	public void setSignDocWebServer(String signDocWebServer) 
	{
		this.mSignDocWebServer = signDocWebServer;
	}

	
	public String getSignDocWebServer() 
	{
		return mSignDocWebServer;
	}	
	
	public void setInputStream(InputStream inputStream) 
	{
		mInputStream = inputStream;
	}

	public InputStream getInputStream() 
	{
		return mInputStream;
	}
}
