/*
 * One SSLMODE: its index and channel count are string attributes, and its SSLCHANNEL children are
 * collected in the order they appear.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLMODE")
public class XMLSSLMode {
    @XStreamAsAttribute
    public String SSLMODEINDEX;

    /**
     * Kept as text; it is not parsed or compared with channelList here.
     */
    @XStreamAsAttribute
    public String SSLNBCHANNEL;

    @XStreamImplicit(itemFieldName = "SSLCHANNEL")
    public List<XMLSSLChannel> channelList;
}
