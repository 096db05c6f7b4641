package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * This element describes one zone item of the show.
 */

@XStreamAlias("item")
public class XMLShowZonesItem
{
    /**
     * This attribute will be a progressive 0-based index
     */
    @XStreamAsAttribute
    public int index;

    /**
     * This element defines the Zone of the items defined for our show.
     */

    @XStreamAlias("Zone")
    public XMLShowZone zone;

}
