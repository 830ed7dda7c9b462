/*
 * Holds a set of optional configuration values and converts them to and from a URI that starts
 * with a fixed setConfig prefix. buildURI writes each set field as an encoded name=value pair.
 * createFromURI splits the raw query at '&' and '=' and hands each pair to populateBean, which
 * matches the key against the PROP names and calls the matching setter. Keys are matched exactly
 * and are case-sensitive, so the PROP names, the names written by buildURI and the branches in
 * populateBean must stay in step. The two Boolean flags never enter the URI and are accessed only
 * under the object's lock.
 */
package de.norrolio.sdm_config;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

public class SDMConfigBean {
    /**
     * buildURI starts every URI with this prefix, and createFromURI rejects any input without it;
     * because the prefix ends in '?', everything after it is the query.
     */
    private static final String SDMURI_PREFIX = "signdocmobile://x-callback-url/setConfig?";
    /**
     * These two flags have defaults and are neither written by buildURI nor read by createFromURI,
     * so they never survive a URI round trip.
     */
    private Boolean useFilenameAsDocId = true;
    private Boolean ignoreSSLValidity = false;
    private Integer penSize;
    private Integer penStyle;
    private Date expires;
    private String appTitle;
    private String portalURL;
    private String sdwURL;
    private String updateUrl;
    private Integer linkId = null;
    private Integer dialogPos = null;
    private String helpUrl = null;
    private String profileName = null;
    private String profileIcon = null;
    private Integer enableNativeToolbar = null;
    private Integer enableSignerName = null;
    private Integer enableTimestamp = null;
    
    /**
     * Each constant's name is the literal query key used on both sides; note linkid is lowercase
     * here even though the field is linkId.
     */
    enum PROP {
        appTitle,
        sdwUrl,
        portalUrl,
        penStyle,
        penSize,
        expires,
        updateUrl,
        linkid,
		dialogPos,
		helpUrl,
		profileName,
		profileIcon,
        enableNativeToolbar,
        enableSignerName,
        enableTimestamp
    }

    public SDMConfigBean() {
        
    }
    /**
     * The input must start with exactly SDMURI_PREFIX, or IllegalArgumentException is thrown.
     * Every parameter needs an '=', because keyValue[1] is read unconditionally; the value may be
     * empty.
     */
    protected static SDMConfigBean createFromURI(String configUri) throws URISyntaxException, UnsupportedEncodingException {
        SDMConfigBean bean;

        if (!configUri.startsWith(SDMConfigBean.SDMURI_PREFIX)) {
            throw new IllegalArgumentException("uri is not a valid SDMURI. uri="+configUri);
        }
        
        bean = new SDMConfigBean();
        // The raw query is read so that percent escapes stay intact until populateBean decodes
        // each value; splitting after decoding would break values that contain an encoded '&' or
        // '='.
        java.net.URI uri = java.net.URI.create(configUri);
        
        String query = uri.getRawQuery();
        String[] params = query.split("&");
        
        for (String param : params) {
            // the query of a bean with nothing set is empty
            if (param.isEmpty()) {
                continue;
            }
            // The limit of -1 keeps an empty value, so "appTitle=" gives ["appTitle", ""] instead
            // of a one-element array; buildURI encodes '=' inside values as %3D, so a value it
            // wrote holds no raw '='.
            String[] keyValue = param.split("=", -1);
            SDMConfigBean.populateBean(bean, keyValue);
        }
        
        return bean;
    }
    
    private static String encodeValue(String value) throws UnsupportedEncodingException {
        // URLEncoder turns a space into '+', and URLDecoder in populateBean turns '+' back into a
        // space, so the two stay symmetric.
        return URLEncoder.encode(value, "UTF-8");
    }
    
    /**
     * Performs a linear scan over the constants and returns null for an unknown key; null matches
     * no branch in populateBean, so unknown keys are silently ignored.
     */
    private static PROP getPROP(String name) {
        PROP p=null;
        for (PROP v : PROP.values()) {
            p = (v.name().equals(name)) ? v : p;
        }
        return p;
    }
    
    private static void populateBean(SDMConfigBean bean, String[] keyValue) throws UnsupportedEncodingException {
        String key = keyValue[0];
        String rawValue = keyValue[1];
        // Only the string fields use the decoded value; most numeric fields parse rawValue, which
        // gives the same result for plain digits. Integer.parseInt throws NumberFormatException on
        // an empty or non-numeric value, and that exception escapes createFromURI.
        String value = URLDecoder.decode(rawValue, "utf-8");

        PROP p = getPROP(key);

        if (p == PROP.appTitle) {
            bean.setAppTitle(value);
        } else if (p == PROP.penSize) {
            bean.setPenSize(Integer.parseInt(rawValue));
        } else if (p == PROP.penStyle) {
            bean.setPenStyle(Integer.parseInt(rawValue));
        } else if (p == PROP.portalUrl) {
            bean.setPortalURL(value);
        } else if (p == PROP.sdwUrl) {
            bean.setSdwURL(value);
        } else if (p == PROP.expires) {
            // The URI carries seconds while Date takes milliseconds; Long.parseLong makes the
            // product a long, so expires=60 becomes 60000 ms without int overflow.
            bean.setExpires(new Date( 1000 * Long.parseLong(rawValue)));
        } else if (p == PROP.updateUrl) {
            bean.setUpdateUrl(value);
        } else if (p == PROP.linkid) {
            bean.setLinkId(Integer.parseInt(value));
		} else if (p == PROP.dialogPos) {
			bean.setDialogPos(Integer.parseInt(value));
		} else if (p == PROP.helpUrl) {
			bean.setHelpUrl(value);
		} else if (p == PROP.profileName) {
			bean.setProfileName(value);
		} else if (p == PROP.profileIcon) {
			bean.setProfileIcon(value);
        } else if (p == PROP.enableNativeToolbar) {
            bean.setEnableNativeToolbar(Integer.parseInt(rawValue));
        } else if (p == PROP.enableSignerName) {
            bean.setEnableSignerName(Integer.parseInt(rawValue));
        } else if (p == PROP.enableTimestamp) {
            bean.setEnableTimestamp(Integer.parseInt(rawValue));
        }

    }
    
    /**
     * Null fields are skipped, and penSize is written only when it is above zero. portalURL,
     * sdwURL and appTitle are also skipped when empty, but updateUrl, helpUrl, profileName and
     * profileIcon are skipped only when null, so an empty value is still written as "key=".
     */
    public URI buildURI() throws Exception {
        StringBuilder sb = new StringBuilder(SDMURI_PREFIX);

        if (this.penSize != null && this.penSize > 0) {
            sb.append(String.format("penSize=%d&",this.penSize));
        }
        if (this.penStyle != null) {
            sb.append(String.format("penStyle=%d&", this.penStyle));
        }
        if (this.portalURL != null && !this.portalURL.isEmpty()) {
            sb.append(String.format("portalUrl=%s&",encodeValue(this.portalURL)));
        }
        if (this.sdwURL != null && !this.sdwURL.isEmpty()) {
            sb.append(String.format("sdwUrl=%s&", encodeValue(this.sdwURL)));
        }
        if (this.appTitle != null && !this.appTitle.isEmpty()) {
            sb.append(String.format("appTitle=%s&", encodeValue(this.appTitle)));
        }
        if (this.expires != null) {
            // Integer division drops the milliseconds, so a Date of 60500 ms is written as 60 and
            // reads back as 60000 ms.
            sb.append(String.format("expires=%d&", this.expires.getTime() / 1000));
        }
        if (this.updateUrl != null) {
            sb.append(String.format("updateUrl=%s&", encodeValue(this.updateUrl)));
        }
        if (this.linkId != null) {
            sb.append(String.format("linkid=%d&", this.linkId));
        }
		if(this.dialogPos != null) {
			sb.append(String.format("dialogPos=%d&",this.dialogPos));
		}
		if(this.helpUrl != null) {
			sb.append(String.format("helpUrl=%s&",encodeValue(this.helpUrl)));
		}
		if(this.profileName != null) {
			sb.append(String.format("profileName=%s&",encodeValue(this.profileName)));
		}
		if(this.profileIcon != null) {
			sb.append(String.format("profileIcon=%s&", encodeValue(this.profileIcon)));
		}
        if (this.enableNativeToolbar != null) {
            sb.append(String.format("enableNativeToolbar=%d&",this.enableNativeToolbar));
        }
        if (this.enableSignerName != null) {
            sb.append(String.format("enableSignerName=%d&",this.enableSignerName));
        }
        if (this.enableTimestamp != null) {
            sb.append(String.format("enableTimestamp=%d&",this.enableTimestamp));
        }
        // This removes only the separator left by the last pair written. When nothing is set, the
        // last character is the prefix's '?', which is kept, and createFromURI then skips the
        // single empty parameter.
        if(sb.charAt(sb.length()-1) == '&'){
            sb.deleteCharAt(sb.length()-1);
        }
        return new URI(sb.toString());
    }
    public String getAppTitle() {
        return appTitle;
    }
    public Integer getDialogPos() {
		return dialogPos;
	}
    public Integer getEnableNativeToolbar() {
        return enableNativeToolbar;
    }
    public Integer getEnableSignerName() {
        return enableSignerName;
    }
    public Integer getEnableTimestamp() {
        return enableTimestamp;
    }
	public Date getExpires() {
        return expires;
    }    
	public String getHelpUrl() {
		return helpUrl;
	}
	/**
	 * Only the two flag accessors are synchronized; every other getter and setter reads or writes
	 * its field without a lock.
	 */
	public synchronized Boolean getIgnoreSSLValidity() {
		return ignoreSSLValidity;
	}
	public Integer getLinkId() {
        return linkId;
    }

    public Integer getPenSize() {
        return penSize;
    }
    public Integer getPenStyle() {
        return penStyle;
    }
    public String getPortalURL() {
        return portalURL;
    }
	public String getProfileIcon() {
		return profileIcon;
	}
	public String getProfileName() {
		return profileName;
	}
	public String getSdwURL() {
        return sdwURL;
    }
    public String getUpdateUrl() {
        return updateUrl;
    }
	public synchronized Boolean getUseFilenameAsDocId() {
		return useFilenameAsDocId;
	}
	public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }
	public void setDialogPos(Integer dialogPos) {
		this.dialogPos = dialogPos;
	}
    public void setEnableNativeToolbar(Integer enableNativeToolbar) {
        this.enableNativeToolbar = enableNativeToolbar;
    }
    public void setEnableSignerName(Integer enableSignerName) {
        this.enableSignerName = enableSignerName;
    }
    public void setEnableTimestamp(Integer enableTimestamp) {
        this.enableTimestamp = enableTimestamp;
    }
	public void setExpires(Date expires) {
        this.expires = expires;
    }
	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}
	public synchronized void setIgnoreSSLValidity(Boolean ignoreSSLValidity) {
		this.ignoreSSLValidity = ignoreSSLValidity;
	}
	public void setLinkId(Integer linkId) {
        this.linkId = linkId;
    }
    /**
     * populateBean passes the int returned by Integer.parseInt, so Java picks this exact-match int
     * overload over the boxing Integer one.
     */
    public void setPenSize(int penSize) {
        this.penSize = penSize;
    }
    public void setPenSize(Integer i) {
        this.penSize = i;
    }
    public void setPenStyle(int penStyle) {
        this.penStyle = penStyle;
    }
    public void setPenStyle(Integer i) {
        this.penStyle = i;
    }
    public void setPortalURL(String portalURL) {
        this.portalURL = portalURL;
    }
	public void setProfileIcon(String profileIcon) {
		this.profileIcon = profileIcon;
	}
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}
	public void setSdwURL(String sdwURL) {
        this.sdwURL = sdwURL;
    }
    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
	public synchronized void setUseFilenameAsDocId(Boolean useFilenameAsDocId) {
		this.useFilenameAsDocId = useFilenameAsDocId;
	}
}
