package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 *  This tag is referred to a single page of an Xtouch application. Each page can be associated to
 *  a PageSync statement.
 */
@XStreamAlias("Page")
public class XMLShowPage
{
    /**
     * This attribute is valued 0 if the page is not a “subsidiary” and is a non zero value (the
     * page number) if that page is a “subsidiary”.
     */
    @XStreamAsAttribute
    public int affectedPage;

    /**
     * This attribute is valued with the Page name as found in its “Name” dialog.
     */
    @XStreamAsAttribute
    public String name;

    /**
     * a PageSync node is present only if a rule has been added to this page. You will need to add a
     * check on the tag presence before attempting to parse this node Say that the values “Yes” or
     * “No” appearing in this item are valid only if it the PageSync tag is present (a possible
     * value for that itemis “MapsToItemsWithSameName”).
     */
    public XMLShowPageSync synchronisation;

    /**
     * This attribute is valued “No” if the user cannot use this page in the run mode, it is valued
     * “Yes” otherwise.
     */
    @XStreamAsAttribute
    public String userActionAllowed;
}
