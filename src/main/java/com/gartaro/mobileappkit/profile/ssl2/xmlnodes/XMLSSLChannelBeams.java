/*
 * Groups a channel's SSLBEAM elements as an implicit list, with the declared count in SSLNBBEAMS.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLBEAMS")
public class XMLSSLChannelBeams {
    /**
     * Stored as read; this class does not check it against beamList's size.
     */
    @XStreamAsAttribute
    public int SSLNBBEAMS;

    @XStreamImplicit(itemFieldName = "SSLBEAM")
    public List<XMLSSLChannelBeam> beamList;
}
