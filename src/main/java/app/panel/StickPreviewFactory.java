package app.panel;

import app.game2.StickDataEntry;
import app.game2.StickDataTable;

/**
 * Maps a cue id to a preview: effType 0 uses the shared stick layout with the entry's path as the
 * image actor name.
 */
public class StickPreviewFactory {
	public static StickPreview create(int cueId) {
		StickDataEntry entry = StickDataTable.instance.entries[cueId];
		if (entry.effType == 0) {
			return new StickPreview("ccs/sticks/allStick.json", StickDataTable.instance.entries[cueId].path, 0, 0);
		} else {
			return new StickPreview(entry.aniPath, entry.effPath, entry.effType, entry.effHeight);
		}
	}
}
