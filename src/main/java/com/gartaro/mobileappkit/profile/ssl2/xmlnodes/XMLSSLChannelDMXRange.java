/*
 * One SSLCHANNELDMXRANGE element: an index plus min and max bounds, each a boxed Integer that
 * stays null when its attribute is absent.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLCHANNELDMXRANGE")
public class XMLSSLChannelDMXRange {
    @XStreamAsAttribute
    public Integer SSLCHANNELRANGEINDEX;

    @XStreamAsAttribute
    public Integer SSLCHANNELRANGEMIN;

    @XStreamAsAttribute
    public Integer SSLCHANNELRANGEMAX;
}
