package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * This element defines the root node of an Xml structure representing a show.
 */
@XStreamAlias("root")
public class XMLShowRoot
{

    @XStreamAlias("xhlversion")
    public String xhlVersion;

    /**
     * The version of the main program saving the “xhl” file
     */
    public String software;

    /**
     * Aliased because otherwise the element would have to be named uUID after the field.
     */
    @XStreamAlias("UUID")
    public String uUID;

    /**
     * This attribute reports the time at which this file has been exported in Posix format.
     */
    @XStreamAlias("timestamp")
    public Long timeStamp;

    /**
     * channelCount and timeTriggers carry no alias, so their elements must match these field names
     * exactly.
     */
    public int channelCount;

    public XMLShowTimeTriggers timeTriggers;

    @XStreamAlias("Zones")
    public XMLShowZones zones;

    @XStreamAlias("Pages")
    public XMLShowPages pages;

    @XStreamAlias("Scenes")
    public XMLShowScenes scenes;

}
