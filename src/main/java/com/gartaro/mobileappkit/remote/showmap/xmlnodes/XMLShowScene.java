package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 *  This element describes a single scene of the show.
 */
@XStreamAlias("Scene")
public class XMLShowScene
{
    /**
     * 4. “hasPicture” is a text attribute. Its values can be “Yes” or “No”.
     */
    @XStreamAsAttribute
    public String hasPicture;

    /**
     * 3. “affectedZone” is a numeric attribute with the array index of the zone the scene is
     * intended for.
     */
    @XStreamAsAttribute
    public int affectedZone;

    /**
     * 2. “affectedPage” is a numeric attribute with the array index of the page for which the
     * scene is intended or 0 if the scene is intended for all the pages (scenes intended for
     * subsidiary pages are valued with “1”).
     */
    @XStreamAsAttribute
    public int affectedPage;

    /**
     *
     * 1. The “name” attribute is text like the one written in the scene title bar.
     */
    @XStreamAsAttribute
    public String name;
}
