/*
 * Maps one SSLCHANNEL element of a mode: its scalar settings come from attributes, and SSLPRESETS
 * groups, SSLBEAMS and SSLCHANNELDMXRANGES come from child elements.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLCHANNEL")
public class XMLSSLChannel {

    /**
     * No field carries its own alias, so each field name is the XML attribute or element name;
     * renaming a field changes what it reads.
     */
    @XStreamAsAttribute
    public String SSLCHANNELTYPEINDEX;
    @XStreamAsAttribute
    public String SSLCHANNELNAME;
    @XStreamAsAttribute
    public Integer SSLCHANNEL16BITSINDEX;


    @XStreamAsAttribute
    public Integer SSLCHANNELMSB;

    @XStreamAsAttribute
    public Integer SSLCHANNELLSB;

    /**
     * A primitive int, so an absent attribute leaves 0, while the boxed Integer fields stay null.
     */
    @XStreamAsAttribute
    public int SSLCHANNELTYPE;

    @XStreamAsAttribute
    public Integer SSLCHANNELCOLORMAX;

    @XStreamAsAttribute
    public Integer SSLCHANNELCOLORMIN;

    @XStreamAsAttribute
    public String SSLCHANNELICON;

    @XStreamAsAttribute
    public String SSLCHANNEL2PRESETS;

    /**
     * Implicit, so each SSLPRESETS child is added directly to the list, with no wrapper element.
     */
    @XStreamImplicit(itemFieldName="SSLPRESETS")
    public List<XMLSSLPresets> presetsList;

    public XMLSSLChannelBeams SSLBEAMS;

    public XMLSSLChannelDMXRanges SSLCHANNELDMXRANGES;

}
