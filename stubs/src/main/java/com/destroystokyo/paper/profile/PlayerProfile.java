// Stand-in for the Minecraft server (not a server): a player profile is only a name here.
package com.destroystokyo.paper.profile;

public interface PlayerProfile {

    String getName();
}
