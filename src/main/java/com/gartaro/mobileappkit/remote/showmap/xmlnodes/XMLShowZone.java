package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * A single zone defined for our show.
 */

@XStreamAlias("Zone")
public class XMLShowZone
{
    /**
     * Read from an XML attribute, not from a child element.
     */
    @XStreamAsAttribute
    public String name;

}
