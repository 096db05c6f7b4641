/*
 * Holds a channel's DMX ranges as repeated SSLCHANNELDMXRANGE children, along with the declared
 * count SSLCHANNELNBRANGE.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLCHANNELDMXRANGES")
public class XMLSSLChannelDMXRanges {

    @XStreamAsAttribute
    public int SSLCHANNELNBRANGE;

    /**
     * Implicit, so the items sit directly under SSLCHANNELDMXRANGES with no extra wrapper element.
     */
    @XStreamImplicit(itemFieldName = "SSLCHANNELDMXRANGE")
    public List<XMLSSLChannelDMXRange> rangeList;
}
