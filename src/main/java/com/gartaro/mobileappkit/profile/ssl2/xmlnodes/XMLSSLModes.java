/*
 * Fixture modes: SSLNBMODE holds the declared count and modeList the SSLMODE children.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLMODES")
public class XMLSSLModes {
    /**
     * A primitive int, so a missing attribute gives 0 rather than null.
     */
    @XStreamAsAttribute
    public int SSLNBMODE;

    @XStreamImplicit(itemFieldName = "SSLMODE")
    public List<XMLSSLMode> modeList;
}
