package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 *  This holds the Scene Name etc
 */

@XStreamAlias("item")
public class XMLShowScenesItem
{
    /**
     * This attribute will be a progressive 0-based index
     */
    @XStreamAsAttribute
    public int index;

    /**
     * This element defines the Scene of the items defined for our show. This is required
     */

    @XStreamAlias("Scene")
    public XMLShowScene scene;
}
