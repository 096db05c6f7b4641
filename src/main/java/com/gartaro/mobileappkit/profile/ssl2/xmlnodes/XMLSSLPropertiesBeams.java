/*
 * Fixture-level SSLBEAMS: the SSLNBBEAMS count attribute and the SSLBEAM children, gathered as an
 * implicit list of XMLSSLPropertiesBeam.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLBEAMS")
public class XMLSSLPropertiesBeams {

    @XStreamAsAttribute
    public int SSLNBBEAMS;

    /**
     * Left null when no SSLBEAM child is present, so callers see null rather than an empty list.
     */
    @XStreamImplicit(itemFieldName = "SSLBEAM")
    public List<XMLSSLPropertiesBeam> beamList;


}
