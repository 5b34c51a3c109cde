// Stand-in for the Bukkit API: the current names the plug-in plays, and none of the legacy ones.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_ENDERMAN_TELEPORT, BLOCK_NOTE_BLOCK_BASS
}
