package de.norrolio.sdm_config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The settings part of a config link, as the app reads it once its signature has verified. */
public class SDMConfigBeanTest {

    @Test
    public void linkValuesWithUrlSeparatorsReadBackUnchanged() throws Exception {
        SDMConfigBean bean = new SDMConfigBean();
        bean.setPortalURL("https://portal.example/start?user=a&b&rate=50%");
        bean.setAppTitle("Sign & go");
        SDMConfigBean read = SDMConfigBean.createFromURI(bean.buildURI().toString());
        assertEquals("https://portal.example/start?user=a&b&rate=50%", read.getPortalURL());
        assertEquals("Sign & go", read.getAppTitle());
    }
}
