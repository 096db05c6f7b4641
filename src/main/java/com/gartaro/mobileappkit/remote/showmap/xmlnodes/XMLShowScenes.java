package com.gartaro.mobileappkit.remote.showmap.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 *  Scenes node is the same as the Zones node. This element lists the scenes of the show.
 */

@XStreamAlias("Scenes")
public class XMLShowScenes
{
    /**
     * This attribute reports the number of scenes in this Show.
     */
    @XStreamAsAttribute
    public int count;

    /**
     * The scene items of this show.
     */
    @XStreamImplicit(itemFieldName = "item")
    public List<XMLShowScenesItem> scenesItems;
}
