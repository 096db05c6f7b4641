package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * This element list the items of a list of the selected type defines for our show. Zones is
 * treated like all other lists in that it comprises item with each of the Zone(s) within
 */

@XStreamAlias("Zones")
public class XMLShowZones
{
    /**
     * This attribute reports the number of zones in this Show.
     */
    @XStreamAsAttribute
    public int count;

    /**
     * Each repeated item element directly under this node becomes one entry; count is a separate
     * attribute and is not checked against it.
     */
    @XStreamImplicit(itemFieldName = "item")
    public List<XMLShowZonesItem> zonesItems;
}
