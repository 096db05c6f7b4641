package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * This element is referred to a single page of an Xtouch application.
 */
@XStreamAlias("PagesItems")
public class XMLShowPagesItems
{
    /**
     *
     * This attribute will be a progressive 0-based index
     */
    @XStreamAsAttribute
    public int index;

    /**
     *
     * The Page node has no required subnodes except the PageSync if any synchronisations have been setup
     */
    @XStreamAlias("Page")
    public XMLShowPage page;
}
