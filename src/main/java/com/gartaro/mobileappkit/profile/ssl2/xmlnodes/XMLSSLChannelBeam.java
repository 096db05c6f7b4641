/*
 * One SSLBEAM under a channel's SSLBEAMS, holding only its index; an absent index attribute leaves
 * 0.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLBEAM")
public class XMLSSLChannelBeam {
    @XStreamAsAttribute
    public int SSLBEAMINDEX;
}
