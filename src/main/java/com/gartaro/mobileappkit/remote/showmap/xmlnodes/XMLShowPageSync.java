package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * The synchronisation element of a single page of an Xtouch application.
 */
@XStreamAlias("PageSync")
public class XMLShowPageSync
{
    /**
     * This attribute will be valued “true” or “false” when the page has a synchronisation element,
     * it will valued “N/A” otherwise.
     */
    @XStreamAsAttribute
    public String enabled;
}
