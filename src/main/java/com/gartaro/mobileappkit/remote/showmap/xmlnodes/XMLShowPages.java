package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * This element includes a list of show pages, each page representing an independent document
 * inside the show.
 */
public class XMLShowPages
{
    /**
     *
     * This attribute reports the number of pages in this Show.
     */
    @XStreamAsAttribute
    public int count;

    /**
     * Each repeated item element directly under this node becomes one entry; nothing here ties
     * count to the list size.
     */
    @XStreamImplicit(itemFieldName = "item")
    public List<XMLShowPagesItems> pagesItems;
}
